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

/**
 * IntentService handles each start intent on one worker thread. Because connect() blocks until the
 * socket closes, that thread is held for the whole connection, and later start intents queue
 * behind it.
 */
public class MsgService extends IntentService {

    public static final String TAG = "MsgService";

    public static final int JOB_ID = 10011;
    private static final String ACTION_START_NETTY_CLIENT = "com.pony.MsgService";
    private static boolean mLoginOut = false;  //登出后为true,阻止再次连接
    private static boolean closeForReStart = false;  //为true时,连接断开后不再重启服务
    private static MsgService msgService;
    private boolean isReceivedPing;//是否收到心跳包
    private NioEventLoopGroup nioEventLoopGroup;
    private static long mLastrequesttime = 0; //启动保护,防止两秒钟内启动多次;
    private static Gson mGson;
    private static HashMap<String, ResDataListener> mResDataListenerList = new HashMap<>();
    private static boolean userClose = false; //通过stopMsgService主动关闭连接时为true
    private static int connect_index = 0; //当前使用的MyConfig.msgIpList下标
    private static Channel open;
    private static boolean mKeepAlive = false;

    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isReceivedPing) {
                LogUtil.d(TAG, "heart check timeout----------!");
                notifyKeepAliveServiceHeartTimeout("heart check timeout");
            }
        }
    };
    private long messageId;

    public MsgService() {
        super("MsgService");
    }

    public class GetNettyClient extends Binder {
        public MsgService getService() {
            return MsgService.this;
        }
    }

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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotify();
            LogUtil.d(TAG, "onStartCommand::start foreground server");
        }
        // The base class queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
       return new GetNettyClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LogUtil.d(TAG, "=======================kill server=======================");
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

    public void startForegroundNotify() {
        try {
            Notification notification = ServiceNotificationUtils.getInstance().getChannelNotification(getResources().getString(R.string.keep_live), getResources().getString(R.string.notification_disconncet)).build();
            ServiceNotificationUtils.getInstance().sendNotification(notification);
            // stopForeground(true) removes this same notification id in every early exit below.
            startForeground(10103, notification);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static synchronized void startApiService(Context context) {
        LogUtil.d(TAG, "======startApiService======in");
        if (!NetworkUtils.isConnected() || AccessforInspection("MsgService_startApiService")) {
            LogUtil.d(TAG, "startApiService::NO network!!!");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();    //防止两秒内多次启动
        // mLastrequesttime is written only when onHandleIntent reads the "request_time" extra. The
        // 2000 ms window therefore counts from the last request the worker picked up, not from the
        // last call here.
        if (currentTimeMillis - mLastrequesttime < 2000) {
            LogUtil.d(TAG, "startApiService::request too many");
            return;
        }
        if (context != null) {
            // The keep-live service is started before the connection intent, and only when the
            // saved flag is true.
            mKeepAlive = SPCommonUtils.getInstance().geSaveActivity();
            LogUtil.d(TAG, "startApiService::mKeepAlive is: " + mKeepAlive);
            if (mKeepAlive) {
                Utils.getInstance().startKeepLiveServer();
            }
            Intent intent = new Intent(context, MsgService.class);
            intent.setAction(ACTION_START_NETTY_CLIENT);
            intent.putExtra("request_time",currentTimeMillis);
            // From Android O a background start must use startForegroundService, and the service
            // must then call startForeground quickly. That is why onCreate, onStartCommand and
            // onHandleIntent all call startForegroundNotify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public static void stopMsgService(boolean login_out, boolean close_for_restart, String from) {
        try {
            // The flags are set before the channel is closed. connect() wakes from
            // closeFuture().sync() and reads userClose and mLoginOut, so setting them after
            // close() could let it report a connect error.
            userClose = true;
            mLoginOut = login_out;
            closeForReStart = close_for_restart;
            LogUtil.d(TAG, "stopMsgService::login_out is: " + login_out + " and close_for_restart is: " + close_for_restart + " and from is: " + from);
            if (open != null && open.isOpen()) {
                LogUtil.d(TAG, "=====stopMsgService=====");
                open.close();
            }
            // open is cleared even when the channel was already closed, so later calls only skip
            // the close.
            open = null;
            LogUtil.d(TAG, "stopMsgService::stop server end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            LogUtil.d(TAG, "=================onHandleIntent=================");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotify();
                LogUtil.d(TAG, "onHandleIntent::start foreground server");
            }
            if (intent != null) {
                // A missing extra sets the time to 0, which disables the throttle. A null intent
                // keeps the previous value.
                mLastrequesttime = intent.getLongExtra("request_time",0);
            }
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

        // Every early return stops the foreground state and sends 0 to KeepLiveService.mHandler.
        // The only exception is the AccessforInspection branch, which sends 2.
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
        // mLoginOut stays true until stopMsgService is called again with login_out false.
        // startApiService does not reset it.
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

        // The event loop group is kept on this instance and reused by later connects.
        if (nioEventLoopGroup == null) {
            LogUtil.d(TAG, "NioEventLoopGroup is null and need create new");
            //new一个主线程组
            nioEventLoopGroup = new NioEventLoopGroup();
        } else {
            LogUtil.d(TAG, "NioEventLoopGroup is not null and use old");
        }
        try {

            // The listener registered under "HaloMainActivity" is told about every new attempt
            // before the blocking connect. 1 is sent to the keep-live handler for the same reason.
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
            bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);//5秒连接超时
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------4");
            bootstrap.group(nioEventLoopGroup);
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------5");
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {

                @Override
                protected void initChannel(SocketChannel socketChannel) {
                    LogUtil.d(TAG, "initChannel::begin init channel");
                    //基于分隔符"+-*/"拆包
                    String separator = "+-*/";
                    // 41943040 is 40 * 1024 * 1024 bytes. A frame that grows past this without a
                    // separator is rejected by the decoder.
                    int max_length = 41943040;
                    // This constructor strips the separator, so downstream handlers see only the
                    // payload bytes.
                    ByteBuf delime = Unpooled.copiedBuffer(separator.getBytes(StandardCharsets.UTF_8));
                    socketChannel.pipeline().addLast(new DelimiterBasedFrameDecoder(max_length, delime));
                    //20秒内未读或未写则触发空闲事件
                    socketChannel.pipeline().addLast("idleStateHandler", new IdleStateHandler(20000L, 20000, 0, TimeUnit.MILLISECONDS));
                    // Kept last so it receives whole decoded frames and the idle events.
                    socketChannel.pipeline().addLast(new SocketChannelHandler());
                }
            });

            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------6");
            //连接到远程节点,等待连接完成
            ChannelFuture sync = bootstrap.connect(host, port).awaitUninterruptibly(); //阻塞在这里
            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------7");
            if (sync.isDone()) {
                if (sync.isSuccess()) {
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------8::connect suceess id: " + Thread.currentThread().getId());
                    // open is the channel that stopMsgService closes.
                    open = sync.channel();
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------10");
                    // The worker thread waits here for as long as the connection lives.
                    sync.channel().closeFuture().sync();    //阻塞直到通道关闭
                    LogUtil.d(TAG, "NioEventLoopGroup::welcomeInit is: " + SPCommonUtils.getInstance().isWelcomeInit() + " and userClose is: " + userClose);
                    // A drop is reported as error 499 only when welcome init is done and the close
                    // did not come from stopMsgService. userClose is reset only inside this
                    // branch, so when welcome init is false a user close stays flagged for the
                    // next drop.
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
                    if (KeepLiveService.mHandler != null) {
                        KeepLiveService.mHandler.sendEmptyMessage(0);
                    }
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------11");
                } else {
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error");
                    // On a failed connect the heart loop is stopped before the listener is told,
                    // and the half-open channel is then closed.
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

    public interface ResDataListener {
        void ResNoData(String requestUrl, boolean success, Object tag);

        void ResWithData(String requestUrl, Object obj, Object tag);

        void Error(int Rcode, String msg, Object tag);
    }
}
