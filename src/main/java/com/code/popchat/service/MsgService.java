/*
 * Keeps one long-lived Netty TCP connection to the message server inside an Android IntentService
 * and passes decoded server frames to the screens that registered a listener. startApiService
 * queues a start intent; onHandleIntent resolves the host at connect_index, and connect blocks the
 * worker thread until that channel closes. SocketChannelHandler gets whole frames split on a
 * delimiter, answers idle periods with pings, and in channelRead switches on an outer and an inner
 * code, storing results in preferences and calling ResDataListener methods looked up by string
 * key. The channel, listener map and stop flags are static; stopMsgService sets the flags before
 * closing and channelInactive reads them.
 */
package com.code.popchat.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.code.library.MyConfig;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.R;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.netty.HeartLoopThread;
import com.code.popchat.utils.ToastUtil;
import com.code.popchat.utils.Utils;
import com.code.popchat.utils.notifyutils.ServiceNotificationUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import android.os.Bundle;
import batprotobuf.UsersMid;
import com.code.library.bean.requestbean.BaseBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.NettyMsgUtils;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.popchat.activity.DialogAcountActivity;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.bean.CoverBean;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.notifyutils.NotifyUtils;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;
import android.util.Base64;
import android.util.Log;
import batprotobuf.Base;
import batprotobuf.Charge;
import batprotobuf.DialogOuterClass;
import batprotobuf.Game;
import batprotobuf.Gift;
import batprotobuf.Greeting;
import batprotobuf.Invite;
import batprotobuf.Login;
import batprotobuf.Message;
import batprotobuf.MessageAgora;
import batprotobuf.Modstage;
import batprotobuf.MsgContact;
import batprotobuf.Setting;
import batprotobuf.StrangerFinder;
import batprotobuf.User;
import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlbean.TempChatRemainOffline;
import com.code.data.sql.sqlhelper.TempRemainChatHelper;
import com.code.library.bean.responsebean.SearchUserInfoBean;
import com.code.library.encryption.AESIIEncryAndDecryUtils;
import com.code.library.encryption.Curve25519EnADeUtils;
import com.code.library.encryption.RsaSignature;
import com.code.library.utils.SPUserKeyUtils;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.ServerMessageUtils;
import com.code.library.utils.TcpMesUtils;
import com.code.library.utils.TimeUtils;
import com.code.popchat.DataStructProtos;
import com.code.popchat.activity.AgoraAudioChatActivity;
import com.code.popchat.activity.AgoraCallActivity;
import com.code.popchat.activity.AgoraVideoChatActivity;
import com.code.popchat.activity.ApplyModelActivity;
import com.code.popchat.activity.ChatActivity;
import com.code.popchat.activity.ChooseGiftActivity;
import com.code.popchat.activity.ContactInfoActivity;
import com.code.popchat.activity.FirstAddCoverActivity;
import com.code.popchat.activity.MatchActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.activity.ModelDetailActivity;
import com.code.popchat.activity.ModelMatchVideoChatActivity;
import com.code.popchat.activity.PlusActivity;
import com.code.popchat.activity.ReportGroupActivity;
import com.code.popchat.activity.camera.BeautyVideoShowActivity;
import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.setting.LivePhotoActivity;
import com.code.popchat.activity.video.MatchVideoActivity;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.fragment.CardHostFragment;
import com.code.popchat.fragment.MatchFragment;
import com.code.popchat.fragment.MeFragment;
import com.code.popchat.fragment.OnlineFragment;
import com.code.popchat.fragment.history.HistoryAllFragment;
import com.code.popchat.fragment.history.HistoryMissFragment;
import com.code.popchat.fragment.history.MatchHistoryFragment;
import com.code.popchat.netty.CheckServerConnectState;
import com.code.popchat.netty.TempChatReceiverManagement;
import com.code.popchat.netty.TempMessageLoopThread;
import com.code.popchat.tempchat.ui.fragment.LiveMainFragment;
import com.code.popchat.utils.notifyutils.CallNotifyUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import io.agora.advancedvideo.rawdata.MediaPreProcessing;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.whispersystems.curve25519.Curve25519KeyPair;

/**
 * As an IntentService, intents are handled one at a time on a single worker thread. connect blocks
 * that thread until the channel closes, so a second start intent waits in the queue until the
 * current connection ends and then connects again. When the queue is empty the base class stops
 * the service, and onDestroy then shuts the event loop group down.
 */
public class MsgService extends IntentService {

    public static final String TAG = "MsgService";

    public static final int JOB_ID = 10011;
    /**
     * Set on the intent built in startApiService. onHandleIntent connects whatever the action is,
     * so the action labels the intent but does not filter it.
     */
    private static final String ACTION_START_NETTY_CLIENT = "com.pony.MsgService";
    /**
     * Set by stopMsgService. While it is true, connect returns before opening a channel and
     * channelInactive skips the restart request. Only setConnectServerEnable clears it.
     */
    private static boolean mLoginOut = false;  //登出后为true,阻止再次连接
    /**
     * Read and reset in channelInactive. A true value swallows exactly one restart request and
     * then goes back to false, so it has to be set again for every close that should not restart.
     */
    private static boolean closeForReStart = false;  //为true时,连接断开后不再重启服务
    /**
     * Set in onCreate. The static send passes it to the packaging helper as the context, so
     * sending depends on the service having been created at least once.
     */
    private static MsgService msgService;
    /**
     * Cleared by sendPing and set on every channelRead. myRunnable checks it 20 seconds after a
     * ping to see whether any frame came back in that time.
     */
    private boolean isReceivedPing;//是否收到心跳包
    /**
     * Created lazily by connect and reused for each reconnect handled by this service instance.
     * onDestroy shuts it down gracefully and sets it back to null, so the next instance creates a
     * fresh group.
     */
    private NioEventLoopGroup nioEventLoopGroup;
    /**
     * Holds the request_time extra of the last handled start intent, not the time of the last
     * startApiService call. startApiService rejects a call made less than 2000 ms after this
     * value.
     */
    private static long mLastrequesttime = 0; //启动保护,防止两秒钟内启动多次;
    /**
     * Taken from the application in onCreate and passed to every NettyMsgUtils lookup in this
     * class except two that build their own Gson.
     */
    private static Gson mGson;
    /**
     * Screen callbacks keyed by a caller-chosen string, usually a class simple name. Each key
     * holds one listener, so registering again replaces the earlier one. Dispatch looks keys up by
     * literal strings, so a screen receives a frame only if it registered under exactly the key
     * that frame's case uses.
     */
    private static HashMap<String, ResDataListener> mResDataListenerList = new HashMap<>();
    /**
     * Set by stopMsgService so connect can tell a deliberate close from an unexpected one once
     * closeFuture returns. connect resets it only inside its welcome-initialised branch; otherwise
     * it stays true into the next connection.
     */
    private static boolean userClose = false; //通过stopMsgService主动关闭连接时为true
    /**
     * Index into MyConfig.msgIpList for the next onHandleIntent. It is saved to preferences only
     * after a channel has become active.
     */
    private static int connect_index = 0; //当前使用的MyConfig.msgIpList下标
    /**
     * The single live channel shared by send, AccessforInspection and channelActive. connect
     * assigns it only after the connect future completes, and stopMsgService clears it.
     */
    private static Channel open;
    /**
     * Refreshed from preferences on each startApiService call; when true, the keep-alive service
     * is started together with this one.
     */
    private static boolean mKeepAlive = false;

    /**
     * Heart-check timeout. sendPing posts it with a 20000 ms delay, and channelRead and
     * channelInactive cancel it. If it runs while isReceivedPing is still false, no frame arrived
     * in those 20 seconds and a restart check is scheduled through
     * notifyKeepAliveServiceHeartTimeout.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isReceivedPing) {
                LogUtil.d(TAG, "heart check timeout----------!");
                notifyKeepAliveServiceHeartTimeout("heart check timeout");
            }
        }
    };
    /**
     * Last inner-header message id taken from a session-info or auto-login frame. Each time it is
     * set, it is passed to TimeUtils.initServerTime.
     */
    private long messageId;

    /**
     * The name is passed to IntentService, which uses it to name its worker thread.
     */
    public MsgService() {
        super("MsgService");
    }

    /**
     * Binder returned by onBind, so a bound client can reach this service instance directly
     * through getService.
     */
    public class GetNettyClient extends Binder {
        public MsgService getService() {
            return MsgService.this;
        }
    }

    /**
     * On Android O and later a service started with startForegroundService has to call
     * startForeground soon after starting, so the notification is posted first. The static
     * msgService reference is set next so that send can package messages. If anything before it
     * throws, the exception is only printed and msgService is not set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotify();
                LogUtil.d(TAG, "onCreate::start foreground server");
            }
            msgService = this;//将服务指向本身
            mGson = Iapplication.getInstance().getmGson();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the foreground notification again on every start command, then lets the IntentService
     * base class queue the intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotify();
            LogUtil.d(TAG, "onStartCommand::start foreground server");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a new GetNettyClient on every bind; each of them hands back this same service.
     */
    @Override
    public IBinder onBind(Intent intent) {
       return new GetNettyClient();
    }

    /**
     * Runs when the service is stopped, which for an IntentService also happens after its queue
     * empties. Shutting the group down ends any channel still registered on it. On O and later
     * startForeground is called once more just before stopForeground, and all service
     * notifications are then cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LogUtil.d(TAG, "=======================kill server=======================");
            if (nioEventLoopGroup != null) {
                nioEventLoopGroup.shutdownGracefully();
                nioEventLoopGroup = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotify();
                stopForeground(true);
                ServiceNotificationUtils.getInstance().clearAllNotify();
                LogUtil.d(TAG, "onDestroy::start foreground server");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the keep-live channel notification from string resources, posts it and promotes the
     * service to the foreground under id 10103. Failures are printed and recorded in Crashlytics
     * instead of being thrown, so callers carry on even when the promotion did not happen.
     */
    public void startForegroundNotify() {
        try {
            Notification notification = ServiceNotificationUtils.getInstance().getChannelNotification(getResources().getString(R.string.keep_live), getResources().getString(R.string.notification_disconncet)).build();
            ServiceNotificationUtils.getInstance().sendNotification(notification);
            startForeground(10103, notification);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Entry point for starting a connection. It returns early when there is no network, when a
     * channel is already open and active, or when called within 2000 ms of the last handled
     * request time. Example: last handled request_time 10000, a call at 11500 gives 1500, which is
     * below 2000, so it is dropped; a call at 12100 goes through. It is synchronized on the class,
     * so concurrent callers pass these checks one at a time.
     */
    public static synchronized void startApiService(Context context) {
        LogUtil.d(TAG, "======startApiService======in");
        if (!NetworkUtils.isConnected() || AccessforInspection("MsgService_startApiService")) {
            LogUtil.d(TAG, "startApiService::NO network!!!");
            return;
        }
        // The current time travels in the intent as request_time and becomes mLastrequesttime only
        // when onHandleIntent runs. Several calls made before the first intent is handled
        // therefore all pass this check and each queues an intent.
        long currentTimeMillis = System.currentTimeMillis();    //防止两秒内多次启动
        if (currentTimeMillis - mLastrequesttime < 2000) {
            LogUtil.d(TAG, "startApiService::request too many");
            return;
        }
        // With a null context nothing is started and no keep-alive work happens.
        if (context != null) {
            mKeepAlive = SPCommonUtils.getInstance().geSaveActivity();
            LogUtil.d(TAG, "startApiService::mKeepAlive is: " + mKeepAlive);
            if (mKeepAlive) {
                Utils.getInstance().startKeepLiveServer();
            }
            Intent intent = new Intent(context, MsgService.class);
            intent.setAction(ACTION_START_NETTY_CLIENT);
            intent.putExtra("request_time",currentTimeMillis);
            // On O and later startForegroundService is used, which obliges the service to call
            // startForeground; onCreate and onStartCommand both do that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Marks the next close as deliberate and records whether to block reconnection (login_out) and
     * whether to swallow the next restart (close_for_restart), then closes the channel. The flags
     * are written before close, so channelInactive and the waiting connect see the new values.
     * open is set to null even when the channel was already closed, so send and
     * AccessforInspection report no connection straight away.
     */
    public static void stopMsgService(boolean login_out, boolean close_for_restart, String from) {
        try {
            userClose = true;
            mLoginOut = login_out;
            closeForReStart = close_for_restart;
            LogUtil.d(TAG, "stopMsgService::login_out is: " + login_out + " and close_for_restart is: " + close_for_restart + " and from is: " + from);
            // close is only called on an open channel; a null or already closed channel is just
            // cleared below.
            if (open != null && open.isOpen()) {
                LogUtil.d(TAG, "=====stopMsgService=====");
                open.close();
            }
            open = null;
            LogUtil.d(TAG, "stopMsgService::stop server end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the IntentService worker. It posts the foreground notification again, records the
     * request time used by the startApiService throttle, resolves the host at connect_index and
     * calls connect on port 91, which blocks here for the whole life of the connection. A null
     * intent leaves the previous request time unchanged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            LogUtil.d(TAG, "=================onHandleIntent=================");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotify();
                LogUtil.d(TAG, "onHandleIntent::start foreground server");
            }
            if (intent != null) {
                mLastrequesttime = intent.getLongExtra("request_time",0);
            }
            // getHostIP returns null when resolution fails, and connect treats that as an invalid
            // host. An index outside msgIpList throws here and ends in the catch below, which
            // drops the foreground state.
            String ip = getHostIP(MyConfig.msgIpList[connect_index], "normal_connect");
            LogUtil.d(TAG, "onHandleIntent::connect server ip is: " + ip);
            connect(91, ip);
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        }
    }

    /**
     * 服务器端与客户端长连接
     */
    private void connect(int port, String host) {

        // Four checks run in order before any socket work: no network, empty host, logged out, and
        // already connected. Each one drops the foreground state and sends a code to
        // KeepLiveService.mHandler: the first three send 0, the already-connected case sends 2.
        // After the checks the method blocks twice: first until the connect attempt finishes,
        // then, on success, until the channel closes.
        if (!NetworkUtils.isConnected()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            LogUtil.d(TAG, "NO network!!!");
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(0);
            }
            return;
        }
        // Reached when getHostIP could not resolve the address; the user sees the
        // domain-resolution toast on top of the keep-alive message.
        if (TextUtils.isEmpty(host)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(0);
            }
            LogUtil.d(TAG, "host invalid");
            ToastUtil.showLong(getResources().getString(R.string.domain_resolution_failed));
            return;
        }
        // Set by stopMsgService(true, ...) and cleared only by setConnectServerEnable, so
        // keep-alive retries cannot reconnect a user who logged out.
        if (mLoginOut) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(0);
            }
            LogUtil.d(TAG, "stop reconnect by user!!!");
            return;
        }

        // Returns without opening a second channel while open is still usable; in this case the
        // keep-alive handler receives 2 rather than the 0 sent by the other early exits.
        if (AccessforInspection("MsgService_connect")) {    //网络正常,并且服务器正常则不进行连接操作;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            LogUtil.d(TAG, "server is ok!!!");
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(2);
            }
            return;
        }

        // The group lives longer than any single connection: its event loop threads serve every
        // reconnect on this service instance until onDestroy shuts them down.
        if (nioEventLoopGroup == null) {
            LogUtil.d(TAG, "NioEventLoopGroup is null and need create new");
            //new一个主线程组
            nioEventLoopGroup = new NioEventLoopGroup();
        } else {
            LogUtil.d(TAG, "NioEventLoopGroup is not null and use old");
        }
        try {

            // Tells the main screen a reconnect is starting before the attempt is made; the
            // keep-alive handler then receives 1.
            if (mResDataListenerList.get("HaloMainActivity") != null) {
                LogUtil.d(TAG, "================ChatMainActivty================reconnect");
                mResDataListenerList.get("HaloMainActivity").ResNoData("reconnect_server", true, HaloMainActivity.class);
            }
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(1);
            }
            //new 一个辅助类
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------1");
            Bootstrap bootstrap = new Bootstrap();
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------2");
            //设置通道类型
            bootstrap.channel(NioSocketChannel.class);
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------3");
            bootstrap.option(ChannelOption.TCP_NODELAY, true);//禁用Nagle算法
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);//长连接
            // This timeout bounds the awaitUninterruptibly call below: a host that never answers
            // fails the connect future after 5000 ms instead of blocking the worker for good.
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);//5秒连接超时
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------4");
            bootstrap.group(nioEventLoopGroup);
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------5");
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {

                // Runs once for each new channel, on that channel's event loop. Handlers are added
                // in order: the frame decoder first so later handlers see whole frames, then the
                // idle handler so idle events reach SocketChannelHandler, then
                // SocketChannelHandler itself.
                @Override
                protected void initChannel(SocketChannel socketChannel) {
                    LogUtil.d(TAG, "initChannel::begin init channel");
                    //基于分隔符"+-*/"拆包
                    String separator = "+-*/";
                    // 41943040 is 40 × 1024 × 1024, a 40 MiB limit per frame. With this
                    // constructor the decoder strips the delimiter and fails a longer frame with
                    // TooLongFrameException, which is passed to exceptionCaught.
                    int max_length = 41943040;
                    // copiedBuffer copies the four UTF-8 bytes of the separator, so the decoder
                    // holds its own delimiter buffer.
                    ByteBuf delime = Unpooled.copiedBuffer(separator.getBytes(StandardCharsets.UTF_8));
                    socketChannel.pipeline().addLast(new DelimiterBasedFrameDecoder(max_length, delime));
                    //20秒内未读或未写则触发空闲事件
                    socketChannel.pipeline().addLast("idleStateHandler", new IdleStateHandler(20000L, 20000, 0, TimeUnit.MILLISECONDS));
                    // A new handler instance for each channel; it works on the shared static state
                    // rather than on fields of its own. The idle handler above passes 0 as the
                    // all-idle time, which turns ALL_IDLE events off, so only reader and writer
                    // idles arrive after 20000 ms each.
                    socketChannel.pipeline().addLast(new SocketChannelHandler());
                }
            });

            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------6");
            //连接到远程节点,等待连接完成
            ChannelFuture sync = bootstrap.connect(host, port).awaitUninterruptibly(); //阻塞在这里
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------7");
            // awaitUninterruptibly returns only once the attempt has finished, so isDone holds
            // here and success or failure picks one of the two branches below.
            if (sync.isDone()) {
                if (sync.isSuccess()) {
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------8::connect suceess id: " + Thread.currentThread().getId());
                    // open is set only now, on the worker thread, after the connect future has
                    // completed. channelActive on the event loop can run before this line, which
                    // is why it polls open with waits.
                    open = sync.channel();
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------10");
                    // Blocks the IntentService worker until the channel closes, whether through
                    // stopMsgService, the server or an error. Everything after this line is the
                    // after-close path.
                    sync.channel().closeFuture().sync();    //阻塞直到通道关闭
                    LogUtil.d(TAG, "NioEventLoopGroup::welcomeInit is: " + SPCommonUtils.getInstance().isWelcomeInit() + " and userClose is: " + userClose);
                    // Once welcome initialisation is done, an unexpected close (userClose false)
                    // is reported to the main screen as error 499, while a deliberate close only
                    // resets userClose for the next connection. Before welcome initialisation
                    // neither happens and userClose keeps its value.
                    if (SPCommonUtils.getInstance().isWelcomeInit()) {
                        if (!userClose) {
                            if (mResDataListenerList.get("HaloMainActivity") != null) {
                                LogUtil.d(TAG, "================ChatMainActivty================9 connect error_1");
                                mResDataListenerList.get("HaloMainActivity").Error(499, "connect error", HaloMainActivity.class);
                            }
                        } else {
                            userClose = false;
                        }
                    }
                    // The keep-alive handler receives 0 after every close, deliberate or not.
                    if (KeepLiveService.mHandler != null) {
                        KeepLiveService.mHandler.sendEmptyMessage(0);
                    }
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------11");
                } else {
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error");
                    HeartLoopThread.getInstance().stopHandler();
                    if (mResDataListenerList.get("HaloMainActivity") != null) {
                        LogUtil.d(TAG, "================ChatMainActivty================9 connect error_2");
                        mResDataListenerList.get("HaloMainActivity").Error(499, "connect error", HaloMainActivity.class);
                    }
                    if (sync.channel() != null) {
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error and close channel");
                        sync.channel().close();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                    }
                    if (KeepLiveService.mHandler != null) {
                        KeepLiveService.mHandler.sendEmptyMessage(0);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during setup or while waiting ends up here. The group is kept, so the
            // next attempt reuses it.
            e.printStackTrace();
            LogUtil.d(TAG, "connect server error----------" + e.getMessage());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Callback contract for screens. Error carries a numeric code, 499 for connection loss or the
     * server's own code. ResNoData carries a string key, usually the inner code, with a success
     * flag. ResWithData carries the key and a parsed object. The third argument identifies the
     * receiver and is passed as a Class in some calls and as a String in others, so
     * implementations have to accept both.
     */
    public interface ResDataListener {
        void Error(int code, String errText, Object class2);

        void ResNoData(String data, boolean success, Object class2);

        void ResWithData(String data, Object obj, Object class2);
    }

    /**
     * Last inbound handler in each pipeline: it gets whole frames from the delimiter decoder and
     * idle events from the idle handler. Its methods run on the channel's event loop thread, so
     * any wait or blocking sync inside them holds that thread for its duration.
     */
    private class SocketChannelHandler extends ChannelHandlerAdapter {
        SocketChannelHandler() {
            LogUtil.d("MsgService", "SocketChannelHandler::init SocketChannelHandler");
        }

        /**
         * Polls open up to three times, waiting 200, 400 and then 2000 ms, at most 2600 ms in all,
         * because the connecting thread stores the channel only after its future completes. If
         * open is still missing or inactive after that, the connection is closed through
         * restartApplication. Otherwise the method logs the channel state, schedules the ready
         * notification, drops the foreground state and sends 2 to the keep-alive handler.
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {

            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::channel is not ready and wait");

                // Object.wait has to be called while holding the monitor it waits on, hence the
                // synchronized block on the current thread. Nothing notifies that monitor, so each
                // wait simply lasts its timeout.
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(200);
                }
            }
            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::channel is not ready and wait second");

                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(400);
                }
            }
            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::channel is not ready and wait third");

                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(2000);
                }
            }
            // restartApplication closes through stopMsgService with both flags false, so
            // channelInactive later schedules a restart check.
            if (open == null || !open.isOpen() || !open.isActive()) {
                LogUtil.e("MsgService", "channelActive::can not get channel and need restart app");
                restartApplication();
                return;
            }
            LogUtil.d("MsgService", "channelActive::channl open state is: " + open.isOpen());
            LogUtil.d("MsgService", "channelActive::channl active state is: " + open.isActive());
            LogUtil.d("MsgService", "channelActive::channl write state is: " + open.isWritable());
            LogUtil.d("MsgService", "channelActive::channl regist state is: " + open.isRegistered());

            //延迟500ms后通知已注册的页面通道已连接
            Iapplication.getInstance().getDelyHander().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Runs 500 ms later on the application's delay handler. If the channel dropped
                    // in the meantime, no screen is told and the heart loop is not started.
                    if (!AccessforInspection("MsgService_channelActive")) {
                        LogUtil.d("MsgService", "channelActive::channel is close");
                        return;
                    }

                    // Only one screen hears success: the main screen if it is registered,
                    // otherwise the login screen.
                    if (mResDataListenerList.get("HaloMainActivity") != null) {
                        LogUtil.d("MsgService", "================ChatMainActivty================");

                        ResDataListener resDataListener = mResDataListenerList.get("HaloMainActivity");
                        resDataListener.ResNoData("success", true, HaloMainActivity.class);

                    } else if (mResDataListenerList.get("HaloLoginActivity") != null) {
                        LogUtil.d("MsgService", "================ChooseLoginctivity================");

                        ResDataListener resDataListener = mResDataListenerList.get("HaloLoginActivity");
                        resDataListener.ResNoData("success", true, HaloLoginActivity.class);

                    }
                    //sp保存当前的connect IP index
                    SPCommonUtils.getInstance().putCurrentConnectIPIndex(connect_index);
                    // The IP index is saved only after a channel has proved usable; the heart loop
                    // then starts with argument 0.
                    HeartLoopThread.getInstance().startCheck(0);
                }
            }, 500);

            // The literal 26 is the API level of Android O, the same version the other checks name
            // through VERSION_CODES.
            if (Build.VERSION.SDK_INT >= 26) {
                stopForeground(true);
            }
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(2);
            }
        }

        /**
         * Every inbound frame counts as proof of life: the ping flag is set, the keep-alive side
         * gets a sticky event, and both pending timeout checks are cancelled before decoding
         * starts. The frame bytes are copied out and the buffer released here, since this handler
         * is the last to use it. NettyMsgUtils then decodes the bytes and calls back with the
         * parsed model, an outer code and an inner code string, and the callback dispatches on
         * those.
         */
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            try {
                isReceivedPing = true;

                sendSingleHeartToKeepAliveService();
                // Cancelling both the server-state check and myRunnable means any frame at all,
                // not only a pong, ends the current heart-check window.
                CheckServerConnectState.cancelRunable();
                Iapplication.getInstance().getDelyHander().removeCallbacks(myRunnable);
                ByteBuf buf = (ByteBuf) msg;
                byte[] inData = new byte[buf.readableBytes()];
                buf.readBytes(inData);
                // Released right after copying because the frame goes no further down the
                // pipeline; everything below works on inData only.
                buf.release();
                LogUtil.d(TAG, "channelRead::reciver data==>" + Arrays.toString(inData));
                NettyMsgUtils.getInstance(mGson).NewDataParsing(inData, new NettyMsgUtils.CodeListener() {
                    // outCode 0 carries handshake-level frames whose res_model arrives already
                    // parsed. outCode 1 carries a Base.Bat_data whose payload is parsed by each
                    // case of the second switch. Other outer codes fall through both branches
                    // without any handling.
                    @Override
                    public void Listener(Object res_model, int outCode, final String inCode) {
                        LogUtil.d(TAG, "channelRead::outCode is: " + outCode + " and inCode is: " + inCode);

                        /**+++++++++++++++++++++++++++外层+++++++++++++++++++++++++++*/
                        if (outCode == 0) {
                            /*******************内层*******************/
                            switch (inCode) {

                                // Stores server time minus local time. For a server ts of 1000500
                                // and a local time of 1000000 the stored difference is 500 ms.
                                // Only the first registered of the main and login screens is told.
                                case "66678a0f"://同步服务器时间ACK
                                    LogUtil.d(TAG, "CRC_SYNC_TIME_ACK::sync time success");
                                    Message.Res_sync_timestamp res_sync_timestamp = (Message.Res_sync_timestamp) res_model;

                                    long diffTime = res_sync_timestamp.getTs() - System.currentTimeMillis();
                                    LogUtil.d(TAG, "CRC_SYNC_TIME_ACK::diffTime:" + diffTime);
                                    SPUserKeyUtils.getInstance().setDiffTime(diffTime);

                                    if (mResDataListenerList.get("HaloMainActivity") != null) {
                                        LogUtil.d(TAG, "================CRC_SYNC_TIME_ACK ChatMainActivty================");
                                        mResDataListenerList.get("HaloMainActivity").ResNoData("66678a0f", true, HaloMainActivity.class);
                                    } else if (mResDataListenerList.get("HaloLoginActivity") != null) {
                                        LogUtil.d(TAG, "================CRC_SYNC_TIME_ACK ChooseLoginctivity================");
                                        mResDataListenerList.get("HaloLoginActivity").ResNoData("66678a0f", true, HaloLoginActivity.class);
                                    }
                                    break;

                                // Outer-level error with an already parsed Base.Error: 402 and 405
                                // mark the handshake as not done and request it again, 500 is only
                                // logged, and any other code is ignored.
                                case "400500ab"://外层错误
                                    try {
                                        LogUtil.d(TAG, "channelRead::OUTCODE-0 CRC_ERR");

                                        Base.Error error = (Base.Error) res_model;
                                        int internalCode = error.getCode();

                                        LogUtil.d(TAG, "channelRead::OUTCODE-0 CRC ERR in-->" + internalCode + " and desc=" + error.getDesc() + " and correspondCrcId=" + error.getCorrespondCrcId() + " correspondMsgId=" + error.getCorrespondMsgId());
                                        switch (internalCode) {

                                            case 402:
                                            case 405:
                                                LogUtil.d(TAG, "channelRead::OUTCODE-0 CRC ERR 402/405 AND REQUEST DC");
                                                SPCommonUtils.getInstance().putIsDC(false);
                                                TcpRequestHelper.getInstance().requestDC("MsgService_0_CRC_ERR_405");
                                                break;


                                            case 500:
                                                LogUtil.d(TAG, "channelRead::OUTCODE-0 CRC ERR 500");
                                                break;

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;

                                // A new Curve25519 key pair is generated and stored before any
                                // checks, so it replaces the stored pair even when verification
                                // later fails. The server public key arrives encrypted with the
                                // temporary AES key and IV from TcpMesUtils; it is decrypted and
                                // checked against its RSA signature. On success the server key is
                                // stored and the client public key, encrypted with the same key
                                // and IV, is sent with cmd "login" and type 2. On failure nothing
                                // is sent.
                                case "34567890":
                                    LogUtil.d(TAG, "CRC_SET_SERVER_ECC::recive crc dc response and request SET_CLIENT_ECC");

                                    DataStructProtos.Set_server_ecc set_server_ecc = (DataStructProtos.Set_server_ecc) res_model;

                                    ByteString pubkeySign = set_server_ecc.getPubkeySign();
                                    ByteString serverPubkey = set_server_ecc.getServerPubkey();

                                    //客户端生成秘钥对
                                    Curve25519KeyPair curve25519KeyPair = Curve25519EnADeUtils.generateKey();
                                    byte[] publicKey = curve25519KeyPair.getPublicKey();
                                    byte[] privateKey = curve25519KeyPair.getPrivateKey();
                                    SPCommonUtils.getInstance().putClientPriKey(privateKey);
                                    SPCommonUtils.getInstance().putClientPubKey(publicKey);

                                    byte[] aes_key = TcpMesUtils.getTmp_aes_key();
                                    byte[] aes_iv = TcpMesUtils.getTmp_aes_iv();
                                    try {
                                        byte[] serverPK = AESIIEncryAndDecryUtils.aesDecryptByte(serverPubkey.toByteArray(), aes_key, aes_iv);
                                        LogUtil.d(TAG, "serverPK:" + Base64.encodeToString(serverPK, Base64.DEFAULT));
                                        boolean bverify = RsaSignature.doCheck(serverPK, pubkeySign.toByteArray());
                                        LogUtil.d(TAG, "bverify:" + bverify);
                                        if (bverify) {
                                            SPUserUtils.getInstance().putServerPubKey(serverPK);
                                            //发送客户端的公钥到服务器
                                            byte[] encryClientPk = AESIIEncryAndDecryUtils.aesEncryptByte(publicKey, aes_key, aes_iv);
                                            LogUtil.d(TAG, "encryClientPk:" + Arrays.toString(encryClientPk));
                                            MsgService.send(encryClientPk, "login", 2, null);
                                        } else {
                                            LogUtil.d(TAG, "Data Error");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;

                                // Pong: nothing more is needed, because the proof-of-life steps at
                                // the top of channelRead have already run.
                                case "800808":
                                    LogUtil.d(TAG, "channelRead::receiver pong from server");
                                    break;

                                // Builds a fresh 32-byte client nonce, hands it and the server
                                // nonce to NettyMsgUtils to derive the AES key, and then sends the
                                // client nonce with cmd "login" and type 1. The key is derived
                                // before the send, so it already exists when the send is packaged.
                                // The dc value is read but not kept.
                                case "5162463"://DC相关
                                    /** 用服务器随机数和本地随机数生成AES密钥，再把本地随机数发给服务器 */
                                    LogUtil.d(TAG, "CRC_RES_DC::recive crc dc response and request SET_CLIENT_NONCE");
                                    DataStructProtos.ResDc rds = (DataStructProtos.ResDc) res_model;
                                    rds.getDc();
                                    ByteString serverNonce = rds.getServerNonce();
                                    byte[] clientNonce = NettyMsgUtils.getInstance(mGson).randomCrcnoce(32);
                                    NettyMsgUtils.getInstance(mGson).createAESKey(clientNonce, serverNonce.toByteArray());
                                    MsgService.send(clientNonce, "login", 1, null);
                                    break;


                            }

                            /**======inner======*/
                        } else if (outCode == 1) {
                            // Each inner frame carries an inner header with session fields and a
                            // data payload; every case parses the payload with its own protobuf
                            // type. Parse errors in cases without their own catch, and any other
                            // exception, land in the catches at the bottom of this block, so a bad
                            // frame is dropped and reading continues.
                            try {
                                Base.Bat_data batData = (Base.Bat_data) res_model;
                                ByteString inData = batData.getData();
                                Base.InnerHeader in_head = batData.getInnerHeader();

                                // Never changed on this path, so online messages are handled with
                                // is_offline false.
                                boolean isOfflineFlag = false;
                                //+++++++++++++++++++++++++++内层+++++++++++++++++++++++++++

                                switch (inCode) {

                                    // Session setup reply: the header's auth key id, salt, session
                                    // id and sequence number go to preferences, the server time
                                    // base is set from the message id, and putIsDC(true) marks the
                                    // handshake as done. The main screen, or else the login
                                    // screen, is then told.
                                    case "56789012": {//设置会话的信息
                                        LogUtil.d(TAG, "CRC_SET_SESSION_INFO::recive set session info response and save data");
                                        long authKeyId = in_head.getAuthKeyId();
                                        long salt = in_head.getSalt();
                                        long sessionId = in_head.getSessionId();
                                        int seqNo = in_head.getSeqNo();
                                        messageId = in_head.getMessageId();
                                        TimeUtils.initServerTime(messageId);

                                        SPUserUtils.getInstance().setAuthKeyId(authKeyId);
                                        SPUserUtils.getInstance().putSalt(salt);
                                        SPUserUtils.getInstance().putSessionId(sessionId);
                                        SPUserUtils.getInstance().putSeqNo(seqNo);
                                        SPCommonUtils.getInstance().putIsDC(true);
                                        LogUtil.d(TAG, "inData:" + Arrays.toString(inData.toByteArray()) + " authKeyId:" + authKeyId +
                                                " salt:" + salt + " sessionId:" + sessionId + " messageId:" + messageId + " seqNo:" + seqNo);
                                        if (mResDataListenerList.get("HaloMainActivity") != null) {
                                            LogUtil.d(TAG, "================ChatMainActivty================");
                                            mResDataListenerList.get("HaloMainActivity").ResNoData("56789012", true, HaloMainActivity.class);
                                        } else if (mResDataListenerList.get("HaloLoginActivity") != null) {
                                            LogUtil.d(TAG, "================ChooseLoginctivity================");
                                            mResDataListenerList.get("HaloLoginActivity").ResNoData("56789012", true, HaloLoginActivity.class);
                                        }
                                        break;
                                    }

                                    // Turns the packed switch value into a settings string through
                                    // NettyMsgUtils and passes it to the notifications screen if
                                    // one is registered.
                                    case "a56789a4":
                                        LogUtil.d(TAG, "channelRead::CRC_RES_SET_SWITCH IN");
                                        try {
                                            int switchAndVal = Setting.Res_set_switch.parseFrom(inData).getSwitchAndVal();
                                            LogUtil.d(TAG, "channelRead::CRC_RES_SET_SWITCH IN-->switchAndVal is: " + switchAndVal);
                                            String settingInfo = NettyMsgUtils.getInstance(mGson).settingInfoProcess(switchAndVal);
                                            if (mResDataListenerList.get("NotificationsActivity") != null) {
                                                mResDataListenerList.get("NotificationsActivity").ResNoData(settingInfo, true, "NotificationsActivity");
                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    /** 剩余离线消息的响应 */
                                    case "a8000004": {
                                        // Batch of remaining single-chat offline messages. Only
                                        // with_type 1 is handled. The count saved in this batch is
                                        // subtracted from the record's remaining count; if some
                                        // remain and a time is known, the record is updated and
                                        // the next batch is requested from that time. Otherwise
                                        // the record is deleted and the next stored record, if
                                        // any, is requested. Example: 35 remaining with 20 saved
                                        // leaves 15, requested from current_time.
                                        LogUtil.d(TAG, "CRC_RES_OFFLINE_MSG_TEMP::recive request offline msg response and excute data save");
                                        try {
                                            Message.Res_offline res_offline = Message.Res_offline.parseFrom(inData);
                                            int with_type = res_offline.getWithType();
                                            LogUtil.d(TAG, "CRC_RES_OFFLINE::with type is: " + with_type);

                                            if (1 == with_type) {
                                                /**处理剩余单聊离线消息*/
                                                LogUtil.d(TAG, "CRC_RES_OFFLINE::get single remain offline");
                                                long current_time = 0;
                                                //获取数据库剩余消息的信息
                                                TempChatRemainOffline remain_offline_info = TempRemainChatHelper.getSingleton().getRemainOfflineInfo();
                                                // This return ends the whole callback, so nothing
                                                // else runs for this frame.
                                                if (remain_offline_info == null) {
                                                    LogUtil.d(TAG, "CRC_RES_OFFLINE::single can not find the excute remain offline single info");
                                                    return;
                                                }
                                                //保存剩余消息
                                                Map<String, Object> success_msg_sync_info = TempChatReceiverManagement.getInstance().handleRemainSingleOfflienMsg(res_offline, remain_offline_info.getTotalOfflineUnreadNum());

                                                String fp_msg = (String) success_msg_sync_info.get("msg_fp_single");
                                                // Missing map entries count as 0, which sends the
                                                // flow into the delete-and-advance branch below.
                                                int offset_size = success_msg_sync_info != null && success_msg_sync_info.get("offline_size") != null ? (int) success_msg_sync_info.get("offline_size") : 0;
                                                current_time = success_msg_sync_info != null && success_msg_sync_info.get("currentTime") != null ? (long) success_msg_sync_info.get("currentTime") : 0;
                                                LogUtil.d(TAG, "CRC_RES_OFFLINE::single offline_size is: " + offset_size + " and currentTime is: " + current_time);

                                                int remain_unread_count = remain_offline_info.getRemainOfflineNum();
                                                if (offset_size > 0) {
                                                    int execute_unread_count_single = remain_unread_count - offset_size;
                                                    LogUtil.d(TAG, "CRC_RES_OFFLINE::single last msg num is: " + execute_unread_count_single);
                                                    // A time of 0 means no send time came back, so the
                                                    // record is closed even when the count says more
                                                    // messages remain.
                                                    if (execute_unread_count_single > 0 && current_time > 0) {
                                                        /**需要更新当前执行的离线消息*/
                                                        TempRemainChatHelper.getSingleton().updateOrInsertRemainOfflineInfo(remain_offline_info, execute_unread_count_single, current_time);
                                                        TcpRequestHelper.getInstance().getTempOfflineMsgOrNotifyMsgList(remain_offline_info.getFid(), 1, current_time, execute_unread_count_single);
                                                    } else {

                                                        LogUtil.d(TAG, "CRC_RES_OFFLINE::single remain oflline have done in state 1");
                                                        TempRemainChatHelper.getSingleton().deleteRemainOfflineInfo(remain_offline_info);
                                                        // Moves to the next stored record, if there is one,
                                                        // and asks for its remaining messages, so batches
                                                        // are chained one record at a time.
                                                        TempChatRemainOffline next_offline_info = TempRemainChatHelper.getSingleton().getRemainOfflineInfo();
                                                        if (next_offline_info != null) {
                                                            int fid = next_offline_info.getFid();
                                                            int next_unread_count = next_offline_info.getRemainOfflineNum();
                                                            long next_time = next_offline_info.getCurrentTime();
                                                            LogUtil.d(TAG, "CRC_RES_OFFLINE::single remain oflline have done in state 1 --> find new single remain and fid is: " + fid + " and remain_unread_count: " + next_unread_count + " and remain_time is: " + next_time);
                                                            TcpRequestHelper.getInstance().getTempOfflineMsgOrNotifyMsgList(fid, 1, next_time, next_unread_count);
                                                        }


                                                    }

                                                    // Acknowledges the saved messages to the server with
                                                    // the fingerprint and the count saved in this batch;
                                                    // this runs whether the record was updated or
                                                    // deleted.
                                                    TcpRequestHelper.getInstance().resServerReadTempMsg(remain_offline_info.getFid(), fp_msg, false, /*is_offline_remain*/false, offset_size);
                                                } else {
                                                    // Nothing was saved in this batch, so the record is
                                                    // treated as finished and no read acknowledgement is
                                                    // sent.
                                                    LogUtil.d(TAG, "CRC_RES_OFFLINE::single remain oflline have done in state 2");
                                                    TempRemainChatHelper.getSingleton().deleteRemainOfflineInfo(remain_offline_info);
                                                    TempChatRemainOffline next_offline_info = TempRemainChatHelper.getSingleton().getRemainOfflineInfo();
                                                    if (next_offline_info != null) {
                                                        int fid = next_offline_info.getFid();
                                                        int next_unread_count = next_offline_info.getRemainOfflineNum();
                                                        long next_time = next_offline_info.getCurrentTime();
                                                        LogUtil.d(TAG, "CRC_RES_OFFLINE::single remain oflline have done in state 2 --> find new single remain and fid is: " + fid + " and remain_unread_count: " + next_unread_count + " and remain_time is: " + next_time);
                                                        TcpRequestHelper.getInstance().getTempOfflineMsgOrNotifyMsgList(fid, 1, next_time, next_unread_count);
                                                    }

                                                }

                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }

                                    // Online message push. Type 1 is handled as a single-chat
                                    // message and the resulting bean goes to the main screen. Type
                                    // 3 is handled as a notice with no screen callback. Other
                                    // types are ignored. dialog_map carries is_offline false.
                                    case "a8000009": {
                                        /**聊天消息*/
                                        LogUtil.d(TAG, "CRC_MSG_NORMAL_TEMP::receive msg");
                                        try {
                                            Message.Rcv_online_msg_record online_msg_record = Message.Rcv_online_msg_record.parseFrom(inData);
                                            //用户信息的map集合
                                            Map<Integer, User.Im_user_summary> usrsMap = online_msg_record.getRltInfo().getUsrsMapMap();
                                            LogUtil.d(TAG, "CRC_MSG_NORMAL_TEMP::user info list size is: " + usrsMap.size());
                                            Message.Msg_record msgRecord = online_msg_record.getMsg();//新的消息
                                            int messageType = msgRecord.getMsgType();

                                            HashMap<String, Object> dialog_map = new HashMap<>();
                                            dialog_map.put("is_offline", isOfflineFlag);
                                            LogUtil.d(TAG, "CRC_MSG_NORMAL_TEMP::msg type is: " + messageType);
                                            switch (messageType) {
                                                case 1:
                                                    LogUtil.d(TAG, "CRC_MSG_NORMAL_TEMP::handle single msg");
                                                    TempChatMessageBean msg = TempChatReceiverManagement.getInstance().handleMsg(msgRecord, usrsMap, messageType, dialog_map);//处理消息
                                                    if (mResDataListenerList.get("HaloMainActivity") != null) {
                                                        mResDataListenerList.get("HaloMainActivity").ResWithData("a8000009", msg, "HaloMainActivity");
                                                    }
                                                    break;

                                                case 3:
                                                    LogUtil.d(TAG, "CRC_MSG_NORMAL_TEMP::handle notice msg");
                                                    TempChatReceiverManagement.getInstance().handleMsg(msgRecord, usrsMap, 3, dialog_map);
                                                    break;
                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }

                                    // Offline dialog list. Each dialog's messages are reversed,
                                    // handled in that order and acknowledged as read, and single
                                    // chats with more than 20 unread leave a stored record for the
                                    // rest. After the loop the main screen gets the total
                                    // single-chat unread and the notify unread, and the first
                                    // stored record, if any, starts the remaining-offline chain
                                    // that the batch case continues.
                                    case "a5678a03": {
                                        /**会话记录*/
                                        LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::request dialog result");
                                        try {
                                            final DialogOuterClass.Res_dialogs res_dialogs2 = DialogOuterClass.Res_dialogs.parseFrom(inData);

                                            List<DialogOuterClass.Dialog> offlineDialogs2 = res_dialogs2.getDialogs2List();
                                            LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::offline dialog size is： " + offlineDialogs2.size());
                                            int msgtTotalUnread = 0;

                                            int remainUnreadNum = 0;

                                            /**离线消息会话*/
                                            for (DialogOuterClass.Dialog itemDialog : offlineDialogs2) {
                                                int withid = itemDialog.getWithId();

                                                LogUtil.d(TAG, "dialog offline withId:" + withid);
                                                int withtype = itemDialog.getWithType();
                                                boolean isService = true;
                                                List<Message.Msg_template> dialogs = itemDialog.getMsgsList();
                                                List<Message.Msg_template> dialogs2 = new ArrayList<>();
                                                int offlineDialogSize2 = dialogs.size();
                                                // Dialogs with no messages are skipped entirely and
                                                // add nothing to the unread total.
                                                if (offlineDialogSize2 <= 0) {
                                                    LogUtil.e(TAG, "==============dialog offline len is null==============");
                                                    continue;
                                                }

                                                // 倒序排列消息
                                                int index = offlineDialogSize2 - 1;
                                                // Example: a server list m0, m1, m2 becomes m2, m1,
                                                // m0. index is the last position, 2, so the start
                                                // time comes from m2, which is handled first, and
                                                // the chat-list flag goes on m0, which is handled
                                                // last.
                                                for (int i = index; i >= 0; i--) {
                                                    dialogs2.add(dialogs.get(i));
                                                }
                                                LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::msgsList size is: " + offlineDialogSize2 + " and withType is: " + withtype + " and with id is： " + withid);
                                                Message.Related_info relatedInfo = itemDialog.getRltInfo();
                                                String msgFingerPrintSegment = itemDialog.getMsgFp();


                                                /**2nd,消息解析*/
                                                Map<Integer, User.Im_user_summary> usrsMapOfflineMsg = relatedInfo.getUsrsMapMap();//离线消息的用户信息
                                                // Type 1 is a single chat; a dialog whose with id
                                                // equals the logged-in uid is skipped.
                                                if (withtype == 1) {
                                                    // 与自己的会话不处理
                                                    boolean is_kf = withid == SPUserUtils.getInstance().getUid();
                                                    if (is_kf) {
                                                        continue;
                                                    }
                                                    int unread = itemDialog.getUnread();//消息未读
                                                    LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::single chat unread is: " + unread);
                                                    // One map is shared by all messages of the dialog.
                                                    // show_in_chatlist is reset to false before each
                                                    // message and set true only for the last one, so
                                                    // only that message is marked for the chat list.
                                                    HashMap<String, Object> dialog_map = new HashMap<>();
                                                    dialog_map.put("is_offline", true);
                                                    dialog_map.put("is_p2p", false);
                                                    dialog_map.put("withId", withid);

                                                    dialog_map.put("unread", unread);

                                                    //更新总的消息未读
                                                    msgtTotalUnread += unread;
                                                    long current_time = 0;
                                                    for (int index2 = 0; index2 < offlineDialogSize2; index2++) {
                                                        dialog_map.put("show_in_chatlist", false);
                                                        Message.Msg_template itemMsgTemplate = dialogs2.get(index2);
                                                        ByteString data = itemMsgTemplate.getMsgData();
                                                        isService = itemMsgTemplate.getIsService();
                                                        LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::isService is: " + isService);
                                                        if (isService) {
                                                            /**服务消息数据*/
                                                            Message.Msg_service msg_service = Message.Msg_service.parseFrom(data);
                                                            // current_time is the send time of the first handled
                                                            // message; it becomes the starting point for
                                                            // fetching the remainder of this dialog.
                                                            if (index2 == 0) {
                                                                current_time = msg_service.getSendTime();
                                                            }
                                                            // A service message needs at least two messages in
                                                            // the dialog to get the flag, so a dialog with a
                                                            // single service message never sets it; a normal
                                                            // message below gets it even when it is alone.
                                                            if (index2 == index && offlineDialogSize2 > 1) {
                                                                LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::server msg show in chat list");
                                                                dialog_map.put("show_in_chatlist", true);
                                                            }
                                                            TempChatReceiverManagement.getInstance().handleNotifyMsg(msg_service, usrsMapOfflineMsg, dialog_map);

                                                            LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::get single msg index is: " + index2 + " and send time is: " + msg_service.getSendTime());

                                                        } else {
                                                            /**消息数据*/
                                                            Message.Msg_record msg_record = Message.Msg_record.parseFrom(data);
                                                            final int msgType = msg_record.getMsgType();
                                                            LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::single msg type is: " + msgType);
                                                            if (index2 == 0) {
                                                                current_time = msg_record.getSendTime();
                                                            }
                                                            if (index2 == index) {
                                                                LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::server msg show in chat list");
                                                                dialog_map.put("show_in_chatlist", true);
                                                            }
                                                            TempChatReceiverManagement.getInstance().handleMsg(msg_record, usrsMapOfflineMsg, msgType, dialog_map);

                                                            LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::get single msg index is: " + index2 + " and send time is: " + msg_record.getSendTime());

                                                        }
                                                    }

                                                    // At most 20 messages are counted as delivered here,
                                                    // and the rest is stored. Example: 45 unread stores
                                                    // 25 remaining with a total of 45 and the current
                                                    // time. remainUnreadNum works as a flag, so only the
                                                    // first such dialog is marked as the one being
                                                    // executed.
                                                    if (unread > 20) {
                                                        /**单聊剩余离线*/
                                                        LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::insert single offline count, id is: " + withid + " and unread count is: " + unread + " and current_time is：" + current_time);
                                                        TempRemainChatHelper.getSingleton().updateOrInsertRemainOfflineInfo(withid, unread - 20, unread, current_time);
                                                        if (remainUnreadNum == 0) {
                                                            remainUnreadNum = 1;
                                                            TempRemainChatHelper.getSingleton().updateExecuteOfflineFlag(withid);
                                                        }
                                                    } else {
                                                        /**无单聊剩余离线*/

                                                        LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::can not get single remain offline");
                                                    }
                                                    // Acknowledges every handled message of this dialog
                                                    // with its fingerprint segment, whether or not a
                                                    // remainder was stored.
                                                    TcpRequestHelper.getInstance().resServerReadTempMsg(withid, msgFingerPrintSegment, false, /*is_offline_remain*/false, offlineDialogSize2);

                                                    // The chat screen receives the dialog's with id
                                                    // after its messages have been handled.
                                                    if (mResDataListenerList.get("ChatActivity") != null) {
                                                        mResDataListenerList.get("ChatActivity").ResWithData("a5678a03", withid, ChatActivity.class);
                                                    }

                                                } else if (withtype == 3) {
                                                    /**服务通知实时消息*/

                                                    for (int index2 = 0; index2 < dialogs2.size(); index2++) {

                                                        // Notice dialogs: every message is parsed as a
                                                        // Msg_record regardless of its isService flag and
                                                        // handled as type 3. A new map is built per message;
                                                        // only the last one gets show_in_chatlist, the
                                                        // others do not contain the key. This unread is not
                                                        // added to msgtTotalUnread.
                                                        int unread = itemDialog.getUnread();//dialog的消息未读
                                                        HashMap<String, Object> dialog_map = new HashMap<>();
                                                        dialog_map.put("is_offline", true);
                                                        dialog_map.put("unread", unread);
                                                        dialog_map.put("is_p2p", false);
                                                        dialog_map.put("withId", withid);
                                                        if (index2 == dialogs2.size() - 1) {
                                                            dialog_map.put("show_in_chatlist", true);
                                                        }
                                                        LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::isService is: " + dialogs2.get(index2).getIsService() + "==>unread:" + unread);

                                                        Message.Msg_record msg_record = Message.Msg_record.parseFrom(dialogs2.get(index2).getMsgData());
                                                        LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::single msg type is: " + msg_record.getMsgType());
                                                        TempChatReceiverManagement.getInstance().handleMsg(msg_record, usrsMapOfflineMsg, 3, dialog_map);


                                                    }

                                                }


                                            }

                                            LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::complete get offline data");
                                            HashMap<String, Integer> dialog_unread_map = new HashMap<>();

                                            //更新信封
                                            int notifyUnread = res_dialogs2.getNotifyUnread();
                                            dialog_unread_map.put("notify_unread", notifyUnread);
                                            dialog_unread_map.put("msg_unread", msgtTotalUnread);
                                            LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::notifyUnread is: " + notifyUnread + " msgtTotalUnread is:" + msgtTotalUnread);
                                            if (mResDataListenerList.get("HaloMainActivity") != null) {
                                                mResDataListenerList.get("HaloMainActivity").ResWithData("a5678a03", dialog_unread_map, HaloMainActivity.class);
                                            } else {
                                                LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK:No callback listener");
                                            }

                                            /**离线消息量大的话，就需要再请求剩余离线*/
                                            TempChatRemainOffline remain_offline_info = TempRemainChatHelper.getSingleton().getRemainOfflineInfo();
                                            // Starts the chain with whichever record
                                            // getRemainOfflineInfo returns; the batch case above
                                            // carries it on.
                                            if (remain_offline_info != null) {


                                                int fid = remain_offline_info.getFid();
                                                long remain_time = remain_offline_info.getCurrentTime();
                                                int remain_unread_count = remain_offline_info.getRemainOfflineNum();
                                                LogUtil.d(TAG, "CRC_GET_DIALOG_TEMP_ACK::get single remain offline msg fid is: " + fid + " and msg time: " + remain_time + " and remain num is: " + remain_unread_count);

                                                TcpRequestHelper.getInstance().getTempOfflineMsgOrNotifyMsgList(fid, 1, remain_time, remain_unread_count);

                                            }

                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }

                                    // Logout reply goes to the edit-info screen if it is
                                    // registered, otherwise to the settings screen.
                                    case "a6678b04":
                                        LogUtil.d(TAG, "CRC_RES_LOGOUT::recive response loginout");
                                        if (mResDataListenerList.get("EditInfoActivity") != null) {
                                            mResDataListenerList.get("EditInfoActivity").ResNoData("a6678b04", true, EditInfoActivity.class);
                                        } else if (mResDataListenerList.get("MeSettingActivity") != null) {
                                            mResDataListenerList.get("MeSettingActivity").ResNoData("a6678b04", true, MeSettingActivity.class);
                                        }
                                        break;

                                    case "a6678b06":
                                        LogUtil.d(TAG, "CRC_RES_CLEAN_ACCOUNT::recive response destroy accountOffline");
                                        // Only the settings screen is told; the log text mentions
                                        // another name but the lookup key is "MeSettingActivity".
                                        if (mResDataListenerList.get("MeSettingActivity") != null) {
                                            LogUtil.d(TAG, "====SecurityActivity in====");
                                            mResDataListenerList.get("MeSettingActivity").ResNoData("a6678b06", true, MeSettingActivity.class);
                                        }
                                        break;

                                    case "a7778c15":
                                        LogUtil.d(TAG, "CRC_RES_REPORT::report");
                                        // The key is ReportGroupActivity.TAG, so the report screen
                                        // has to register under that same constant.
                                        if (mResDataListenerList.get(ReportGroupActivity.TAG) != null) {
                                            mResDataListenerList.get(ReportGroupActivity.TAG).ResNoData("a7778c15", true, ReportGroupActivity.TAG);
                                        }
                                        break;

                                    /**
                                     * 更新用户信息的ACK,头像昵称等
                                     * */
                                    case "a7778b17":
                                        // User-info update reply; the key says which field
                                        // changed. Avatar updates carry the new value to the
                                        // edit-info or live-photo screen; nickname updates notify
                                        // both the edit-info and nickname screens; the live tag
                                        // notifies the chat fragment; key 9 notifies the
                                        // notifications screen. The key constants come from
                                        // TcpRequestHelper.
                                        LogUtil.d(TAG, "CRC_UPDATE_USER_INFO_ACK::update userinfo  ");
                                        try {
                                            User.Update_user_info_ack updateUserInfoAck = User.Update_user_info_ack.parseFrom(inData);
                                            int key = updateUserInfoAck.getKey();
                                            LogUtil.d(TAG, "CRC_UPDATE_USER_INFO_ACK::key  " + key);
                                            String updataUserInfoAckData = updateUserInfoAck.getVal();

                                            if (TcpRequestHelper.getInstance().AVATAR == key) {
                                                if (mResDataListenerList.get("EditInfoActivity") != null) {
                                                    mResDataListenerList.get("EditInfoActivity").ResWithData("a7778b17", updataUserInfoAckData, "EditInfoActivity");
                                                } else if (mResDataListenerList.get("LivePhotoActivity") != null) {
                                                    mResDataListenerList.get("LivePhotoActivity").ResWithData("a7778b17", updataUserInfoAckData, "LivePhotoActivity");
                                                }
                                            } else if (TcpRequestHelper.getInstance().NICKNAME == key) {
                                                if (mResDataListenerList.get("EditInfoActivity") != null) {
                                                    mResDataListenerList.get("EditInfoActivity").ResNoData("a7778b17", true, "EditInfoActivity");
                                                }
                                            }

                                            //直播签名
                                            if (TcpRequestHelper.getInstance().LIVE_TAG == key) {
                                                if (mResDataListenerList.get("ChatFragment") != null) {
                                                    mResDataListenerList.get("ChatFragment").ResNoData("a7778b17", true, "ChatFragment");
                                                }
                                            }

                                            //昵称
                                            if (TcpRequestHelper.getInstance().NICKNAME == key) {
                                                if (mResDataListenerList.get("ModifyNickNameActivity") != null) {
                                                    mResDataListenerList.get("ModifyNickNameActivity").ResNoData("a7778b17", true, "ModifyNickNameActivity");
                                                }
                                            }
                                            if (9 == key) {
                                                if (mResDataListenerList.get("NotificationsActivity") != null) {
                                                    mResDataListenerList.get("NotificationsActivity").ResNoData("a7778b17", true, "NotificationsActivity");

                                                }
                                            }


                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    case "a800002d":
                                        LogUtil.d(TAG, "CRC_UPDATE_USER_INFO_v2_ACK::success");
                                        // Only the first-cover screen is told.
                                        if (mResDataListenerList.get("FirstAddCoverActivity") != null) {
                                            mResDataListenerList.get("FirstAddCoverActivity").ResNoData("a800002d", true, "FirstAddCoverActivity");

                                        }
                                        break;
                                    case "a7778b41":
                                        // The member list is read and not kept; no screen is told.
                                        LogUtil.d(TAG, "CRC_RES_PHONE_BOOK::get phone book  ");
                                        try {
                                            User.res_phone_book res_phone_book = User.res_phone_book.parseFrom(inData);
                                            res_phone_book.getMemberList();
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "a7778b55":
                                        // Typing indicator: posted on EventBus as a BaseBean with
                                        // code -2 and the peer uid as its message, so it reaches
                                        // EventBus subscribers rather than a registered listener.
                                        LogUtil.d(TAG, "CRC_INFO_PEER_INPUTING::get inputing  ");
                                        try {
                                            Message.Info_peer_inputing info_peer_inputing = Message.Info_peer_inputing.parseFrom(inData);
                                            int fid = info_peer_inputing.getUid();
                                            BaseBean baseBean = new BaseBean();
                                            baseBean.setCode(-2);
                                            baseBean.setMsg(String.valueOf(fid));
                                            EventBus.getDefault().post(baseBean);
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "87778b5e":
                                        // Stores the uuid and nickname from the reply in
                                        // preferences without telling any screen.
                                        LogUtil.d(TAG, "CRC_RES_AUTH_OLD_PSWD::auth old pswd");
                                        try {
                                            User.Res_auth_old_pswd res_auth_old_pswd = User.Res_auth_old_pswd.parseFrom(inData);
                                            String uuid = res_auth_old_pswd.getUuid();
                                            String nickName = res_auth_old_pswd.getNickName();
                                            SPUserUtils.getInstance().setServerUUID(uuid);
                                            SPUserUtils.getInstance().putNickName(nickName);
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "a7678b0e":
                                        // Parsed only so that a malformed payload gets printed;
                                        // nothing is stored.
                                        LogUtil.d(TAG, "CRC_INFO_PUSH_TOKEN_ACK::push token");
                                        try {
                                            Message.Info_push_token_ack.parseFrom(inData);
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case "97778c1d":
                                        LogUtil.d(TAG, "CRC_RES_UPGRADE_STATUS::upgrade status success");
                                        break;

                                    case "98888c2b": {
                                        // Auto-login reply: balances, profile, VIP grade and
                                        // avatar frame are stored first, and the server time base
                                        // is taken from the header. The main screen then gets the
                                        // full reply, and the file token is used to set up the
                                        // storage client. The dialog, price and product requests
                                        // go out only when the need-auto-login flag is set; the
                                        // user-core request always goes out, and the flag is
                                        // cleared afterwards.
                                        LogUtil.d(TAG, "CRC_RES_AUTO_LOGIN_V2::recive auto login v2 response and goto ui page");
                                        try {
                                            User.Res_auto_login_ok_v2 res_auto_login_ok_v2 = User.Res_auto_login_ok_v2.parseFrom(inData);
                                            LogUtil.d(TAG, "CRC_RES_AUTO_LOGIN_V2 res_auto_login_ok_v2:" + res_auto_login_ok_v2);
                                            SPUserUtils.getInstance().setCoin(res_auto_login_ok_v2.getDiamonds());
                                            SPUserUtils.getInstance().setBean(res_auto_login_ok_v2.getBeans());
                                            SPUserUtils.getInstance().setAge(res_auto_login_ok_v2.getBirthday());
                                            SPUserUtils.getInstance().setGender(res_auto_login_ok_v2.getGender());
                                            SPUserUtils.getInstance().setHasCover(res_auto_login_ok_v2.getHasCover());
                                            SPUserUtils.getInstance().putAvatar(res_auto_login_ok_v2.getAvatar());
                                            SPUserUtils.getInstance().putUserType(res_auto_login_ok_v2.getUserType());

                                            SPUserUtils.getInstance().setContactCountryNum(res_auto_login_ok_v2.getCountry());

                                            int plusStep = res_auto_login_ok_v2.getVipGrade();
                                            SPUserUtils.getInstance().setPlusStep(plusStep);

                                            SPUserUtils.getInstance().setPlusCircle(res_auto_login_ok_v2.getAvatarFrame());


                                            boolean showTips = res_auto_login_ok_v2.getLiveNotify();
                                            SPCommonUtils.getInstance().setIsShowShakeTip(showTips);
                                            messageId = in_head.getMessageId();
                                            TimeUtils.initServerTime(messageId);
                                            if (mResDataListenerList.get("HaloMainActivity") != null) {
                                                mResDataListenerList.get("HaloMainActivity").ResWithData("98888c2b", res_auto_login_ok_v2, HaloMainActivity.class);

                                            } else {
                                                LogUtil.e(TAG, "================checkNeedReAutoLogin================no page to call back");
                                            }

                                            String feedsToken = res_auto_login_ok_v2.getFeedsToken();
                                            SPUserUtils.getInstance().setBestNum(res_auto_login_ok_v2.getIsBestNum());
                                            // The file token is stored together with the server
                                            // uuid already in preferences, which this reply does
                                            // not update.
                                            SPUserUtils.getInstance().setFileToken(feedsToken, SPUserUtils.getInstance().getServerUUID());
                                            Iapplication.getInstance().initAliOSSClient(MsgService.this, feedsToken, String.valueOf(SPUserUtils.getInstance().getUid()), "CRC_RES_AUTO_LOGIN_V2");

                                            if (SPCommonUtils.getInstance().getNeedAutoLogin(false)) {
                                                LogUtil.d(TAG, "================checkNeedReAutoLogin================do auto login");

                                                TcpRequestHelper.getInstance().getDialogInfo();
                                                TcpRequestHelper.getInstance().getChoosePrice();
                                                TcpRequestHelper.getInstance().getOnOffProducts(1);


                                            }
                                            TcpRequestHelper.getInstance().getUserCore(SPUserUtils.getInstance().getUid());
                                            SPCommonUtils.getInstance().setNeedAutoLogin(false, "CRC_RES_AUTO_LOGIN");
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                    case "a7778b79":
                                        // Only logs the language type from the reply.
                                        try {
                                            LogUtil.d(TAG, "CRC_UPDATE_USER_LANGUAGE_TYPE");
                                            Setting.Res_update_user_longuage_type res_update_user_longuage_type = Setting.Res_update_user_longuage_type.parseFrom(inData);
                                            int languageType = res_update_user_longuage_type.getLanguageType();
                                            LogUtil.d(TAG, "CRC_UPDATE_USER_LANGUAGE_TYPE::langeuage is: " + languageType);
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "a7778b7c":
                                        // Passes the last-online time and status to the chat
                                        // screen.
                                        try {
                                            LogUtil.d(TAG, "CRC_RES_USER_LAST_TIME");
                                            User.res_user_last_time res_user_last_time = User.res_user_last_time.parseFrom(inData);
                                            res_user_last_time.getUid();
                                            LogUtil.d(TAG, "last online time:" + res_user_last_time.getLastTime() + "==online status:" + res_user_last_time.getStatus());
                                            if (mResDataListenerList.get("ChatActivity") != null) {
                                                mResDataListenerList.get("ChatActivity").ResWithData("a7778b7c", res_user_last_time, "ChatActivity");
                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case "a7778c3c": {
                                        // Order replies go to the billing screen if it is
                                        // registered, otherwise to the billing dialog screen.
                                        LogUtil.d(TAG, "CRC_CREATE_CHARGE_ORDER_ACK");
                                        Charge.create_charge_order_ack create_charge_order_ack = Charge.create_charge_order_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResWithData("a7778c3c", create_charge_order_ack, "GoogleBillingActivity");
                                        } else if (mResDataListenerList.get("GoogleBillingDialogActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingDialogActivity").ResWithData("a7778c3c", create_charge_order_ack, "GoogleBillingDialogActivity");

                                        }
                                        break;
                                    }
                                    case "a7778c3e": {
                                        // Unlike the create-order reply, this one has a third
                                        // fallback: the main screen.
                                        LogUtil.d(TAG, "CRC_CHECK_CHARGE_ORDER_ACK");
                                        Charge.check_charge_order_ack check_charge_order_ack = Charge.check_charge_order_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResWithData("a7778c3e", check_charge_order_ack, "GoogleBillingActivity");
                                        } else if (mResDataListenerList.get("GoogleBillingDialogActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingDialogActivity").ResWithData("a7778c3e", check_charge_order_ack, "GoogleBillingDialogActivity");

                                        } else if (mResDataListenerList.get("HaloMainActivity") != null) {
                                            mResDataListenerList.get("HaloMainActivity").ResWithData("a7778c3e", check_charge_order_ack, "HaloMainActivity");

                                        }
                                        break;
                                    }
                                    case "a7778c40": {
                                        LogUtil.d(TAG, "CRC_GET_PRODUCTS_ACK");
                                        Charge.get_products_ack get_products_ack = Charge.get_products_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResWithData("a7778c40", get_products_ack, "GoogleBillingActivity");
                                        } else if (mResDataListenerList.get("GoogleBillingDialogActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingDialogActivity").ResWithData("a7778c40", get_products_ack, "GoogleBillingDialogActivity");

                                        }
                                        break;
                                    }
                                    case "a7778c4e": {
                                        // The bean order list goes to the receipts screen only.
                                        LogUtil.d(TAG, "CRC_GET_BEANS_LIST_ACK");

                                        Charge.get_beans_list_ack get_beans_list_ack = Charge.get_beans_list_ack.parseFrom(inData);
                                        List<Charge.beans_order> list = get_beans_list_ack.getListList();
                                        if (mResDataListenerList.get("ReceiptsPaymentsDetailsActivity") != null) {
                                            mResDataListenerList.get("ReceiptsPaymentsDetailsActivity").ResWithData("a7778c4e", list, "ReceiptsPaymentsDetailsActivity");


                                        }

                                        break;
                                    }
                                    case "a7778c6e": {
                                        // The balance is stored in preferences before any screen
                                        // is told. Screens are tried in order and only the first
                                        // registered one gets it; the billing screen gets
                                        // ResNoData, the others get the parsed reply.
                                        LogUtil.d(TAG, "CRC_GET_BALANCE_ACK");
                                        Game.get_balance_ack get_balance_ack = Game.get_balance_ack.parseFrom(inData);
                                        SPUserUtils.getInstance().setBean(get_balance_ack.getBeans());
                                        SPUserUtils.getInstance().setCoin(get_balance_ack.getDiamond());
                                        if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResNoData("a7778c6e", true, "GoogleBillingActivity");
                                        } else if (mResDataListenerList.get("GoogleBillingDialogActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingDialogActivity").ResWithData("a7778c6e", get_balance_ack, "GoogleBillingDialogActivity");

                                        } else if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c6e", get_balance_ack, "MatchActivity");

                                        } else if (mResDataListenerList.get("HaloMainActivity") != null) {
                                            mResDataListenerList.get("HaloMainActivity").ResWithData("a7778c6e", get_balance_ack, "HaloMainActivity");

                                        }
                                        break;
                                    }
                                    case "a7778c42": {
                                        // The gold order list goes to the receipts screen, under a
                                        // different key than the bean list.
                                        LogUtil.d(TAG, "CRC_GET_GOLD_HISTORY_ACK");
                                        Charge.get_order_list_ack get_order_list_ack = Charge.get_order_list_ack.parseFrom(inData);
                                        List<Charge.order> goldHistoryOrder = get_order_list_ack.getListList();

                                        if (mResDataListenerList.get("ReceiptsPaymentsDetailsActivity") != null) {
                                            mResDataListenerList.get("ReceiptsPaymentsDetailsActivity").ResWithData("a7778c42", goldHistoryOrder, "ReceiptsPaymentsDetailsActivity");

                                        }
                                        break;
                                    }
                                    case "a7778c80": {
                                        // The gift fingerprint goes to the chat screen.
                                        LogUtil.d(TAG, "CRC_SEND_GIFT_ACK");

                                        Gift.send_gift_ack send_gift_ack = Gift.send_gift_ack.parseFrom(inData);
                                        String sendGiftAck = send_gift_ack.getFp();
                                        if (mResDataListenerList.get("ChatActivity") != null) {
                                            mResDataListenerList.get("ChatActivity").ResWithData("a7778c80", sendGiftAck, ChatActivity.class);

                                        }
                                        break;
                                    }

                                    case "a7778c75": {
                                        // The gift list goes to the first registered of the gift
                                        // chooser, video chat and match video screens.
                                        LogUtil.d(TAG, "CRC_GET_GIFT_LIST_ACK");

                                        Gift.gift_list gift_list = Gift.gift_list.parseFrom(inData);
                                        if (mResDataListenerList.get("ChooseGiftActivity") != null) {
                                            mResDataListenerList.get("ChooseGiftActivity").ResWithData("a7778c75", gift_list, ChooseGiftActivity.class);

                                        } else if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778c75", gift_list, AgoraVideoChatActivity.class);

                                        } else if (mResDataListenerList.get("MatchVideoActivity") != null) {
                                            mResDataListenerList.get("MatchVideoActivity").ResWithData("a7778c75", gift_list, MatchVideoActivity.class);

                                        }


                                        break;
                                    }
                                    case "a7778c46": {
                                        // The contact reply is turned into a SearchUserInfoBean.
                                        // Friend status 2 marks blacklist; 1, 4 and 7 mark friend;
                                        // any other value leaves both false. A last time of -1
                                        // forces login state 1, otherwise the server's state is
                                        // used. Greetings are mapped to library beans and stored
                                        // as JSON. The contact-info and chat screens each get the
                                        // bean if they are registered.
                                        LogUtil.d(TAG, "CRC_RES_CONTACT_BY_UID_WITH_GREETING_ACK");

                                        MsgContact.Res_contact_by_id_with_greeting res_contact_by_id_with_greeting = MsgContact.Res_contact_by_id_with_greeting.parseFrom(inData);
                                        User.Im_user_summary_pubkey im_user_summary_pubkey = res_contact_by_id_with_greeting.getUs();
                                        SearchUserInfoBean userInfoBean = new SearchUserInfoBean();
                                        int status = im_user_summary_pubkey.getFriendStatus();
                                        if (2 == status) {
                                            userInfoBean.setIsblacklist(true);
                                        } else {
                                            userInfoBean.setIsblacklist(false);
                                        }
                                        if (1 == status || 7 == status || 4 == status) {
                                            userInfoBean.setFriend(true);
                                        } else {
                                            userInfoBean.setFriend(false);
                                        }
                                        String pubkey = im_user_summary_pubkey.getPubkey();
                                        String greetingIDLimit = res_contact_by_id_with_greeting.getGreetingId();
                                        LogUtil.d(TAG, "CRC_RES_CONTACT::nickname is: " + im_user_summary_pubkey.getNickName() + " and head is: " + im_user_summary_pubkey.getAvatar() + " and last online time is: " + im_user_summary_pubkey.getLastTime() + " and pubkey is: " + pubkey + " and user type is: " + im_user_summary_pubkey.getUserType() + " and greetingID is: " + greetingIDLimit + " isBestNum:" + im_user_summary_pubkey.getIsBestNum());
                                        userInfoBean.setGreetingId(greetingIDLimit);
                                        userInfoBean.setRemark(im_user_summary_pubkey.getRemarkToMe());
                                        userInfoBean.setmNickname(im_user_summary_pubkey.getNickName());
                                        userInfoBean.setmAvatar(im_user_summary_pubkey.getAvatar());
                                        userInfoBean.setmBatMsgNum(String.valueOf(im_user_summary_pubkey.getBatId()));
                                        userInfoBean.setmFid(im_user_summary_pubkey.getUid());
                                        userInfoBean.setPubKey(pubkey);
                                        userInfoBean.setUserType(im_user_summary_pubkey.getUserType());
                                        userInfoBean.setStatus(status);
                                        if (im_user_summary_pubkey.getAddRestricted()) {
                                            userInfoBean.setmOnlyMeCanAdd(1);
                                        } else {
                                            userInfoBean.setmOnlyMeCanAdd(0);
                                        }
                                        long lastTime = im_user_summary_pubkey.getLastTime();
                                        int loginState = im_user_summary_pubkey.getLoginState();
                                        if (lastTime == -1) {
                                            userInfoBean.setLogin_state(1);
                                        } else {
                                            userInfoBean.setLogin_state(loginState);
                                        }
                                        userInfoBean.setTime(lastTime);
                                        List<Greeting.greeting> grts = res_contact_by_id_with_greeting.getGrtsList();
                                        List<com.code.library.bean.responsebean.Greeting> grtsList = new ArrayList<>();
                                        for (Greeting.greeting greeting : grts) {
                                            com.code.library.bean.responsebean.Greeting object = new com.code.library.bean.responsebean.Greeting();
                                            object.setUid(greeting.getUid());
                                            object.setContent(greeting.getContent());
                                            grtsList.add(object);
                                        }
                                        // A new Gson is used here rather than mGson; the result is
                                        // a JSON array of uid and content pairs.
                                        userInfoBean.setGrts(new Gson().toJson(grtsList));
                                        userInfoBean.setFirstSayHiPeopleUid(res_contact_by_id_with_greeting.getInitUid());
                                        userInfoBean.setBestNum(im_user_summary_pubkey.getIsBestNum() == 1);
                                        userInfoBean.setPlusStep(im_user_summary_pubkey.getVipGrade());
                                        userInfoBean.setPlusCircle(im_user_summary_pubkey.getAvatarFrame());
                                        LogUtil.d(TAG, "CRC_RES_CONTACT::lastTime is: " + lastTime + " and loginState is: " + loginState);
                                        if (mResDataListenerList.get("ContactInfoActivity") != null) {
                                            mResDataListenerList.get("ContactInfoActivity").ResWithData("a7778c46", userInfoBean, ContactInfoActivity.class);

                                        }
                                        if (mResDataListenerList.get("ChatActivity") != null) {
                                            mResDataListenerList.get("ChatActivity").ResWithData("a7778c46", userInfoBean, ChatActivity.class);

                                        }
                                        break;
                                    }


                                    //匹配事件
                                    case "a7778c83": {
                                        // Begin-match reply goes to both match screens when
                                        // registered; these checks are independent, not an else-if
                                        // chain.
                                        LogUtil.d(TAG, "CRC_BEGIN_MATCH_ACK");
                                        StrangerFinder.begin_match_ack begin_match_ack = StrangerFinder.begin_match_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c83", begin_match_ack, MatchActivity.class);

                                        }
                                        if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c83", begin_match_ack, ModelMatchVideoChatActivity.class);
                                        }
                                        break;
                                    }
                                    case "a7778c85":
                                        // Parsed to check the payload, then only the match screen
                                        // is told.
                                        LogUtil.d(TAG, "CRC_CANCEL_MATCH_ACK");
                                        StrangerFinder.cancel_match_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResNoData("a7778c85", true, MatchActivity.class);

                                        }
                                        break;
                                    case "a7778c89": {
                                        // The room id goes to every registered match or call
                                        // screen, and RtcEngineManager then records the join
                                        // whether or not any screen heard it.
                                        LogUtil.d(TAG, "CRC_MATCHED_JOIN_ROOM_ACK");
                                        StrangerFinder.join_room_ack join_room_ack = StrangerFinder.join_room_ack.parseFrom(inData);

                                        String roomId = join_room_ack.getRoomId();
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c89", roomId, MatchActivity.class);

                                        }
                                        if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c89", roomId, ModelMatchVideoChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                            mResDataListenerList.get("AgoraCallActivity").ResWithData("a7778c89", roomId, AgoraCallActivity.class);

                                        }
                                        RtcEngineManager.getRtcEngineManager().selfJoinRoomSuccess(join_room_ack);
                                        break;
                                    }

                                    case "a7778c8b": {
                                        // Quit-room reply goes to each of four screens
                                        // independently when registered, then RtcEngineManager
                                        // handles it.
                                        LogUtil.d(TAG, "CRC_MATCHED_QUIT_ROOM_ACK");
                                        StrangerFinder.quit_room_ack quit_room_ack = StrangerFinder.quit_room_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778c8b", quit_room_ack, AgoraVideoChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("AgoraAudioChatActivity") != null) {
                                            mResDataListenerList.get("AgoraAudioChatActivity").ResWithData("a7778c8b", quit_room_ack, AgoraAudioChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c8b", quit_room_ack, ModelMatchVideoChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c8b", quit_room_ack, MatchActivity.class);

                                        }
                                        RtcEngineManager.getRtcEngineManager().selfQuitRoom(quit_room_ack);
                                        break;
                                    }
                                    case "a7778c8e": {
                                        // Room heartbeat reply goes to the video and audio
                                        // screens, then to RtcEngineManager.heartTimeOut.
                                        LogUtil.d(TAG, "CRC_ROOM_HEAR_BEAT_ACK");
                                        StrangerFinder.room_hear_beat_ack room_hear_beat_ack = StrangerFinder.room_hear_beat_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778c8e", room_hear_beat_ack, AgoraVideoChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("AgoraAudioChatActivity") != null) {
                                            mResDataListenerList.get("AgoraAudioChatActivity").ResWithData("a7778c8e", room_hear_beat_ack, AgoraAudioChatActivity.class);

                                        }
                                        RtcEngineManager.getRtcEngineManager().heartTimeOut(room_hear_beat_ack);
                                        break;
                                    }
                                    case "a7778c87":
                                        // Timeout notice goes to the match screen only.
                                        LogUtil.d(TAG, "CRC_MATCHED_TIMED_OUT");
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResNoData("a7778c87", true, MatchActivity.class);

                                        }
                                        break;
                                    case "a7778c8c":
                                        // Parsed and logged only; nothing else happens.
                                        LogUtil.d(TAG, "CRC_MATCHED_CANCELED");
                                        StrangerFinder.cancel_match.parseFrom(inData);

                                        break;
                                    case "a7778c8f":
                                        // Insufficient-balance notice goes to both the video and
                                        // audio chat screens if registered.
                                        LogUtil.d(TAG, "CRC_SFROOM_IN_SUFFICIENT_BALANCE");
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResNoData("a7778c8f", true, AgoraVideoChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("AgoraAudioChatActivity") != null) {
                                            mResDataListenerList.get("AgoraAudioChatActivity").ResNoData("a7778c8f", true, AgoraAudioChatActivity.class);

                                        }
                                        break;
                                    case "a7778c9f": {
                                        // The remaining minutes go to RtcEngineManager
                                        // immediately. The video screen is told 2000 ms later on
                                        // the delay handler, and the registry is checked at that
                                        // moment, so a screen that closed in between is skipped.
                                        LogUtil.d(TAG, "CRC_CrcSfRestMin_BALANCE");
                                        StrangerFinder.agora_per_min agora_per_min = StrangerFinder.agora_per_min.parseFrom(inData);
                                        LogUtil.d(TAG, "CRC_CrcSfRestMin_BALANCE1");
                                        RtcEngineManager.getRtcEngineManager().setMoney(agora_per_min.getRestMin());
                                        LogUtil.d(TAG, "CRC_CrcSfRestMin_BALANCE2");
                                        Iapplication.getInstance().getDelyHander().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                                    LogUtil.d(TAG, "CRC_CrcSfRestMin_BALANCE3");
                                                    mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778c9f", agora_per_min, AgoraVideoChatActivity.class);

                                                }
                                            }
                                        }, 2 * 1000);

                                        break;
                                    }
                                    case "a7778da0": {
                                        // The balance, as a double, goes to the video screen or
                                        // else to the match video screen.
                                        LogUtil.d(TAG, "CRC_SF_BALANCE");
                                        StrangerFinder.sfBalance sf_balance = StrangerFinder.sfBalance.parseFrom(inData);
                                        double balance = sf_balance.getBalance();
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778da0", balance, AgoraVideoChatActivity.class);

                                        } else if (mResDataListenerList.get("MatchVideoActivity") != null) {
                                            mResDataListenerList.get("MatchVideoActivity").ResWithData("a7778da0", balance, MatchVideoActivity.class);

                                        }
                                        break;
                                    }
                                    case "a7778c90": {
                                        // Room start timeout goes to each registered match and
                                        // call screen independently.
                                        LogUtil.d(TAG, "CRC_SFROOM_TIMED_OUT");
                                        StrangerFinder.room_start_timedout room_start_timedout = StrangerFinder.room_start_timedout.parseFrom(inData);
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c90", room_start_timedout, MatchActivity.class);

                                        }
                                        if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c90", room_start_timedout, ModelMatchVideoChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                            mResDataListenerList.get("AgoraCallActivity").ResWithData("a7778c90", room_start_timedout, AgoraCallActivity.class);

                                        }

                                        break;
                                    }

                                    case "a7778c95": {
                                        // Match skip goes to each registered match and call screen
                                        // independently.
                                        LogUtil.d(TAG, "CrcSfMatchSkip");
                                        StrangerFinder.match_skip match_skip = StrangerFinder.match_skip.parseFrom(inData);
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c95", match_skip, MatchActivity.class);

                                        }
                                        if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c95", match_skip, ModelMatchVideoChatActivity.class);

                                        }
                                        if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                            mResDataListenerList.get("AgoraCallActivity").ResWithData("a7778c95", match_skip, AgoraCallActivity.class);

                                        }
                                        break;
                                    }
                                    case "a7778c91": {
                                        // Peer hang-up. For the video chat screen and the model
                                        // match screen separately, the reply goes to the screen if
                                        // it is registered; otherwise the media observer buffers
                                        // are cleared and the native preprocessing point is
                                        // released. The audio screen is told if registered, and
                                        // RtcEngineManager.hungUp always runs at the end.
                                        LogUtil.d(TAG, "CRC_SFPEER_HANOFF");
                                        final StrangerFinder.sf_peer_hangup sf_peer_hangup = StrangerFinder.sf_peer_hangup.parseFrom(inData);
                                        sf_peer_hangup.getUid();
                                        sf_peer_hangup.getRoomId();
                                        sf_peer_hangup.getCost();
                                        sf_peer_hangup.getDuration();
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778c91", sf_peer_hangup, AgoraVideoChatActivity.class);

                                        } else {
                                            //释放资源
                                            if (RtcEngineManager.getMediaDataObserverPlugin() != null)
                                                RtcEngineManager.getMediaDataObserverPlugin().removeAllBuffer();
                                            MediaPreProcessing.releasePoint();
                                            RtcEngineManager.clearMediaDataObserverPlugin();
                                        }
                                        if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c91", sf_peer_hangup, ModelMatchVideoChatActivity.class);

                                        } else {
                                            //释放资源
                                            if (RtcEngineManager.getMediaDataObserverPlugin() != null)
                                                RtcEngineManager.getMediaDataObserverPlugin().removeAllBuffer();
                                            MediaPreProcessing.releasePoint();
                                            RtcEngineManager.clearMediaDataObserverPlugin();
                                        }
                                        if (mResDataListenerList.get("AgoraAudioChatActivity") != null) {
                                            mResDataListenerList.get("AgoraAudioChatActivity").ResWithData("a7778c91", sf_peer_hangup, AgoraAudioChatActivity.class);

                                        }
                                        RtcEngineManager.getRtcEngineManager().hungUp(sf_peer_hangup);

                                        break;
                                    }

                                    case "a7778c78": {
                                        // The fingerprint of a sent live gift goes to the video
                                        // screen, or else to the match video screen.
                                        LogUtil.d(TAG, "CRC_SEND_LIVE_GIFT_ACK");
                                        Gift.send_live_gift_ack send_live_gift_ack = Gift.send_live_gift_ack.parseFrom(inData);
                                        String fp = send_live_gift_ack.getFp();
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778c78", fp, AgoraVideoChatActivity.class);
                                        } else if (mResDataListenerList.get("MatchVideoActivity") != null) {
                                            mResDataListenerList.get("MatchVideoActivity").ResWithData("a7778c78", fp, MatchVideoActivity.class);

                                        }
                                        break;
                                    }

                                    case "a7778c76": {
                                        // A received live gift goes to the video screen, or else
                                        // to the match video screen.
                                        LogUtil.d(TAG, "CRC_RECEIVE_LIVE_GIFT");
                                        Gift.receive_live_gift receive_live_gift = Gift.receive_live_gift.parseFrom(inData);

                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778c76", receive_live_gift, AgoraVideoChatActivity.class);

                                        } else if (mResDataListenerList.get("MatchVideoActivity") != null) {
                                            mResDataListenerList.get("MatchVideoActivity").ResWithData("a7778c76", receive_live_gift, MatchVideoActivity.class);

                                        }
                                        break;
                                    }
                                    case "a7778c86": {
                                        // Matched peer: the uid and room id are saved as
                                        // uid_roomid in preferences, which the joined-room case
                                        // reads later. Example: uid 42 and room r7 store "42_r7".
                                        // Only the first registered of the model match screen,
                                        // match screen, match fragment and live fragment is told.
                                        LogUtil.d(TAG, "CRC_MATCHED_PEER");

                                        StrangerFinder.matched_peer matched_peer = StrangerFinder.matched_peer.parseFrom(inData);
                                        int uid = matched_peer.getUid();
                                        String roomid = matched_peer.getRoomId();
                                        Log.e("=====mm", "收到匹配回执" + matched_peer.getRoomType());
                                        SPCommonUtils.getInstance().setMatchInfo(uid + "_" + roomid);
                                        if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c86", matched_peer, ModelMatchVideoChatActivity.class);

                                        } else if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c86", matched_peer, MatchActivity.class);

                                        } else if (mResDataListenerList.get("MatchFragment") != null) {
                                            mResDataListenerList.get("MatchFragment").ResWithData("a7778c86", matched_peer, MatchFragment.class);
                                        } else if (mResDataListenerList.get("LiveMainFragment") != null) {
                                            mResDataListenerList.get("LiveMainFragment").ResWithData("a7778c86", matched_peer, LiveMainFragment.class);
                                        }

                                        break;
                                    }

                                    case "a7778ca2": {
                                        // The history list goes to the first registered of the
                                        // three history fragments.
                                        LogUtil.d(TAG, "CRC_MATCH_HISTORY_LIST_ACK");

                                        StrangerFinder.match_history_list_ack match_history_list_ack = StrangerFinder.match_history_list_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("HistoryAllFragment") != null) {
                                            LogUtil.d(TAG, "CRC_MATCH_HISTORY_LIST_ACK--HistoryAllFragment");

                                            mResDataListenerList.get("HistoryAllFragment").ResWithData("a7778ca2", match_history_list_ack, HistoryAllFragment.class);
                                        } else if (mResDataListenerList.get("HistoryMissFragment") != null) {

                                            LogUtil.d(TAG, "CRC_MATCH_HISTORY_LIST_ACK--HistoryMissFragment");

                                            mResDataListenerList.get("HistoryMissFragment").ResWithData("a7778ca2", match_history_list_ack, HistoryMissFragment.class);
                                        } else if (mResDataListenerList.get("MatchHistoryFragment") != null) {
                                            LogUtil.d(TAG, "CRC_MATCH_HISTORY_LIST_ACK--MatchHistoryFragment");

                                            mResDataListenerList.get("MatchHistoryFragment").ResWithData("a7778ca2", match_history_list_ack, MatchHistoryFragment.class);
                                        }

                                        break;
                                    }
                                    case "a7778ca4":
                                        // The flush result goes to the first registered history
                                        // fragment.
                                        LogUtil.d(TAG, "CRC_FLUSH_MATCH_HISTORY_ACK");
                                        if (mResDataListenerList.get("HistoryAllFragment") != null) {
                                            mResDataListenerList.get("HistoryAllFragment").ResNoData("a7778ca4", true, HistoryAllFragment.class);
                                        } else if (mResDataListenerList.get("HistoryMissFragment") != null) {

                                            mResDataListenerList.get("HistoryMissFragment").ResNoData("a7778ca4", true, HistoryMissFragment.class);
                                        } else if (mResDataListenerList.get("MatchHistoryFragment") != null) {
                                            mResDataListenerList.get("MatchHistoryFragment").ResNoData("a7778ca4", true, MatchHistoryFragment.class);
                                        }

                                        break;
                                    case "a7778c9e": {
                                        // A preference flag chooses the receiver: true sends the
                                        // diamond price to the main screen, false hands the whole
                                        // reply to RtcEngineManager.
                                        LogUtil.d(TAG, "CRC_GET_MODEL_PRICE_ACK");

                                        StrangerFinder.get_model_price_ack get_model_price_ack = StrangerFinder.get_model_price_ack.parseFrom(inData);
                                        double diamonds = get_model_price_ack.getDiamonds();
                                        if (SPCommonUtils.getInstance().getPriceFrom()) {
                                            if (mResDataListenerList.get("HaloMainActivity") != null) {
                                                mResDataListenerList.get("HaloMainActivity").ResWithData("a7778c9e", diamonds, HaloMainActivity.class);
                                            }
                                        } else {
                                            RtcEngineManager.getRtcEngineManager().QueryThePriceResult(get_model_price_ack);
                                        }
                                        break;
                                    }
                                    case "a7778c94": {
                                        // Incoming chat request: the match screen is told if
                                        // registered, and RtcEngineManager.acceptVideoChat runs in
                                        // every case with the parsed request.
                                        LogUtil.d(TAG, "CRC_SFAGORACHAT_REQINFO");
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResNoData("a7778c94", true, MatchActivity.class);
                                        } else {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity");
                                        }
                                        StrangerFinder.agora_chat_req_info agora_chat_req_info = StrangerFinder.agora_chat_req_info.parseFrom(inData);
                                        RtcEngineManager.getRtcEngineManager().acceptVideoChat(agora_chat_req_info);
                                        break;
                                    }
                                    case "a7778c98": {
                                        // Joined-room info goes to the call screen whenever it is
                                        // registered, but to the match screens only when
                                        // matched-peer info is stored in preferences.
                                        LogUtil.d(TAG, "CRC_SFJOINED_ROOM_INFO");
                                        StrangerFinder.joined_agora_room joined_agora_room = StrangerFinder.joined_agora_room.parseFrom(inData);
                                        String result = SPCommonUtils.getInstance().getMatchInfo();
                                        if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                            mResDataListenerList.get("AgoraCallActivity").ResWithData("a7778c98", joined_agora_room, AgoraCallActivity.class);
                                        }
                                        if (!TextUtils.isEmpty(result)) {
                                            if (mResDataListenerList.get("MatchActivity") != null) {
                                                mResDataListenerList.get("MatchActivity").ResWithData("a7778c98", joined_agora_room, MatchActivity.class);
                                            }
                                            if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                                mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c98", joined_agora_room, ModelMatchVideoChatActivity.class);
                                            }
                                        }
                                        RtcEngineManager.getRtcEngineManager().remoteJoinRoomSuccess(joined_agora_room);
                                        break;
                                    }
                                    case "a7778c93": {
                                        // Dial reply: a registered match screen takes precedence;
                                        // only when neither match screen is registered does
                                        // RtcEngineManager get the reply.
                                        LogUtil.d(TAG, "CRC_SFDIALAGORA_ACK");
                                        StrangerFinder.dial_agora_ack dial_agora_ack = StrangerFinder.dial_agora_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c93", dial_agora_ack, MatchActivity.class);
                                        } else if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c93", dial_agora_ack, ModelMatchVideoChatActivity.class);
                                        } else {
                                            RtcEngineManager.getRtcEngineManager().cRCCallVideo(dial_agora_ack);
                                        }
                                        break;
                                    }
                                    case "a7778c97": {
                                        // Reject reply goes to the call screen, or else to the
                                        // match screen.
                                        LogUtil.d(TAG, "CRC_SFREJECTAGORA_ACK");
                                        Log.e("====", "CRC_SFREJECTAGORA_ACK");
                                        StrangerFinder.reject_agora_ack reject_agora_ack = StrangerFinder.reject_agora_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                            mResDataListenerList.get("AgoraCallActivity").ResWithData("a7778c97", reject_agora_ack, AgoraCallActivity.class);
                                        } else if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c97", reject_agora_ack, MatchActivity.class);
                                        }
                                        break;
                                    }
                                    case "a7778c99": {
                                        // Rejected by peer: the calling flag is cleared and all
                                        // call notifications are removed before the first
                                        // registered screen is told.
                                        LogUtil.d(TAG, "CRC_SFAGORA_REJECTED_BYPEER");
                                        Log.e("===", "=====CRC_SFAGORA_REJECTED_BYPEER=======");
                                        StrangerFinder.agora_rejected_by_peer agora_rejected_by_peer = StrangerFinder.agora_rejected_by_peer.parseFrom(inData);
                                        RtcEngineManager.getRtcEngineManager().setHaveCalling(false);
                                        CallNotifyUtils.INSTANCE.clearAllNotification(MsgService.this);
                                        if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                            mResDataListenerList.get("AgoraCallActivity").ResWithData("a7778c99", agora_rejected_by_peer, AgoraCallActivity.class);

                                        } else if (mResDataListenerList.get("MatchActivity") != null) {
                                            mResDataListenerList.get("MatchActivity").ResWithData("a7778c99", agora_rejected_by_peer, MatchActivity.class);

                                        } else if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                            mResDataListenerList.get("ModelMatchVideoChatActivity").ResWithData("a7778c99", agora_rejected_by_peer, ModelMatchVideoChatActivity.class);

                                        }
                                        break;
                                    }

                                    case "a7778d13": {
                                        // Stores the success value of the set-country reply; no
                                        // screen is told.
                                        User.Set_country_res set_country_res = User.Set_country_res.parseFrom(inData);
                                        LogUtil.d(TAG, "CRC_RES_SET_COUNTRY success:" + set_country_res.getSuccess());
                                        SPUserKeyUtils.getInstance().setCountry(set_country_res.getSuccess());
                                        break;
                                    }

                                    case "a7778d01": {
                                        // The paid add-friend reply goes to the video chat screen,
                                        // or else to the model detail screen.
                                        LogUtil.d(TAG, "CRC_PAY_ADD_FRIEND_ACK");
                                        MsgContact.req_add_contact_pay_ack req_add_contact_pay_ack = MsgContact.req_add_contact_pay_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778d01", req_add_contact_pay_ack, AgoraVideoChatActivity.class);
                                        } else if (mResDataListenerList.get("ModelDetailActivity") != null) {
                                            mResDataListenerList.get("ModelDetailActivity").ResWithData("a7778d01", req_add_contact_pay_ack, ModelDetailActivity.class);

                                        }
                                        break;
                                    }

                                    case "a7778d03": {
                                        // Stores the country, gender and model-only criteria
                                        // prices in preferences without telling any screen.
                                        LogUtil.d(TAG, "CRC_GET_MATCH_CRITERIA_PRICE_ACK");

                                        StrangerFinder.get_match_criteria_price_ack get_match_criteria_price_ack = StrangerFinder.get_match_criteria_price_ack.parseFrom(inData);
                                        LogUtil.d(TAG, "CRC_GET_MATCH_CRITERIA_PRICE_ACK get_match_criteria_price_ack:" + get_match_criteria_price_ack);
                                        SPCommonUtils.getInstance().setChooseCountryPrice(get_match_criteria_price_ack.getCountry());
                                        SPCommonUtils.getInstance().setChooseGenderPrice(get_match_criteria_price_ack.getGender());
                                        SPCommonUtils.getInstance().setChooseModelPrice(get_match_criteria_price_ack.getOnlyMod());

                                        break;
                                    }

                                    case "a7778d05": {
                                        // VIP grade and expiry are stored first, then the plus
                                        // screen or else the billing screen is told.
                                        LogUtil.d(TAG, "CRC_RES_GET_VIP");

                                        User.Get_vip_res get_vip_res = User.Get_vip_res.parseFrom(inData);
                                        int grade = get_vip_res.getGrade();
                                        long expiredAt = get_vip_res.getExpiredAt();
                                        LogUtil.d(TAG, "CRC_RES_GET_VIP grade:" + grade + " expiredAt:" + expiredAt);
                                        SPUserUtils.getInstance().setPlusStep(grade);
                                        SPUserUtils.getInstance().setPlusTime(expiredAt);
                                        if (mResDataListenerList.get("PlusActivity") != null) {
                                            mResDataListenerList.get("PlusActivity").ResWithData("a7778d05", get_vip_res, PlusActivity.class);

                                        } else if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResWithData("a7778d05", get_vip_res, GoogleBillingActivity.class);

                                        }
                                        break;
                                    }

                                    case "a7778d07": {
                                        // The VIP order reply goes to the plus screen, or else to
                                        // the billing screen, without storing anything.
                                        LogUtil.d(TAG, "CRC_RES_CREAT_VIP_ORDER");

                                        User.Create_vip_order_res create_vip_order_res = User.Create_vip_order_res.parseFrom(inData);
                                        if (mResDataListenerList.get("PlusActivity") != null) {
                                            mResDataListenerList.get("PlusActivity").ResWithData("a7778d07", create_vip_order_res, PlusActivity.class);

                                        } else if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResWithData("a7778d07", create_vip_order_res, GoogleBillingActivity.class);

                                        }
                                        break;
                                    }

                                    case "a7778d15": {
                                        // Stores avatar frame, grade and expiry from the order
                                        // check before telling the plus or billing screen.
                                        LogUtil.d(TAG, "CRC_RES_CHECK_VIP_ORDER");

                                        User.Check_google_vip_order_res check_google_vip_order_res = User.Check_google_vip_order_res.parseFrom(inData);
                                        String plusCircle = check_google_vip_order_res.getAvatarFrame();
                                        int plusStep = check_google_vip_order_res.getGrade();
                                        long plusTime = check_google_vip_order_res.getExpiredAt();
                                        LogUtil.d(TAG, "CRC_RES_CHECK_VIP_ORDER plusCircle:" + plusCircle + " plusStep:" + plusStep + " plusTime:" + plusTime);
                                        SPUserUtils.getInstance().setPlusStep(plusStep);
                                        SPUserUtils.getInstance().setPlusTime(plusTime);
                                        SPUserUtils.getInstance().setPlusCircle(plusCircle);
                                        if (mResDataListenerList.get("PlusActivity") != null) {
                                            mResDataListenerList.get("PlusActivity").ResWithData("a7778d15", check_google_vip_order_res, PlusActivity.class);

                                        } else if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResWithData("a7778d15", check_google_vip_order_res, GoogleBillingActivity.class);

                                        }
                                        break;
                                    }

                                    case "a7778d17": {
                                        // The model list goes to the card host fragment only.
                                        LogUtil.d(TAG, "CRC_MOD_LIST");

                                        Modstage.mod_list mod_list = Modstage.mod_list.parseFrom(inData);
                                        if (mResDataListenerList.get("CardHostFragment") != null) {
                                            mResDataListenerList.get("CardHostFragment").ResWithData("a7778d17", mod_list, CardHostFragment.class);

                                        }
                                        break;
                                    }
                                    case "a7778d19": {
                                        // Model detail goes to the detail screen, or else to the
                                        // chat screen.
                                        LogUtil.d(TAG, "CRC_MOD_DETAIL");
                                        Modstage.mod_detail mod_detail = Modstage.mod_detail.parseFrom(inData);
                                        if (mResDataListenerList.get("ModelDetailActivity") != null) {
                                            mResDataListenerList.get("ModelDetailActivity").ResWithData("a7778d19", mod_detail, ModelDetailActivity.class);
                                        } else if (mResDataListenerList.get("ChatActivity") != null) {
                                            mResDataListenerList.get("ChatActivity").ResWithData("a7778d19", mod_detail, ChatActivity.class);
                                        }
                                        break;
                                    }
                                    case "a7778d1b": {
                                        // The online model list goes to the card host fragment
                                        // under its own key.
                                        LogUtil.d(TAG, "CRC_ONLINE_MOD_DETAIL");
                                        Modstage.online_mod_list online_mod_list = Modstage.online_mod_list.parseFrom(inData);
                                        Log.e("==========", "CRC_ONLINE_MOD_DETAIL");
                                        if (mResDataListenerList.get("CardHostFragment") != null) {
                                            mResDataListenerList.get("CardHostFragment").ResWithData("a7778d1b", online_mod_list, CardHostFragment.class);

                                        }

                                        break;
                                    }


                                    case "a8000002":
                                        /**发送消息后服务器返回的ACK*/
                                        LogUtil.d(TAG, "CRC_SEND_MSG_TEMP_ACK::receive response crc ack msg");
                                        try {
                                            Message.Msg_ack msgAck = Message.Msg_ack.parseFrom(inData);
                                            String ack = msgAck.getAckToMsgFp();
                                            int msgType = msgAck.getMsgType();
                                            LogUtil.d(TAG, "CRC_ACK_MSG::ack =" + ack + " and msg type is: " + msgType);
                                            if (msgType == 1) {
                                                TempMessageLoopThread.getInstance().removeReceivedHz(ack, 1);
                                            } else {
                                                LogUtil.d(TAG, "CRC_ACK_MSG::unknow ACK type");
                                            }
                                            if (mResDataListenerList.get("ChatActivity") != null) {
                                                mResDataListenerList.get("ChatActivity").ResNoData("a8000002", true, ChatActivity.class);
                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case "a8000008":
                                        // The read acknowledgement needs no further handling.
                                        LogUtil.d(TAG, "CRC_READ_MSG_TEMP_ACK::send read msg ack");
                                        break;

                                    case "a8000006": {
                                        // Online users go to the online fragment.
                                        LogUtil.d(TAG, "CRC_GET_ONLINE_USER_ACK::success");
                                        UsersMid.ResOnlineUsers resOnlineUsers = UsersMid.ResOnlineUsers.parseFrom(inData);
                                        if (mResDataListenerList.get("OnlineFragment") != null) {
                                            mResDataListenerList.get("OnlineFragment").ResWithData("a8000006", resOnlineUsers, OnlineFragment.class);
                                        }
                                        break;
                                    }
                                    case "a800000e": {
                                        // User core: the switches are stored and handed to
                                        // NettyMsgUtils only when the reply's uid equals the
                                        // logged-in uid. The contact screen gets the reply either
                                        // way.
                                        LogUtil.d(TAG, "CRC_GET_USER_CORE_ACK::success");
                                        UsersMid.ResUserCore resUserCore = UsersMid.ResUserCore.parseFrom(inData);
                                        UsersMid.userCore userCore = resUserCore.getUc();
                                        if (SPUserUtils.getInstance().getUid() == userCore.getUid()) {
                                            long setting = userCore.getSwitches();
                                            SPUserUtils.getInstance().setSetting(setting);
                                            NettyMsgUtils.getInstance(new Gson()).setSwitch(setting);
                                        }
                                        if (mResDataListenerList.get("ContactInfoActivity") != null) {
                                            LogUtil.d(TAG, "CRC_GET_USER_CORE_ACK::in Listener");
                                            mResDataListenerList.get("ContactInfoActivity").ResWithData("a800000e", resUserCore, ContactInfoActivity.class);
                                        }

                                        break;
                                    }
                                    case "a7778c11": {
                                        // The free-message count goes to the chat screen.
                                        LogUtil.d(TAG, "CRC_MAG_REST_FREE_ACK::success");
                                        Message.msg_rest_free_ack msg_rest_free_ack = Message.msg_rest_free_ack.parseFrom(inData);
                                        int moneyCount = msg_rest_free_ack.getNum();
                                        if (mResDataListenerList.get("ChatActivity") != null) {
                                            mResDataListenerList.get("ChatActivity").ResWithData("a7778c11", moneyCount, ChatActivity.class);
                                        }
                                        break;
                                    }

                                    case "a7778c56": {
                                        // Only the first product of a non-empty list is used: its
                                        // discount, coins, presents and price go to preferences.
                                        Charge.get_off_products_ack get_off_products_ack = Charge.get_off_products_ack.parseFrom(inData);
                                        LogUtil.d(TAG, "CRC_GET_OFF_PRODUCTS_ACK::success:" + get_off_products_ack);
                                        if (get_off_products_ack != null && get_off_products_ack.getListList().size() > 0) {
                                            Charge.product product = get_off_products_ack.getList(0);
                                            LogUtil.d(TAG, "CRC_GET_OFF_PRODUCTS_ACK::success off:" + product.getOff() + " coin:" + product.getCoins() + " price:" + product.getPrice() + " presents:" + product.getPresents());
                                            SPCommonUtils.getInstance().setDiscount(String.valueOf(product.getOff()));
                                            SPCommonUtils.getInstance().setRechargeCoin(product.getCoins());
                                            SPCommonUtils.getInstance().setPresents(product.getPresents());
                                            SPCommonUtils.getInstance().setRechargePrice(product.getPrice());
                                        }
                                        break;
                                    }
                                    case "a8000015": {
                                        // The support-user reply goes to the settings screen, or
                                        // else to the billing screen.
                                        LogUtil.d(TAG, "CRC_GET_SUPPORT_USER_ACK::success");
                                        UsersMid.ResSupportUser resSupportUser = UsersMid.ResSupportUser.parseFrom(inData);
                                        if (mResDataListenerList.get("MeSettingActivity") != null) {
                                            mResDataListenerList.get("MeSettingActivity").ResWithData("a8000015", resSupportUser, MeSettingActivity.class);
                                        } else if (mResDataListenerList.get("GoogleBillingActivity") != null) {
                                            mResDataListenerList.get("GoogleBillingActivity").ResWithData("a8000015", resSupportUser, GoogleBillingActivity.class);
                                        }
                                        break;
                                    }
                                    case "a8000017": {
                                        // Online state goes to the chat and contact screens
                                        // independently.
                                        LogUtil.d(TAG, "CRC_GET_USER_ONLINE_STATE_ACK::success");
                                        UsersMid.ResUserOnlineState resUserOnlineState = UsersMid.ResUserOnlineState.parseFrom(inData);
                                        if (mResDataListenerList.get("ChatActivity") != null) {
                                            LogUtil.d(TAG, "CRC_GET_USER_ONLINE_STATE_ACK::1");
                                            mResDataListenerList.get("ChatActivity").ResWithData("a8000017", resUserOnlineState, ChatActivity.class);
                                        }
                                        if (mResDataListenerList.get("ContactInfoActivity") != null) {
                                            LogUtil.d(TAG, "CRC_GET_USER_ONLINE_STATE_ACK::2");
                                            mResDataListenerList.get("ContactInfoActivity").ResWithData("a8000017", resUserOnlineState, ContactInfoActivity.class);
                                        }
                                        break;
                                    }
                                    case "a8000019":
                                        // Sent as ResNoData to the match video screen only.
                                        if (mResDataListenerList.get("MatchVideoActivity") != null) {
                                            mResDataListenerList.get("MatchVideoActivity").ResNoData("a8000019", true, MatchVideoActivity.class);
                                        }
                                        break;
                                    case "a8000025": {
                                        // Cover added: the first registered of four screens gets
                                        // the reply.
                                        LogUtil.d(TAG, "CRC_ADD_COVER_ACK::success");
                                        UsersMid.AddCoverRes addCoverRes = UsersMid.AddCoverRes.parseFrom(inData);
                                        if (mResDataListenerList.get("BeautyVideoShowActivity") != null) {
                                            mResDataListenerList.get("BeautyVideoShowActivity").ResWithData("a8000025", addCoverRes, BeautyVideoShowActivity.class);
                                        } else if (mResDataListenerList.get("EditInfoActivity") != null) {
                                            mResDataListenerList.get("EditInfoActivity").ResWithData("a8000025", addCoverRes, EditInfoActivity.class);
                                        } else if (mResDataListenerList.get("FirstAddCoverActivity") != null) {
                                            mResDataListenerList.get("FirstAddCoverActivity").ResWithData("a8000025", addCoverRes, FirstAddCoverActivity.class);
                                        } else if (mResDataListenerList.get("LivePhotoActivity") != null) {
                                            mResDataListenerList.get("LivePhotoActivity").ResWithData("a8000025", addCoverRes, LivePhotoActivity.class);
                                        }
                                        break;
                                    }
                                    case "a8000021":
                                        // Cover deleted: the first registered of two screens gets
                                        // the value true.
                                        LogUtil.d(TAG, "CRC_DEL_COVER_ACK::success");
                                        if (mResDataListenerList.get("BeautyVideoShowActivity") != null) {
                                            mResDataListenerList.get("BeautyVideoShowActivity").ResWithData("a8000021", true, BeautyVideoShowActivity.class);
                                        } else if (mResDataListenerList.get("EditInfoActivity") != null) {
                                            mResDataListenerList.get("EditInfoActivity").ResWithData("a8000021", true, EditInfoActivity.class);
                                        }
                                        break;
                                    case "a8000023": {
                                        // Routing depends on whose covers these are:
                                        // ServerMessageUtils holds the uid of the last cover
                                        // request. Own covers go to the live-photo or edit-info
                                        // screen, others' to the contact, model detail or chat
                                        // screen; the first match breaks out of the case. If none
                                        // of those matched, the me fragment and the history and
                                        // live fragments are each told independently.
                                        UsersMid.GetCoverRes getCoverRes = UsersMid.GetCoverRes.parseFrom(inData);
                                        int myUId = SPUserUtils.getInstance().getUid();
                                        int coverId = ServerMessageUtils.getGetCoverId();
                                        LogUtil.d(TAG, "CRC_GET_COVER_ACK::success myUid:" + myUId + " coverId:" + coverId);
                                        if (mResDataListenerList.get("LivePhotoActivity") != null && myUId == coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::1");
                                            mResDataListenerList.get("LivePhotoActivity").ResWithData("a8000023", getCoverRes, LivePhotoActivity.class);
                                            break;
                                        }
                                        if (mResDataListenerList.get("EditInfoActivity") != null && myUId == coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::2");
                                            mResDataListenerList.get("EditInfoActivity").ResWithData("a8000023", getCoverRes, EditInfoActivity.class);
                                            break;
                                        }
                                        if (mResDataListenerList.get("ContactInfoActivity") != null && myUId != coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::3");
                                            mResDataListenerList.get("ContactInfoActivity").ResWithData("a8000023", getCoverRes, ContactInfoActivity.class);
                                            break;
                                        }
                                        if (mResDataListenerList.get("ModelDetailActivity") != null && myUId != coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::6");
                                            mResDataListenerList.get("ModelDetailActivity").ResWithData("a8000023", getCoverRes, ModelDetailActivity.class);
                                            break;
                                        }
                                        if (mResDataListenerList.get("ChatActivity") != null && myUId != coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::7");
                                            mResDataListenerList.get("ChatActivity").ResWithData("a8000023", getCoverRes, ChatActivity.class);
                                            break;
                                        }
                                        if (mResDataListenerList.get("MeFragment") != null && myUId == coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::1");
                                            mResDataListenerList.get("MeFragment").ResWithData("a8000023", getCoverRes, MeFragment.class);
                                        }
                                        if (mResDataListenerList.get("HistoryAllFragment") != null && myUId != coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::8");
                                            mResDataListenerList.get("HistoryAllFragment").ResWithData("a8000023", getCoverRes, HistoryAllFragment.class);
                                        }
                                        if (mResDataListenerList.get("HistoryMissFragment") != null && myUId != coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::9");
                                            mResDataListenerList.get("HistoryMissFragment").ResWithData("a8000023", getCoverRes, HistoryMissFragment.class);
                                        }
                                        if (mResDataListenerList.get("MatchHistoryFragment") != null && myUId != coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::9");
                                            mResDataListenerList.get("MatchHistoryFragment").ResWithData("a8000023", getCoverRes, MatchHistoryFragment.class);
                                        }
                                        if (mResDataListenerList.get("LiveMainFragment") != null && myUId != coverId) {
                                            LogUtil.d(TAG, "CRC_GET_COVER_ACK::10");
                                            mResDataListenerList.get("LiveMainFragment").ResWithData("a8000023", getCoverRes, LiveMainFragment.class);
                                        }
                                        break;
                                    }
                                    case "a8000027": {
                                        // The reply goes to the online fragment under its own key.
                                        LogUtil.d(TAG, "CRC_GET_FAKE_ONLINE_USER_ACK::success");
                                        UsersMid.ResFakeOnlineUser resFakeOnlineUser = UsersMid.ResFakeOnlineUser.parseFrom(inData);
                                        if (mResDataListenerList.get("OnlineFragment") != null) {
                                            mResDataListenerList.get("OnlineFragment").ResWithData("a8000027", resFakeOnlineUser, OnlineFragment.class);
                                        }
                                        break;
                                    }

                                    case "a7778d22": {
                                        // First-charge info goes to the main screen only.
                                        LogUtil.d(TAG, "CRC_GET_FIRST_CHARGE_INFO_ACK::success");
                                        Charge.get_first_charge_info_ack get_first_charge_info_acks = Charge.get_first_charge_info_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("HaloMainActivity") != null) {
                                            mResDataListenerList.get("HaloMainActivity").ResWithData("a7778d22", get_first_charge_info_acks, HaloMainActivity.class);
                                        }
                                        break;
                                    }

                                    case "9800002d": {
                                        //查询注册状态，未注册时保存下发的登录信息
                                        Login.tume_query_reg_ack tume_query_reg_ack = Login.tume_query_reg_ack.parseFrom(inData);
                                        boolean isReg = tume_query_reg_ack.getReg();
                                        if (!isReg && tume_query_reg_ack.hasAck()) {
                                            SPCommonUtils.getInstance().setIsAutoLogin(false);
                                            SPCommonUtils.getInstance().putSettingInit(false);
                                            Login.tume_start_login_ack ack = tume_query_reg_ack.getAck();
                                            SPUserUtils.getInstance().setServerUUID(ack.getUuid());
                                            LogUtil.d(TAG, "CRC_QUERY_REG_ACK age:" + ack.getBirthday() + " gender:" + ack.getGender() + " name:" + ack.getNickname() + " avatar:" + ack.getAvatar());
                                            SPUserUtils.getInstance().setPlusStep(ack.getVipGrade());
                                            SPUserUtils.getInstance().setPlusCircle(ack.getAvatarFrame());
                                            SPUserUtils.getInstance().putUid(String.valueOf(ack.getUid()));
                                            SPUserUtils.getInstance().putNickName(ack.getNickname());
                                            SPUserUtils.getInstance().putAccountNumber(String.valueOf(ack.getBatId()));//下发
                                            SPUserUtils.getInstance().setContactCountryNum(ack.getCountry());
                                            SPUserUtils.getInstance().putAvatar(ack.getAvatar());//下发
                                            SPUserUtils.getInstance().putUserType(ack.getUserType());
                                            SPCommonUtils.getInstance().putIsKF(ack.getUserType());
                                            SPUserUtils.getInstance().putLanguage(Utils.getInstance().formartLanguage(ack.getLanguage()));
                                            SPUserUtils.getInstance().setFileToken(ack.getFeedsToken(), SPUserUtils.getInstance().getServerUUID());
                                            Iapplication.getInstance().initAliOSSClient(MsgService.this, ack.getFeedsToken(), String.valueOf(SPUserUtils.getInstance().getUid()), "CRC_REQ_TUME_START_ACK");
                                            SPUserUtils.getInstance().setCoin(ack.getDiamonds());
                                            SPUserUtils.getInstance().setGender(ack.getGender());
                                            SPUserUtils.getInstance().setBean(ack.getBeans());

                                            SPCommonUtils.getInstance().setIsShowShakeTip(ack.getLiveNotify());
                                            SPUserUtils.getInstance().setAge(ack.getBirthday());//下发
                                            TcpRequestHelper.getInstance().getUserCore(ack.getUid());
                                            TcpRequestHelper.getInstance().getOnOffProducts(1);
                                            SPUserUtils.getInstance().setHasCover(ack.getHasCover());
                                            SPUserUtils.getInstance().setMissNum(ack.getMissedAgora());
                                        }
                                        LogUtil.d(TAG, "CRC_QUERY_REG_ACK::success isReg:" + isReg);
                                        if (mResDataListenerList.get("HaloLoginActivity") != null) {
                                            mResDataListenerList.get("HaloLoginActivity").ResWithData("9800002d", tume_query_reg_ack, "HaloLoginActivity");
                                        }
                                        break;
                                    }

                                    case "a8000031": {
                                        // The generated invite URL reply goes to the main screen.
                                        LogUtil.d(TAG, "CRC_INVITE_GEN_URL_ACK");
                                        Invite.Invite_gen_url_ack invite_gen_url_ack = Invite.Invite_gen_url_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("HaloMainActivity") != null) {
                                            mResDataListenerList.get("HaloMainActivity").ResWithData("a8000031", invite_gen_url_ack, "HaloMainActivity");
                                        }
                                        break;
                                    }

                                    case "a8000033": {
                                        // Invite overview and record replies go to screens
                                        // registered under literal names that are not imported
                                        // here.
                                        LogUtil.d(TAG, "CRC_INVITE_OVERVIEW_ACK");
                                        Invite.Invite_overview_ack invite_overview_ack = Invite.Invite_overview_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("InviteRecordActivity") != null) {
                                            mResDataListenerList.get("InviteRecordActivity").ResWithData("a8000033", invite_overview_ack, "InviteRecordActivity");
                                        }
                                        break;
                                    }

                                    case "a8000035": {
                                        LogUtil.d(TAG, "CRC_INVITE_RECORD_ACK");
                                        Invite.Invite_record_ack invite_record_ack = Invite.Invite_record_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("InviteListActivity") != null) {
                                            mResDataListenerList.get("InviteListActivity").ResWithData("a8000035", invite_record_ack, "InviteListActivity");
                                        }
                                        break;
                                    }

                                    case "a800003b": {
                                        // Messages sent, received and diffed during a call all go
                                        // only to the video chat screen, each under its own key.
                                        LogUtil.d(TAG, "CRC_SEND_AGORA_MSG_ACK::success");
                                        MessageAgora.MsgRecordAgoraAck msgRecordAgoraAck = MessageAgora.MsgRecordAgoraAck.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            LogUtil.d(TAG, "CRC_SEND_AGORA_MSG_ACK");
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a800003b", msgRecordAgoraAck, AgoraVideoChatActivity.class);
                                        }
                                        break;
                                    }
                                    case "a800003c": {
                                        LogUtil.d(TAG, "CRC_RCV_MSG_AGORA::success");
                                        MessageAgora.RcvMsgRecordAgora rcvMsgRecordAgora = MessageAgora.RcvMsgRecordAgora.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            LogUtil.d(TAG, "CRC_RCV_MSG_AGORA");
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a800003c", rcvMsgRecordAgora, AgoraVideoChatActivity.class);
                                        }
                                        break;
                                    }
                                    case "a800003e": {
                                        LogUtil.d(TAG, "CRC_GET_AGORA_MSG_DIFF_ACK::success");
                                        MessageAgora.GetDiffMsgRecordAgoraAck getDiffMsgRecordAgoraAck = MessageAgora.GetDiffMsgRecordAgoraAck.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            LogUtil.d(TAG, "CRC_GET_AGORA_MSG_DIFF_ACK");
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a800003e", getDiffMsgRecordAgoraAck, AgoraVideoChatActivity.class);
                                        }
                                        break;
                                    }
                                    case "a8000037":
                                        LogUtil.d(TAG, "CRC_APPLY_BE_MODEL_ACK::success");
                                        // The apply screen receives null data as its success
                                        // signal.
                                        if (mResDataListenerList.get("ApplyModelActivity") != null) {
                                            LogUtil.d(TAG, "CRC_APPLY_BE_MODEL_ACK");
                                            mResDataListenerList.get("ApplyModelActivity").ResWithData("a8000037", null, ApplyModelActivity.class);
                                        }
                                        break;
                                    case "a8000039": {
                                        LogUtil.d(TAG, "CRC_GET_MODEL_APPLY_ACK::success");
                                        Modstage.ModelApply modelApply = Modstage.ModelApply.parseFrom(inData);
                                        if (mResDataListenerList.get("ApplyModelActivity") != null) {
                                            LogUtil.d(TAG, "CRC_GET_MODEL_APPLY_ACK");
                                            mResDataListenerList.get("ApplyModelActivity").ResWithData("a8000039", modelApply, ApplyModelActivity.class);
                                        }
                                        break;
                                    }

                                    case "98888c1e": {
                                        // Third-party login: the auto-login and settings-init
                                        // flags are cleared, then profile, balance and token are
                                        // stored much as in the registration case, the push token
                                        // is sent, and user core and products are requested. The
                                        // login screen gets the new-user flag as the success value
                                        // of ResNoData.
                                        LogUtil.d(TAG, "CRC_RES_THIRD_LOGIN");
                                        SPCommonUtils.getInstance().setIsAutoLogin(false);
                                        SPCommonUtils.getInstance().putSettingInit(false);
                                        User.third_login_ack third_login_ack = User.third_login_ack.parseFrom(inData);
                                        LogUtil.d(TAG, "CRC_RES_THIRD_LOGIN uuid:" + third_login_ack.getUuid());

                                        SPUserUtils.getInstance().setServerUUID(third_login_ack.getUuid());
                                        int plusStep = third_login_ack.getVipGrade();
                                        SPUserUtils.getInstance().setPlusStep(plusStep);
                                        SPUserUtils.getInstance().setPlusCircle(third_login_ack.getAvatarFrame());
                                        SPUserUtils.getInstance().putUid(String.valueOf(third_login_ack.getUid()));
                                        SPUserUtils.getInstance().putNickName(third_login_ack.getNickname());
                                        SPUserUtils.getInstance().putAccountNumber(String.valueOf(third_login_ack.getBatId()));//下发
                                        SPUserUtils.getInstance().putAvatar(third_login_ack.getAvatar());//下发
                                        SPUserUtils.getInstance().putUserType(third_login_ack.getUserType());
                                        SPCommonUtils.getInstance().putIsKF(third_login_ack.getUserType());
                                        String language = third_login_ack.getLanguage();
                                        language = Utils.getInstance().formartLanguage(language);
                                        SPUserUtils.getInstance().putLanguage(language);
                                        String feedsToken = third_login_ack.getFeedsToken();
                                        SPUserUtils.getInstance().setFileToken(feedsToken, SPUserUtils.getInstance().getServerUUID());
                                        Iapplication.getInstance().initAliOSSClient(MsgService.this, feedsToken, String.valueOf(SPUserUtils.getInstance().getUid()), "CRC_RES_THIRD_LOGIN");

                                        SPUserUtils.getInstance().setCoin(third_login_ack.getDiamonds());
                                        SPUserUtils.getInstance().setGender(third_login_ack.getGender());
                                        SPUserUtils.getInstance().setBean(third_login_ack.getBeans());
                                        SPUserUtils.getInstance().setBestNum(third_login_ack.getIsBestNum());
                                        SPCommonUtils.getInstance().setIsShowShakeTip(third_login_ack.getLiveNotify());
                                        SPUserUtils.getInstance().setAge(third_login_ack.getBirthday());//下发
                                        SPUserUtils.getInstance().setContactCountryNum(third_login_ack.getCountry());

                                        TcpRequestHelper.getInstance().pushToken();
                                        TcpRequestHelper.getInstance().getUserCore(third_login_ack.getUid());
                                        TcpRequestHelper.getInstance().getOnOffProducts(1);
                                        if (mResDataListenerList.get("HaloLoginActivity") != null) {
                                            mResDataListenerList.get("HaloLoginActivity").ResNoData("98888c1e", third_login_ack.getNewUser(), HaloLoginActivity.class);
                                        }

                                        break;
                                    }
                                    /**
                                     * 支付模块
                                     * */
                                    case "a7778c52":
                                        // Payment replies from here on each go to screens
                                        // registered under literal names; replies without a parsed
                                        // body send ResNoData with true.
                                        LogUtil.d(TAG, "CRC_CREATE_WITHDRAW_PSWD_ACK");
                                        if (mResDataListenerList.get("PayPasswordActivity") != null) {
                                            mResDataListenerList.get("PayPasswordActivity").ResNoData("a7778c52", true, "PayPasswordActivity");
                                        }
                                        break;
                                    case "a7778c5a":
                                        LogUtil.d(TAG, "CRC_DEL_WITHDRAW_ACCOUNT_ACK");
                                        if (mResDataListenerList.get("ChooseAccountActivity") != null) {
                                            mResDataListenerList.get("ChooseAccountActivity").ResNoData("a7778c5a", true, "ChooseAccountActivity");
                                        }
                                        break;
                                    case "a7778c58": {
                                        LogUtil.d(TAG, "CRC_ADD_WITHDRAW_ACCOUNT_ACK");
                                        Game.add_withdraw_account_ack add_withdraw_account_ack = Game.add_withdraw_account_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("AddPayAccountActivity") != null) {
                                            mResDataListenerList.get("AddPayAccountActivity").ResWithData("a7778c58", add_withdraw_account_ack, "AddPayAccountActivity");
                                        }
                                        break;
                                    }
                                    case "a7778c5c":
                                        LogUtil.d(TAG, "CRC_SET_DEFALT_WITHDRAW_ACCOUNT_ACK");
                                        if (mResDataListenerList.get("ChooseAccountActivity") != null) {
                                            mResDataListenerList.get("ChooseAccountActivity").ResNoData("a7778c5c", true, "ChooseAccountActivity");
                                        } else if (mResDataListenerList.get("AddPayAccountActivity") != null) {
                                            mResDataListenerList.get("AddPayAccountActivity").ResNoData("a7778c5c", true, "AddPayAccountActivity");
                                        }
                                        break;
                                    case "a7778c50": {
                                        LogUtil.d(TAG, "CRC_WITHDRAW_BEANS_ACK");
                                        Game.withdraw_beans_ack withdraw_beans_ack = Game.withdraw_beans_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("WithdrawActivity") != null) {
                                            mResDataListenerList.get("WithdrawActivity").ResWithData("a7778c50", withdraw_beans_ack, "WithdrawActivity");
                                        }
                                        break;
                                    }
                                    case "a7778c5e": {
                                        LogUtil.d(TAG, "CRC_GET_WITHDRAW_ACCOUNT_LIST_ACK");
                                        Game.get_withdraw_account_list_ack withdraw_account_list_ack = Game.get_withdraw_account_list_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("ChooseAccountActivity") != null) {
                                            mResDataListenerList.get("ChooseAccountActivity").ResWithData("a7778c5e", withdraw_account_list_ack, "ChooseAccountActivity");
                                        } else if (mResDataListenerList.get("WithdrawActivity") != null) {
                                            mResDataListenerList.get("WithdrawActivity").ResWithData("a7778c5e", withdraw_account_list_ack, "WithdrawActivity");
                                        }
                                        break;
                                    }

                                    case "a7778c68": {
                                        LogUtil.d(TAG, "CRC_GET_WITHDRAW_RATE_ACK");
                                        Game.get_withdraw_rate_ack get_withdraw_rate_ack = Game.get_withdraw_rate_ack.parseFrom(inData);
                                        if (mResDataListenerList.get("WithdrawActivity") != null) {
                                            mResDataListenerList.get("WithdrawActivity").ResWithData("a7778c68", get_withdraw_rate_ack, "WithdrawActivity");
                                        }
                                        break;
                                    }

                                    case "a7778c64":
                                        LogUtil.d(TAG, "CRC_CHANGE_WITHDRAW_PSWD_ACK");
                                        if (mResDataListenerList.get("PayPasswordActivity") != null) {
                                            mResDataListenerList.get("PayPasswordActivity").ResNoData("a7778c64", true, "PayPasswordActivity");
                                        }
                                        break;

                                    case "a7778c62":
                                        LogUtil.d(TAG, "CRC_VERIFY_WITHDRAW_PSWD_ACK");
                                        if (mResDataListenerList.get("PayPasswordActivity") != null) {
                                            mResDataListenerList.get("PayPasswordActivity").ResNoData("a7778c62", true, "PayPasswordActivity");
                                        }
                                        break;

                                    case "a7778c6c": {
                                        // Only the list of rate entries is passed on, not the
                                        // whole reply.
                                        LogUtil.d(TAG, "CRC_GET_BENAS_TO_DIAMOND_RATE_ACK");
                                        Game.get_beans_to_diamond_rate_ack get_beans_to_diamond_rate_ack = Game.get_beans_to_diamond_rate_ack.parseFrom(inData);
                                        List<Game.beans2Diamond> beans2DiamondList = get_beans_to_diamond_rate_ack.getB2DList();
                                        if (mResDataListenerList.get("ExchangeBeanActivity") != null) {
                                            mResDataListenerList.get("ExchangeBeanActivity").ResWithData("a7778c6c", beans2DiamondList, "ExchangeBeanActivity");
                                        }
                                        break;
                                    }

                                    case "a7778c6a":
                                        LogUtil.d(TAG, "CRC_BENAS_TO_DIAMOND_ACK");
                                        if (mResDataListenerList.get("ExchangeBeanActivity") != null) {
                                            mResDataListenerList.get("ExchangeBeanActivity").ResNoData("a7778c6a", true, "ExchangeBeanActivity");
                                        }
                                        break;
                                    case "a8000040": {
                                        // The hot tab and all tab replies share a message type but
                                        // go to different screens: the card host fragment and the
                                        // online fragment.
                                        LogUtil.d(TAG, "CRC_GET_HOT_TAB_ACK");
                                        Modstage.mod_list_with_redirect mod_list_with_redirect = Modstage.mod_list_with_redirect.parseFrom(inData);
                                        if (mResDataListenerList.get("CardHostFragment") != null) {
                                            mResDataListenerList.get("CardHostFragment").ResWithData("a8000040", mod_list_with_redirect, CardHostFragment.class);
                                        }
                                        break;
                                    }
                                    case "a8000042": {
                                        LogUtil.d(TAG, "CRC_GET_ALL_TAB_ACK");
                                        Modstage.mod_list_with_redirect all_tab_redirect = Modstage.mod_list_with_redirect.parseFrom(inData);
                                        if (mResDataListenerList.get("OnlineFragment") != null) {
                                            mResDataListenerList.get("OnlineFragment").ResWithData("a8000042", all_tab_redirect, OnlineFragment.class);
                                        }
                                        break;
                                    }
                                    case "a8000049":
                                        // The start-work result goes to the match fragment only.
                                        LogUtil.d(TAG, "CRC_MODEL_START_WORK_ACK::success");
                                        if (mResDataListenerList.get("MatchFragment") != null) {
                                            LogUtil.d(TAG, "CRC_MODEL_START_WORK_ACK");
                                            mResDataListenerList.get("MatchFragment").ResNoData("a8000049", true, MatchFragment.class);
                                        }
                                        break;

                                    case "a7778da1": {
                                        // Room start goes to the video chat screen only.
                                        LogUtil.d(TAG, "CRC_SFROOM_START::success");
                                        StrangerFinder.roomStart roomStart = StrangerFinder.roomStart.parseFrom(inData);
                                        if (mResDataListenerList.get("AgoraVideoChatActivity") != null) {
                                            LogUtil.d(TAG, "CRC_SFROOM_START");
                                            mResDataListenerList.get("AgoraVideoChatActivity").ResWithData("a7778da1", roomStart, AgoraVideoChatActivity.class);
                                        }
                                        break;
                                    }
                                    case "a800002f":
                                        // The block result goes to the live fragment only.
                                        LogUtil.d(TAG, "CRC_BLACK_USER_FOR_BOARD_ACK::success");
                                        if (mResDataListenerList.get("LiveMainFragment") != null) {
                                            mResDataListenerList.get("LiveMainFragment").ResNoData("a800002f", true, LiveMainFragment.class);
                                        }
                                        break;

                                    //*****************************STATUS***********************//
                                    case "400500ab":
                                        // Inner-level error: unlike the outer error, the payload
                                        // is parsed here from inData. The code chooses the
                                        // handling, and correspondCrcId, the id of the failed
                                        // request, narrows it for some codes. Most paths end in
                                        // showToast, which sends Error to every registered screen.
                                        try {
                                            Base.Error error = Base.Error.parseFrom(inData);
                                            int internalCode = error.getCode();
                                            String desc = error.getDesc();
                                            int correspondCrcId = error.getCorrespondCrcId();
                                            long correspondMsgId = error.getCorrespondMsgId();

                                            LogUtil.d(TAG, "channelRead::CRC_ERR in-->" + internalCode + " and desc=" + desc + " and correspondCrcId=" + correspondCrcId + " correspondMsgId=" + correspondMsgId);
                                            switch (internalCode) {

                                                // 201 depends on the failed request: one id removes
                                                // a pending entry from TempMessageLoopThread, one
                                                // opens the login screen with code 3, one sends the
                                                // error to the main screen, one clears both
                                                // preference stores before showing the error, and
                                                // any other id just shows it.
                                                case 201:
                                                    LogUtil.d(TAG, "StatusUserNotFind = 用户已注销 crcId:" + correspondCrcId);
                                                    if (-1502045616 == correspondCrcId) {
                                                        TempMessageLoopThread.getInstance().removeReceivedHz("temp", 16);
                                                    } else if (-2004802747 == correspondCrcId) {
                                                        SPCommonUtils.getInstance().putWhetherToGoOut(true);
                                                        SPCommonUtils.getInstance().putIsRegisted(true);
                                                        Intent intent = new Intent(MsgService.this, HaloLoginActivity.class);
                                                        intent.putExtra("code", 3);
                                                        AppManager.getAppManager().simpleStartActivity(MsgService.this, intent);
                                                    } else if (-1519941207 == correspondCrcId) {

                                                        if (mResDataListenerList.get("HaloMainActivity") != null) {
                                                            Objects.requireNonNull(mResDataListenerList.get("HaloMainActivity")).Error(201, desc, "HaloMainActivity");
                                                        }
                                                    } else if (-1735881701 == correspondCrcId) {

                                                        // Both stores are cleared before the flags below are
                                                        // written, so those flags survive the clear.
                                                        SPCommonUtils.getInstance().Clear();
                                                        SPUserUtils.getInstance().Clear();
                                                        SPCommonUtils.getInstance().setNeedAutoLogin(false, "StatusResetContent");

                                                        SPCommonUtils.getInstance().putWhetherToGoOut(true);

                                                        showToast(internalCode, desc);

                                                    } else {
                                                        showToast(internalCode, desc);
                                                    }
                                                    break;

                                                case 205:
                                                case 207:
                                                    showToast(internalCode, desc);
                                                    break;

                                                case 224:
                                                    // For one request id 224 is shown to every screen;
                                                    // otherwise only the first registered of the chat,
                                                    // match and call screens gets it.
                                                    if (correspondCrcId == -1485337454) {
                                                        showToast(internalCode, desc);
                                                    } else if (mResDataListenerList.get("ChatActivity") != null) {
                                                        mResDataListenerList.get("ChatActivity").Error(224, desc, "ChatActivity");
                                                    } else if (mResDataListenerList.get("MatchActivity") != null) {
                                                        mResDataListenerList.get("MatchActivity").Error(224, desc, "MatchActivity");
                                                    } else if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                                        mResDataListenerList.get("AgoraCallActivity").Error(224, desc, "AgoraCallActivity");
                                                    }
                                                    break;

                                                //重复登陆
                                                case 300:
                                                    LogUtil.d(TAG, "======================StatusOtherDevices====================== correspondCrcId:" + correspondCrcId);
                                                    // Closes all connections held by ServiceHandler and
                                                    // opens the account dialog screen.
                                                    accountOffline();
                                                    break;

                                                case 402:
                                                    // 402 has no break and runs on into 405, so both
                                                    // clear the handshake flag and request it again with
                                                    // the same tag.
                                                    LogUtil.d(TAG, "channelRead::CLIENT_KEY_INVALID AND REQUEST DC");
                                                    // 继续执行405的重新请求DC
                                                case 405:
                                                    LogUtil.d(TAG, "channelRead::OUTCODE-1 CRC ERR 405 AND REQUEST DC");
                                                    SPCommonUtils.getInstance().putIsDC(false);
                                                    TcpRequestHelper.getInstance().requestDC("MsgService_1_CRC_ERR_405");
                                                    break;

                                                //内部错误
                                                case 500:
                                                    LogUtil.d(TAG, "channelRead::OUTCODE-1 CRC ERR 500");
                                                    // At the high log level the main screen also gets
                                                    // the full error text before the usual broadcast
                                                    // below.
                                                    if (LogUtil.getLogLevel() == LogUtil.Level.Level_HIGH.ordinal()) {
                                                        try {
                                                            if (mResDataListenerList.get("HaloMainActivity") != null) {
                                                                LogUtil.d(TAG, "CRC_ERR::show error for ui");
                                                                mResDataListenerList.get("HaloMainActivity").Error(500
                                                                        , "channelRead::CRC_ERR in-->" + internalCode + " and desc=" + desc + " and correspondCrcId=" + correspondCrcId + " correspondMsgId=" + correspondMsgId, "HaloMainActivity");
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    showToast(internalCode, desc);
                                                    break;

                                                case 508:
                                                    // Opens the plus screen from the service context;
                                                    // nothing else is done for 508.
                                                    AppManager.getAppManager().simpleStartActivity(MsgService.this, new Intent(MsgService.this, PlusActivity.class));
                                                    break;

                                                case 430:
                                                    // 430 reaches a screen only for two request ids; the
                                                    // chat screen takes precedence over the contact
                                                    // screen.
                                                    LogUtil.d(TAG, "StatusNotFoundFriend_CN = 该用户不是你的好友");

                                                    if (-1519941114 == correspondCrcId || -1485337454 == correspondCrcId) {

                                                        if (mResDataListenerList.get("ChatActivity") != null) {
                                                            mResDataListenerList.get("ChatActivity").Error(430, desc, "ChatActivity");
                                                        } else if (mResDataListenerList.get("ContactInfoActivity") != null) {
                                                            mResDataListenerList.get("ContactInfoActivity").Error(430, desc, "ContactInfoActivity");

                                                        }
                                                    }

                                                    break;

                                                // 当前用户已被对方标记为拉黑
                                                case 431:
                                                    // 431 goes to the contact screen first, then the
                                                    // chat screen, and only for one request id; other
                                                    // ids are only logged.
                                                    LogUtil.d(TAG, "StatusBeSetBlack_CN = 已被对方拉黑");
                                                    if (-1519941114 == correspondCrcId) {
                                                        if (mResDataListenerList.get("ContactInfoActivity") != null) {
                                                            mResDataListenerList.get("ContactInfoActivity").Error(431, desc, "ContactInfoActivity");
                                                        } else if (mResDataListenerList.get("ChatActivity") != null) {
                                                            mResDataListenerList.get("ChatActivity").Error(431, desc, "ChatActivity");
                                                        }
                                                    } else {
                                                        LogUtil.d(TAG, "StatusBeSetBlack_CN correspondCrcId:" + correspondCrcId);
                                                    }
                                                    break;

                                                // 800 to 807 go to each registered match and call
                                                // screen and then to every screen through showToast,
                                                // so those screens receive Error twice.
                                                case 800:
                                                case 801:
                                                case 802:
                                                case 803:
                                                case 804:
                                                case 805:
                                                case 806:
                                                case 807:
                                                    if (mResDataListenerList.get("MatchActivity") != null) {
                                                        mResDataListenerList.get("MatchActivity").Error(internalCode, desc, "MatchActivity");
                                                    }
                                                    if (mResDataListenerList.get("AgoraCallActivity") != null) {
                                                        mResDataListenerList.get("AgoraCallActivity").Error(internalCode, desc, "AgoraCallActivity");
                                                    }
                                                    if (mResDataListenerList.get("ModelMatchVideoChatActivity") != null) {
                                                        mResDataListenerList.get("ModelMatchVideoChatActivity").Error(internalCode, desc, "ModelMatchVideoChatActivity");
                                                    }
                                                    showToast(internalCode, desc);
                                                    break;

                                                default:
                                                    // Any other code is broadcast to every registered
                                                    // screen.
                                                    showToast(internalCode, desc);
                                                    break;
                                            }
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }


                            } catch (NullPointerException e) {
                                // NullPointerException is caught separately but handled like any
                                // other exception: printed, and the frame is dropped.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * The channel is not closed here. A connection that stops delivering frames is picked up
         * later by the idle ping and its 20-second check.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            cause.printStackTrace();
            LogUtil.d(TAG, "exceptionCaught::channel error！！！" + cause.getMessage());
        }

        /**
         * Reader idle and writer idle both trigger a ping, so a quiet link is pinged every 20
         * seconds. All-idle events are switched off by the 0 passed at setup.
         */
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state() == IdleState.READER_IDLE) {
                    LogUtil.d(TAG, "======READER_IDLE======");
                    sendPing();
                } else if (event.state() == IdleState.WRITER_IDLE) {
                    LogUtil.d(TAG, "======WRITER_IDLE======");
                    sendPing();
                } else if (event.state() == IdleState.ALL_IDLE) {
                    LogUtil.d(TAG, "======ALL_IDLE======");

                }
            }
        }

        /**
         * Runs on the event loop once the channel has gone inactive. It sends 0 to the keep-alive
         * handler, stops the heart loop and the pending heart check, and then reads the stop
         * flags: closeForReStart swallows one restart and resets itself; otherwise a restart check
         * is scheduled unless the user logged out.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {

            ctx.channel().closeFuture().sync();
            if (KeepLiveService.mHandler != null) {
                KeepLiveService.mHandler.sendEmptyMessage(0);
            }
            HeartLoopThread.getInstance().stopHandler();
            if (null != myRunnable) {
                Iapplication.getInstance().getDelyHander().removeCallbacks(myRunnable);
            }

            // closeForReStart is checked before mLoginOut, so with both true the restart is
            // skipped here and mLoginOut is left for connect to enforce.
            if (closeForReStart) {
                LogUtil.d(TAG, "channelInactive::closeForReStart");
                closeForReStart = false;
            } else if (!mLoginOut) {
                // 断开连接时，通知保活进程重连尝试
                LogUtil.d(TAG, "channelInactive::restart server");
                notifyKeepAliveServiceHeartTimeout("channelInactive");
            } else {
                LogUtil.d(TAG, "channelInactive::no need restart");
            }

        }


    }

    /**
     * Static send path used by the request helpers and the handshake cases. It needs an open
     * channel and network, packages the request through NettyMsgUtils with the service as context,
     * and writes it, blocking until the write completes. It returns true only when the write
     * succeeded. A missing channel schedules a restart check; an exception reports error 499 to
     * the main screen if registered, otherwise schedules the check.
     */
    public static boolean send(Object req, String cmdid, int cmdtype, Bundle tdAction) {
        if (open != null && open.isOpen()) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtil.d("MsgService", "no network and can not send msg!!!");
                    return false;
                }
                // cmdid and cmdtype select the packaging; the handshake uses "login" with types 1
                // and 2. A null result means the request could not be packaged, so nothing is
                // written.
                byte[] b = NettyMsgUtils.getInstance(mGson).NewDataPackaging(msgService, req, cmdid, cmdtype, tdAction);
                if (b == null)
                    return false;

                NettyMsgUtils.printHexBinary(" send:", b.length, b);
                LogUtil.d("MsgService", "WREIT------发送的文件包长度（带封包数据）" + b.length);
                // The buffer is sized exactly to the packet; once handed to writeAndFlush, Netty
                // releases it after the write.
                ByteBuf bbuf = Unpooled.buffer(b.length);
                bbuf.writeBytes(b);
                // 网络发送socket包
                ChannelFuture future = open.writeAndFlush(bbuf).sync();
                // sync rethrows the cause of a failed write, and that exception is handled by the
                // catch below.
                if (future != null && future.isDone()) {
                    if (future.isSuccess()) {
                        LogUtil.d("MsgService", "WREIT------发送的文件包成功");
                        return true;
                    } else {
                        LogUtil.d("MsgService", "WREIT------发送的文件包完成但是结果失败");
                    }
                } else {
                    LogUtil.d("MsgService", "WREIT------发送的文件包失败");
                }

                return false;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("MsgService", "send msg error exception::----------" + e.getMessage());
                if (mResDataListenerList.get("HaloMainActivity") != null) {
                    LogUtil.d("MsgService", "================ChatMainActivty================9 connect error_3");

                    ResDataListener resDataListener = mResDataListenerList.get("HaloMainActivity");
                    resDataListener.Error(499, "send msg error", HaloMainActivity.class);

                } else {
                    notifyKeepAliveServiceHeartTimeout("send msg error exception");
                }
                return false;
            }
        } else {
            LogUtil.d("MsgService", "send msg error by tcp is null----------!");
            notifyKeepAliveServiceHeartTimeout("send msg error by tcp is null");
            return false;
        }
    }


    /**
     * Sends a ping through TcpRequestHelper. On success it clears the ping flag and arms
     * myRunnable for 20000 ms, so some frame has to arrive within that time. A failed send
     * schedules the restart check at once. Each idle event posts another runnable, and channelRead
     * removes them all with one removeCallbacks.
     */
    private void sendPing() {
        LogUtil.d("MsgService", "发送心跳包~~~");
        boolean ret = TcpRequestHelper.getInstance().sendPing();
        LogUtil.d("MsgService", "send ping result is: " + ret);
        if (ret) {
            isReceivedPing = false;
            Iapplication.getInstance().getDelyHander().postDelayed(myRunnable, 20000);
        } else {
            LogUtil.d("MsgService", "send ping error and reset server");
            notifyKeepAliveServiceHeartTimeout("sendPing");
        }
    }


    //异常点核查
    public static synchronized boolean AccessforInspection(String from) {
        // True only when open exists and is both open and active; the from tag is only logged.
        // startApiService and connect use it as the already-connected test, and channelActive's
        // delayed step uses it to check the channel is still alive.
        try {
            LogUtil.d("MsgService", "=====================AccessforInspection=====================" + "from: " + from);
            if (open == null || !open.isOpen() || !open.isActive()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Registers or replaces the listener under from. A screen has to call closeListener with the
     * same key later, otherwise the map keeps its reference.
     */
    public static void setDataListener(ResDataListener resDataListener, String from){
        mResDataListenerList.put(from, resDataListener);
    }

    /**
     * Returns null for a key that was never registered or has been closed.
     */
    public static ResDataListener getDataListner(String from){
        return mResDataListenerList.get(from);
    }

    /**
     * 页面销毁后，及时清理资源，避免内存泄露并且不用再通知页面检查消息了
     */
    public static void closeListener(String from) {
        // Removes the entry when it holds a listener; the map is left as it is otherwise.
        if (mResDataListenerList.get(from) != null) {
            mResDataListenerList.remove(from);
        }
    }



    /**
     * With status true, a notification with the given title and text that opens className is
     * created under messageId; with false, the notification under that id is cleared.
     */
    private void handleFriendAction(boolean isBackRun, int isFrom, int messageId, String title, String text, Class className, boolean status) throws Exception {

        if (status) {
            NotifyUtils.getInstance().createNotification(this, title, text, messageId, className, null);
        } else {
            NotifyUtils.getInstance().clearNotification(messageId);
        }
    }

    /**
     * 延迟2秒后检查服务是否存活
     *
     * @param tag
     */
    private static void notifyKeepAliveServiceHeartTimeout(String tag) {
        // Defers the alive check by 2000 ms on the application's delay handler. Each call posts
        // its own runnable, so several triggers close together lead to several checks.
        LogUtil.d("MsgService", "notifyKeepAliveServiceHeartTimeout::restart server by: " + tag);
        Iapplication.getInstance().getDelyHander().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.getInstance().checkAliveServer();
            }
        }, 2000);

    }


    /**
     * Returns the msgIpList index the next onHandleIntent will use.
     */
    public static int getConnect_index() {
        return connect_index;
    }

    /**
     * A new index takes effect only at the next onHandleIntent; a channel already open stays on
     * its host.
     */
    public static void setConnect_index(int index) {
        LogUtil.d("MsgService", "setConnect_index::connect_index is: " + index);
        MsgService.connect_index = index;
    }

    /**
     * The only place mLoginOut is cleared. Until it runs after a logout stop, connect returns
     * before opening a channel.
     */
    public static void setConnectServerEnable() {
        mLoginOut = false;
    }

    /**
     * 帐号被登录踢出
     */
    private void accountOffline() {
        // Closes everything through ServiceHandler and then opens the account dialog.
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context.
        com.code.popchat.netty.ServiceHandler.getInstance().closeAll(false);

        Intent intent = new Intent(this, DialogAcountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppManager.getAppManager().simpleStartActivity(this, intent);
    }

    /**
     * 重启APP
     */
    private void restartApplication() {
        // Closes the channel as a non-logout, non-restart stop: userClose keeps connect from
        // reporting error 499, and channelInactive then schedules the restart check.
        LogUtil.d("MsgService", "===restartApplication===");
        stopMsgService(false, false, "_restartApplication");
    }

    private void showToast(int code, String error) {

        // Nothing is displayed here directly. Error is called with the code and text on every
        // registered listener, with the registry key passed as the third argument.
        LogUtil.d("MsgService", "showToast is start" + " code:" + code + " error:" + error);
        Iterator<String> iterator = mResDataListenerList.keySet().iterator();
        LogUtil.d("MsgService", "showToast iterator" + iterator);
        while (iterator.hasNext()) {
            String next = iterator.next();
            LogUtil.d("MsgService", "code:" + code + " error:" + error + " next:" + next);
            if (mResDataListenerList.get(next) != null) {
                ResDataListener resDataListener = mResDataListenerList.get(next);
                resDataListener.Error(code, error, next);
            }
        }
    }

    private void sendSingleHeartToKeepAliveService() {

        // Posts a sticky BaseBean with code 280 on EventBus. Because it is sticky, the latest one
        // stays available to subscribers that register later. channelRead calls this for every
        // frame.
        BaseBean<String> baseBean = new BaseBean<>();
        baseBean.setCode(280);
        EventBus.getDefault().postSticky(baseBean);
    }

    private String getHostIP(String addressHost, String tag) {
        // Resolves the host with InetAddress.getByName, a blocking lookup that here runs on the
        // IntentService worker. Returns the textual address, or null when resolution throws;
        // connect treats null as an invalid host.
        LogUtil.d("MsgService", "getHostIP::addressHost is: " + addressHost + " and fromtag is: " + tag);
        InetAddress address = null;
        String hostIP = null;
        try {
            address = InetAddress.getByName(addressHost);
            hostIP = address.getHostAddress();
            LogUtil.d("MsgService", "getHostIP::connect server ip is: " + hostIP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostIP;
    }

    private void downloadPictureFile(UsersMid.UserCover urlPath, ArrayList<CoverBean> coverList) {
        // Adds one CoverBean for a cover. The storage URL is resolved first, and "default" means
        // nothing is added. The local name is the URL plus ".png". An existing local file gives a
        // bean with its path; otherwise the bean points at the URL and a download starts unless
        // one for the same name is already running.
        LogUtil.d("MsgService", "downloadPictureFile is start urlPath:" + urlPath);
        String url = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath.getUrl(), "bat-cover");
        if (url.equals("default")){
            return;
        }
        String localFileName = url+".png";
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(localFileName, 0, "MsgService");
        if (localFile.exists()) {
            String absolutePath = localFile.getPath();
            LogUtil.d("MsgService", "downloadPictureFile::showView::local file is exist path is: $path");
            CoverBean bean = new CoverBean();
            bean.setType(0);
            bean.setImagePath(absolutePath);
            bean.setStatus(urlPath.getStatus());
            bean.setId(urlPath.getId());
            bean.setAvatar(urlPath.getIsAvatar());
            coverList.add(bean);
        } else {
            LogUtil.d("MsgService", "downloadPictureFile::showView::to download");
            CoverBean bean = new CoverBean();
            bean.setType(0);
            bean.setImagePath(url);
            bean.setId(urlPath.getId());
            bean.setStatus(urlPath.getStatus());
            bean.setAvatar(urlPath.getIsAvatar());
            coverList.add(bean);
            ConcurrentHashMap<String, Long> downLoad = Iapplication.getInstance().getDownLoadList();
            // The download map is keyed by local file name, so a second request for the same cover
            // while the first is still in the map starts no new transfer.
            if (!downLoad.containsKey(localFileName)) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), localFileName, downLoad, 0, "bat-cover");
            } else {
                LogUtil.d("MsgService", "downloadPictureFile::showView::load image download cancel by task is exist");
            }
        }
    }

}
