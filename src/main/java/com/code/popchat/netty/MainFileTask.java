/*
 * Keeps one Netty TCP connection to a file server and sends file requests through it one at a
 * time. Requests wait in a FIFO queue whose head is the request awaiting a reply, so replies are
 * matched to requests by position. A thread-pool task opens the connection. The handler sends the
 * queue head when the channel becomes active, and a delayed task reconnects after an unplanned
 * close. Each reply is decoded by NettyMsgUtils, removes the head through checkTask, which sends
 * the next queued request, and is passed to listeners held in a shared static map. Download lookup
 * replies also rebuild the per-sheet records in UserSplitFileHelper and dispatch one fetch per
 * sheet.
 */
package com.code.popchat.netty;

import android.content.Context;
import android.text.TextUtils;

import batprotobuf.Base;
import batprotobuf.File;

import com.blankj.utilcode.util.NetworkUtils;
import com.code.data.sql.sqlbean.UserSplitFileBean;
import com.code.data.sql.sqlhelper.UserSplitFileHelper;
import com.code.library.MyConfig;
import com.code.library.bean.requestbean.RequestFileBean;
import com.code.library.utils.LogUtil;
import com.code.library.utils.NettyMsgUtils;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.ThreadPoolUtil;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.utils.BatFileUtils;
import com.code.popchat.utils.NettyFileUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.ToastUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

//Netty客户端
public class MainFileTask {
    private static final String TAG = "MainFileTask";
    /**
     * The live channel, or null. It is written by the connect thread, by channelActive on the
     * event loop and by channelInactive, so it is volatile to make each write visible across those
     * threads.
     */
    private volatile Channel open;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile MainFileTask mInstence;
    /**
     * FIFO of pending requests. The head is the request in flight: it stays queued until its reply
     * arrives, and only then does checkTask remove it and send the next one.
     */
    private ConcurrentLinkedQueue<RequestFileBean> dataQueue;
    private Context mContext;
    private Gson mGson;
    /**
     * Holds a request that channelActive took off the queue because its send failed. connectServer
     * resends it once, the next time it finds the channel open, and then clears it.
     */
    private RequestFileBean mFailTask;
    /**
     * Set when channelActive closes a connection because the queue is empty. channelInactive
     * consumes the flag so that this deliberate close does not schedule a reconnect.
     */
    private boolean mStopTask;//是否服务器主动停止了任务
    /**
     * Stops a second connection attempt from starting while one is under way. Every outcome of the
     * connect task (success, failure, exception) resets it to false.
     */
    private volatile boolean mConnecting;//是否正在连接文件服务器
    /**
     * Success receives a response code string and a payload whose type depends on that code.
     * FileError receives the message fp and the error value passed to showErrorInfo.
     */
    public interface FileListener {
        void Success(String codeGroup, Object data);
        void FileError(String codeGroup, Object data);
    }

    /**
     * Listeners keyed by tag. Success callbacks are looked up under "NettyFileUtils" and error
     * callbacks under the message fp. Reads and writes go through the synchronized static methods
     * at the end of the class, because a HashMap gives no thread safety by itself.
     */
    public static HashMap<String, FileListener> mResDataListenerList = new HashMap<>();
    /**
     * Either supplied through initEventLoopGroup or created lazily by connectServer. The same
     * group is reused for every reconnect.
     */
    private NioEventLoopGroup nioEventLoopGroup;

    public static MainFileTask getInstance() {
        if (mInstence == null) {
            synchronized (MainFileTask.class) {
                if (mInstence == null) {
                    mInstence = new MainFileTask();
                }
            }
        }
        return mInstence;
    }

    /**
     * Only affects connections started after the call, because connectServer reads this field each
     * time it builds a Bootstrap.
     */
    public void initEventLoopGroup(NioEventLoopGroup loopGroup) {
        this.nioEventLoopGroup = loopGroup;
    }

    /**
     * Reads the context and Gson from the application singleton, so that singleton must already
     * exist when getInstance is first called.
     */
    private MainFileTask() {
        mContext = Iapplication.getInstance();
        mGson = Iapplication.getInstance().getmGson();
        dataQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Checks run in a fixed order: no network returns at once; an open channel only triggers a
     * resend of mFailTask; an attempt already in progress returns; otherwise a new connection is
     * started in the background. The method is synchronized on the instance, so mConnecting is
     * checked and set as one step with respect to insertTask and AccessforInspection.
     */
    synchronized private void connectServer() {
        LogUtil.d(TAG, "connectServer is start");
        if (!NetworkUtils.isConnected()) {
            LogUtil.d(TAG, "NO network!!!");
            return;
        }
        if (AccessforInspection("MainFileTask_connect")) {
            LogUtil.d(TAG, "server is ok!!!");
            if (mFailTask != null) {
                boolean result = send(mFailTask, mFailTask.getRequestCode(), false);
                LogUtil.d(TAG, "server is ok and resend fail task result is: " + result);
                mFailTask = null;
            }
            return;
        }
        if (mConnecting) {
            LogUtil.d(TAG, "server is connecting and wait");
            return;
        }
        // Set before the task is queued, so any call arriving while the pool thread has not yet
        // started still sees an attempt in progress and returns.
        mConnecting = true;
        if (nioEventLoopGroup == null) {
            LogUtil.d(TAG, "NioEventLoopGroup is null and need create new");
            nioEventLoopGroup = new NioEventLoopGroup();
        } else {
            LogUtil.d(TAG, "NioEventLoopGroup is not null and use old");
        }
        // The blocking connect, and the later closeFuture().sync(), run on a pool thread, so
        // callers return immediately. That pool thread stays blocked for as long as the connection
        // lives.
        ThreadPoolUtil.execute(() -> {
            try {
                // The stored index selects the server address from MyConfig.fileIpList. An index
                // outside the array throws, and the catch below resets mConnecting.
                int currentConnectIPIndex = SPCommonUtils.getInstance().getCurrentConnectIPIndex();
                LogUtil.d(TAG, "NioEventLoopGroup currentConnectIPIndex is: " + currentConnectIPIndex);
                String ip = MyConfig.fileIpList[currentConnectIPIndex];
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------1");
                final Bootstrap bootstrap = new Bootstrap();
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------2");
                bootstrap.channel(NioSocketChannel.class);
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------3");
                // TCP_NODELAY sends small packets without Nagle batching, SO_KEEPALIVE enables TCP
                // keepalive probes, and a connect attempt fails after 5000 ms.
                bootstrap.option(ChannelOption.TCP_NODELAY, true);
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------4");
                bootstrap.group(nioEventLoopGroup);
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------5");
                bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                    protected void initChannel(SocketChannel socketChannel) throws Exception {
                        LogUtil.d(TAG, "initChannel::begin init channel");
                        // Incoming bytes are split into frames at each occurrence of the
                        // four-character delimiter. The decoder strips the delimiter by default,
                        // and a frame longer than 41943040 bytes raises a TooLongFrameException.
                        ByteBuf buf = Unpooled.copiedBuffer("+-*/".getBytes(StandardCharsets.UTF_8));
                        socketChannel.pipeline().addLast(new DelimiterBasedFrameDecoder(41943040, buf));
                        // A zero reader and all-idle time disables those checks, so only
                        // WRITER_IDLE fires. It fires after 20000 ms without a write, and
                        // userEventTriggered answers it with a ping.
                        socketChannel.pipeline().addLast("idleStateHandler", new IdleStateHandler(0, 20000, 0
                                , TimeUnit.MILLISECONDS));
                        socketChannel.pipeline().addLast(new SocketChannelHandler());
                    }
                });
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------6");
                // awaitUninterruptibly blocks until the attempt succeeds, fails or hits the 5000
                // ms connect timeout, so isDone below is true once it returns.
                ChannelFuture future = bootstrap.connect(ip, 80).awaitUninterruptibly();
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------7");
                if (future.isDone()) {
                    if (future.isSuccess()) {
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------8::connect suceess");
                        // channelActive, running on the event loop, also sets open and may already
                        // have done so before this line runs.
                        open = future.channel();
                        mConnecting = false;
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------10");
                        // Blocks this pool thread until the channel closes, then the task ends. A
                        // reconnect after that comes from channelInactive, not from here.
                        future.channel().closeFuture().sync();
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------11");
                    } else {
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error");
                        mConnecting = false;
                        // This path schedules no retry; the next attempt starts when something
                        // calls connectServer again, such as insertTask, send or
                        // checkConnectStateForConnectChange.
                        ToastUtil.showLong("connect file server error");
                        if (future.channel() != null) {
                            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error and close channel");
                            future.channel().close();
                        }
                    }
                }
            } catch (Exception e) {
                mConnecting = false;
                e.printStackTrace();
                LogUtil.d(TAG, "connect server error----------" + e.getMessage());
            }
        });
    }

    /**
     * Reports whether the channel exists and is open. The from argument is only logged. Because
     * the method is synchronized on the instance, it waits while connectServer or insertTask holds
     * the lock.
     */
    synchronized private boolean AccessforInspection(String from) {
        try {
            LogUtil.d(TAG, "=====================AccessforInspection=====================" + "from: " + from);
            return open != null && open.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts a reconnect only when no open channel exists, so calling it repeatedly while
     * connected has no effect.
     */
    public void checkConnectStateForConnectChange() {
        if (!AccessforInspection("MainFileTask_checkConnectStateForConnectChange")) {
            LogUtil.d(TAG, "checkConnectStateForConnectChange::" + "do reconncet");
            connectServer();
        }
    }

    /**
     * Appends the bean unless an equal one is already queued, and sends it at once only when it is
     * the sole entry and the channel was open. Example: with an empty queue and an open channel,
     * inserting A sends A; inserting B while A is pending gives a queue size of 2, so B waits
     * until A's reply makes checkTask send it. When the channel was down, the connect is started
     * and the bean waits for channelActive to send the head.
     */
    synchronized public void insertTask(RequestFileBean bean) {
        LogUtil.d(TAG, "insertTask is start");
        boolean isTcpErrorNeedDo = false;
        if (!AccessforInspection("MainFileTask_insertTask")) {
            LogUtil.d(TAG, "insertTask" + " server is not ok and restart");
            connectServer();
            isTcpErrorNeedDo = true;
        }
        if (!dataQueue.contains(bean)) {
            dataQueue.add(bean);
        }
        LogUtil.d(TAG, "insertTask" + "::queue size is: " + dataQueue.size());
        // The isTcpErrorNeedDo guard stops a send into a connection that is still being set up. In
        // that case channelActive sends the head instead.
        if (dataQueue.size() == 1 && !isTcpErrorNeedDo) {
            boolean result = send(bean, bean.getRequestCode(), false);
            LogUtil.d(TAG, "insertTask" + " result:" + result);
        } else {
            LogUtil.d(TAG, "insertTask" + " server not ok and wait");
        }
        LogUtil.d(TAG, "insertTask is end");
    }

    /**
     * Returns null when the queue is empty. Otherwise it removes the finished head, sends the new
     * head if there is one, and returns the removed request so the caller can match the reply to
     * it. A failed send of the new head is not handled here; that request stays queued as the
     * head.
     */
    private RequestFileBean checkTask() {
        if (dataQueue == null || dataQueue.isEmpty()) {
            return null;
        }
        LogUtil.d(TAG, "checkTask::dataQueue size:" + dataQueue.size());
        RequestFileBean bean = dataQueue.remove();
        if (!dataQueue.isEmpty()) {
            RequestFileBean peek = dataQueue.peek();
            send(peek, peek.getRequestCode(), false);
        }
        return bean;
    }

    /**
     * Returns true only when a packet was handed to an open channel. On the event loop that means
     * the write was queued; elsewhere it means the write completed. A missing or closed channel
     * starts a connect and returns false without queuing anything. A ping passes a null bean, code
     * -1 and needPing true, which selects the "keepAlive" packaging instead of "file".
     */
    public boolean send(Object bean, int mCode, boolean needPing) {
        if (open == null || !open.isOpen()) {
            LogUtil.d(TAG, "send msg error by tcp is null and restart it!");
            connectServer();
            return false;
        }
        try {
            if (!NetworkUtils.isConnected()) {
                LogUtil.d(TAG, "no network and can not send msg!!!");
                return false;
            }
            LogUtil.d(TAG, "send::code is: " + mCode);
            byte[] b = NettyMsgUtils.getInstance(mGson).NewDataPackaging(mContext, bean,
                    needPing ? "keepAlive" : "file", mCode, null);
            LogUtil.d(TAG, "WREIT------发送的文件包长度（带封包数据）");
            // The packed bytes are copied into an unpooled buffer of exactly their length. Netty
            // releases the buffer once writeAndFlush has written it.
            ByteBuf bbuf = Unpooled.buffer(b.length);
            bbuf.writeBytes(b);
            // Calling sync on the channel's own event loop would make Netty throw a
            // BlockingOperationException, so writes from handler callbacks are queued and reported
            // as sent without waiting.
            if (open.eventLoop().inEventLoop()) {
                open.writeAndFlush(bbuf);
                return true;
            }
            // Off the event loop, the caller blocks until the write finishes. A failed write makes
            // sync rethrow its cause, and the catch below turns that into false.
            ChannelFuture future = open.writeAndFlush(bbuf).sync();
            if (future != null && future.isDone()) {
                if (future.isSuccess()) {
                    LogUtil.d(TAG, "WREIT------发送的文件包成功");
                    return true;
                } else {
                    LogUtil.d(TAG, "WREIT------发送的文件包完成但是结果失败");
                }
            } else {
                LogUtil.d(TAG, "WREIT------发送的文件包失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "send msg error exception::----------" + e.getMessage());
        }
        return false;
    }

    /**
     * Inner handler, so it reads and writes the outer instance's open, dataQueue, mStopTask and
     * mFailTask. A new instance is added to each channel's pipeline by the initializer.
     */
    class SocketChannelHandler extends ChannelHandlerAdapter {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            LogUtil.d(TAG, "===channelActive===");
            // store the connected channel before sending
            open = ctx.channel();
            if (open == null || !open.isOpen()) {
                LogUtil.e(TAG, "channelActive::channel is not ready and wait");
                // Object.wait needs the monitor of the object it is called on, hence the lock on
                // the current thread object. Each wait returns after its timeout (200, 400, then
                // 2000 ms) unless notified, and it blocks this event loop thread for that time.
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(200);
                }
            }
            if (open == null || !open.isOpen()) {
                LogUtil.e(TAG, "channelActive::channel is not ready and wait second");
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(400);
                }
            }
            if (open == null || !open.isOpen()) {
                LogUtil.e(TAG, "channelActive::channel is not ready and wait third");
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(2000);
                }
            }
            //check if has task
            if (dataQueue == null || dataQueue.isEmpty()) {
                LogUtil.d(TAG, "channelActive::no part to send");
                if (open != null) {
                    open.close();
                    mStopTask = true;
                }
            } else {
                LogUtil.d(TAG, "channelActive::dataQueue size:" + dataQueue.size());
                // peek rather than poll keeps the request at the head as the in-flight entry until
                // its reply arrives.
                RequestFileBean poll = dataQueue.peek();
                if (poll != null) {
                    boolean result = send(poll, poll.getRequestCode(), false);
                    LogUtil.d(TAG, "channelActive::send:" + result);
                    // A send failure moves the head out of the queue into mFailTask. connectServer
                    // resends it once it finds the channel open.
                    if (!result) {
                        RequestFileBean remove = dataQueue.poll();
                        mFailTask = remove;
                    }
                } else {
                    // A null head here means the queue emptied after the isEmpty check; checkTask
                    // then returns null or sends whatever is queued by then.
                    LogUtil.e(TAG, "channelActive::remove error task");
                    checkTask();
                }
            }
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            //解析数据包
            ByteBuf byteBuf = (ByteBuf) msg;
            byte[] reg = new byte[byteBuf.readableBytes()];
            byteBuf.readBytes(reg);
            byteBuf.release();
            LogUtil.d(TAG, "channelRead::reciver data==>" + Arrays.toString(reg));
            // NewDataParsing calls back with a type (0 for general messages, 1 for business
            // messages) and a code string. The code decides how data is cast or parsed and whether
            // the in-flight head is removed.
            NettyMsgUtils.getInstance(mGson).NewDataParsing(reg, new NettyMsgUtils.CodeListener() {
                @Override
                public void Listener(Object data, int type, String inCode) {
                    if (type == 0) {//通用行为
                        switch (inCode) {
                            // A heartbeat reply is only logged and leaves the queue untouched,
                            // because pings never enter dataQueue.
                            case "800808"://heart
                                LogUtil.d(TAG, "channelRead::receiver pong from file server");
                                break;
                            case "400500ab":
                                // In general messages the error arrives already decoded as
                                // Base.Error. The head is dropped, and the error description goes
                                // to the listener registered under that request's fp.
                                RequestFileBean remove = checkTask();
                                Base.Error entity = (Base.Error) data;
                                int code = entity.getCode();
                                String desc = entity.getDesc();
                                LogUtil.d(TAG, "channelRead::OUTCODE-0 CRC ERR in-->" + code + " and desc=" +
                                        desc + " and correspondCrcId=" +
                                        entity.getCorrespondCrcId() +
                                        " correspondMsgId=" + entity.getCorrespondMsgId());
                                if (remove != null) {
                                    showErrorInfo(remove.getMsgFp(), desc, remove.getRequestType());
                                }
                                break;
                        }
                    } else if (type == 1) {//业务行为
                        // For business messages data is a Base.Bat_data whose byte payload is
                        // parsed below into the message type matching the code.
                        ByteString result = ((Base.Bat_data) data).getData();
                        LogUtil.d(TAG, "inCode is: " + inCode);
                        // A code that matches no case keeps -1 and falls through the second switch
                        // without calling checkTask. The head then stays in flight, and the
                        // requests behind it keep waiting.
                        int codeIndex = -1;
                        switch (inCode) {
                            case "b0000004":
                                codeIndex = 0;
                                break;
                            case "b0000008":
                                codeIndex = 1;
                                break;
                            case "b000000a":
                                codeIndex = 2;
                                break;
                            case "b0000006":
                                codeIndex = 3;
                                break;
                            case "b0000002":
                                codeIndex = 4;
                                break;
                            // The same error code as in the general branch; here the Base.Error is
                            // parsed from the payload bytes rather than cast.
                            case "400500ab":
                                codeIndex = 5;
                                break;
                        }
                        switch (codeIndex) {
                            // Upload reply: the head is removed and the removed request itself,
                            // not the payload, is passed to the "NettyFileUtils" listener. bean1
                            // is null when the queue was empty.
                            case 0:
                                LogUtil.d(TAG, "CRC_RES_UP_FIEL");
                                RequestFileBean bean1 = checkTask();
                                try {
                                    if (getResDataListenerList("NettyFileUtils") != null) {
                                        LogUtil.d(TAG, "CRC_RES_UP_FIEL mUploadFileListener not null");
                                        getResDataListenerList("NettyFileUtils").Success("b0000004", bean1);
                                    } else {
                                        LogUtil.d(TAG, "CRC_RES_UP_FIEL mUploadFileListener is null");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                LogUtil.d(TAG, "CRC_RES_DEL_FIEL");
                                checkTask();
                                try {
                                    // A payload that fails to parse skips the listener call, but
                                    // the head has already been removed above.
                                    File.res_del_file msg = File.res_del_file.parseFrom(result);
                                    if (getResDataListenerList("NettyFileUtils") != null) {
                                        LogUtil.d(TAG, "CRC_RES_DEL_FIEL mUploadFileListener not null");
                                        getResDataListenerList("NettyFileUtils").Success("b0000008", msg);
                                    } else {
                                        LogUtil.d(TAG, "CRC_RES_DEL_FIEL mUploadFileListener is null");
                                    }
                                } catch (InvalidProtocolBufferException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                LogUtil.d(TAG, "CRC_RES_FIND_FIEL");
                                // Lookup reply. A request type of 1 takes the upload path; any
                                // other type, including the default 0 used when no request
                                // matched, takes the download path.
                                RequestFileBean bean = checkTask();
                                try {
                                    File.res_find_file entity1 = File.res_find_file.parseFrom(result);
                                    int type1 = 0;
                                    String msgFp = null;
                                    if (bean == null) {
                                        LogUtil.e(TAG, "CRC_RES_FIND_FIEL::entity is null");
                                    } else {
                                        type1 = bean.getRequestType();
                                        msgFp = bean.getMsgFp();
                                    }

                                    LogUtil.d(TAG, "CRC_RES_FIND_FILE::type:" + type1);
                                    if (type1 == 1) {//上传逻辑
                                        // The load hash from the reply is stored on the matched
                                        // request, and that request is passed on to the listener.
                                        String loadhash = entity1.getLordHash();
                                        if (getResDataListenerList("NettyFileUtils") != null) {
                                            LogUtil.d(TAG, "CRC_RES_FIND_FILE::mUploadFileListener not null and load hash is: " +
                                                    loadhash);
                                            bean.setTempLoadHash(loadhash);
                                            getResDataListenerList("NettyFileUtils").Success("b000000a", bean);
                                        } else {
                                            LogUtil.d(TAG, "CRC_RES_FIND_FILE::mUploadFileListener is null");
                                        }
                                    } else //下载逻辑
                                    {
                                        List<File.file_sheet> sheets = entity1.getSheetsList();
                                        String lordHash = entity1.getLordHash();
                                        int serverSize = sheets.size();
                                        // Counts the local sheet records for this load hash and
                                        // compares them with the server's sheet list. Example: 5
                                        // sheets on the server and 3 local records set
                                        // isNeedInsert, so all 5 are rebuilt and queued; 5 and 5
                                        // leave it false, so only unfinished local sheets are
                                        // queued.
                                        int localSize = UserSplitFileHelper.getInstence().queryAllPerFileCount(lordHash, 0);
                                        LogUtil.d(TAG, "CRC_RES_FIND_FILE::lord hash is: " + lordHash + " and " +
                                                "server size is: " + serverSize + " and local size is: " + localSize);
                                        boolean isNeedInsert = localSize != serverSize;
                                        // Each failure reports a distinct value to showErrorInfo:
                                        // -1 for an empty sheet list or load hash, -3 when the
                                        // record stored with the load hash as its sheet hash is
                                        // missing, and -2 when a sheet has no hash.
                                        if (serverSize <= 0 || TextUtils.isEmpty(lordHash)) {
                                            LogUtil.e(TAG, "CRC_RES_FIND_FILE::error of load hash is null");
                                            showErrorInfo(msgFp, -1, type1);
                                            return;
                                        }
                                        // The record keyed with the load hash in both positions
                                        // supplies the chat type, fp, encryption flag and
                                        // extension that are copied into every new sheet record
                                        // and request below.
                                        UserSplitFileBean bean_in = UserSplitFileHelper.getInstence().queryPerFile(lordHash, lordHash, 0);
                                        if (bean_in == null) {
                                            LogUtil.e(TAG, "CRC_RES_FIND_FILE::init download file error");
                                            showErrorInfo(msgFp, -3, type1);
                                            return;
                                        }
                                        int chatType = bean_in.getChatType();
                                        String fp = bean_in.getFp();
                                        // When the matched request carried no fp, the stored
                                        // record's fp is used for error reports and the completion
                                        // call.
                                        if (TextUtils.isEmpty(msgFp)) {
                                            msgFp = fp;
                                        }
                                        boolean encry = bean_in.getEncry();
                                        String media_type = bean_in.getFileextension();
                                        LogUtil.d(TAG, "CRC_RES_FIND_FILE::media_type is: " +
                                                media_type + " and fp is: " + fp);
                                        //先删除所有分片记录
                                        UserSplitFileHelper.getInstence().deletPerFile(lordHash, 0);
                                        List<RequestFileBean> queueList = new ArrayList<>();
                                        boolean isBreakDown = false;
                                        // One record with null data is inserted per server sheet,
                                        // plus one request with fileTotal set to serverSize.
                                        // Example: 3 sheets give 3 records and 3 requests, each
                                        // with a total of 3.
                                        if (isNeedInsert) {//需要把所有的文件数据都插入到任务中
                                            for (int i = 0; i < serverSize; i++) {
                                                File.file_sheet file_sheet = sheets.get(i);
                                                int sheetId = file_sheet.getSheetId();
                                                String sheetHash = file_sheet.getSheetHash();
                                                LogUtil.d(TAG, "CRC_RES_FIND_FILE::sheetId is: " + sheetId + " and " +
                                                        "lordHash is: " + lordHash + " and sheetHash is: " + sheetHash);
                                                // Stops at the first sheet without a hash. Records
                                                // inserted before it remain, while the built
                                                // requests are discarded by the isBreakDown check
                                                // below.
                                                if (TextUtils.isEmpty(sheetHash)) {
                                                    LogUtil.e(TAG, "CRC_RES_FIND_FILE::sheetHash is null");
                                                    isBreakDown = true;
                                                    break;
                                                }
                                                UserSplitFileHelper.getInstence().insertPerFile("MainFileTask", sheetHash,
                                                        0, lordHash, null, sheetId, media_type,
                                                        serverSize, fp, encry, chatType);
                                                RequestFileBean fileBean = new RequestFileBean();
                                                fileBean.setMsgFp(fp);
                                                fileBean.setLoadHash(lordHash);
                                                fileBean.setPerHash(sheetHash);
                                                fileBean.setFileIndex(sheetId);
                                                fileBean.setFileTotal("MainFileTask_isNeedInsert", serverSize);
                                                queueList.add(fileBean);
                                            }
                                        } else {//只需要把本地未完成的分片插入到任务中
                                            // Requests are built only for the records reported as
                                            // unfinished, and their fileTotal is the count of
                                            // those records rather than serverSize.
                                            List<UserSplitFileBean> fileBeans = UserSplitFileHelper
                                                    .getInstence().qureyAllUnCompletePerFile(lordHash, 0);
                                            if (fileBeans != null) {
                                                int fileBeansSize = fileBeans.size();
                                                LogUtil.d(TAG, "CRC_RES_FIND_FILE::local uncomplete size is: " + fileBeansSize);
                                                for (int i = 0; i < fileBeansSize; i++) {
                                                    RequestFileBean fileBean = new RequestFileBean();
                                                    UserSplitFileBean fileBean2 = fileBeans.get(i);
                                                    fileBean.setMsgFp(fp);
                                                    fileBean.setLoadHash(lordHash);
                                                    fileBean.setPerHash(fileBean2.getMPerHash());
                                                    fileBean.setFileIndex(fileBean2.getIndex());
                                                    fileBean.setFileTotal("MainFileTask_NO_isNeedInsert",
                                                            fileBeansSize);
                                                    queueList.add(fileBean);
                                                }
                                            }
                                        }
                                        if (isBreakDown) {
                                            LogUtil.d(TAG, "CRC_RES_FIND_FILE::file is breakdown");
                                            queueList.clear();
                                            showErrorInfo(msgFp, -2, type1);
                                            return;
                                        }
                                        int queueSize = queueList.size();
                                        LogUtil.d(TAG, "CRC_RES_FIND_FILE::insert to task size is: " + queueSize);
                                        // A single sheet is requested directly through
                                        // TcpRequestHelper; two or more go to FileThreadLooper as
                                        // one batch. Example: 4 queued sheets take the
                                        // FileThreadLooper path.
                                        if (queueSize == 1) {
                                            RequestFileBean fileBean = queueList.get(0);
                                            TcpRequestHelper.getInstance().
                                                    getFile(fileBean.getMsgFp(),
                                                            fileBean.getLoadHash(), fileBean.getFileIndex(),
                                                            fileBean.getPerHash(), fileBean.getFileTotal());
                                        } else if (queueSize > 1) {
                                            FileThreadLooper.getInstance().insertDataToQueue(queueList);
                                        } else {//不需要新增任务且本地文件片全部下载完毕
                                            if (!isNeedInsert) {//校验完毕不需要插入新任务且文件无损
                                                LogUtil.d(TAG, "CRC_RES_FIND_FILE::file is ok");
                                                NettyFileUtils.getInstance().handleFileDownLoadComplete(msgFp, lordHash);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                LogUtil.d(TAG, "CRC_RES_GET_FIEL");
                                // Sheet data reply: the head is removed, and the received bytes
                                // are written into the sheet record matched by sheet hash and load
                                // hash.
                                RequestFileBean bean4 = checkTask();
                                try {
                                    File.res_get_file entity1 = File.res_get_file.parseFrom(result);
                                    byte[] bytes = entity1.getSheetData().toByteArray();
                                    int length = bytes.length;
                                    UserSplitFileBean perFile = UserSplitFileHelper.getInstence().
                                            queryPerFile(entity1.getSheetHash(), entity1.getLordHash(),
                                                    0);
                                    if (perFile != null) {
                                        perFile.setData(bytes);
                                        UserSplitFileHelper.getInstence().updatePerFile(perFile);
                                    } else {
                                        LogUtil.e(TAG, "CRC_RES_GET_FILE::database no file info");
                                        FirebaseCrashlytics.getInstance()
                                                .recordException(new Exception("CRC_RES_GET_FILE::main database no " +
                                                        "file info"));
                                    }
                                    FileListener fileListener_2 = getResDataListenerList("NettyFileUtils");
                                    if (fileListener_2 != null) {
                                        LogUtil.d(TAG, "CRC_RES_GET_FILE::Loading start length:" + length);
                                        if (bean4 == null) {
                                            LogUtil.e(TAG, "CRC_RES_GET_FILE::file bean is null");
                                            FirebaseCrashlytics.getInstance()
                                                    .recordException(new Exception("CRC_RES_GET_FILE::main file bean is null"));
                                        } else {
                                            // The listener receives the matched request with its
                                            // perLength set to the number of bytes received, not
                                            // the payload itself.
                                            bean4.setPerLength(length);
                                            fileListener_2.Success("b0000006", bean4);
                                        }
                                    } else {
                                        LogUtil.d(TAG, "CRC_RES_GET_FILE::no listener to show");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The acknowledgement is only logged and does not call checkTask, so
                            // the head stays in flight.
                            case 4:
                                LogUtil.d(TAG, "CRC_MEDIA_LOGIN_ACK");
                                break;
                            case 5:
                                try {
                                    // The head is removed before parsing, so it is dropped even if
                                    // the payload fails to parse.
                                    RequestFileBean bean6 = checkTask();
                                    Base.Error error = Base.Error.parseFrom(result);
                                    int code2 = error.getCode();
                                    String desc2 = error.getDesc();
                                    LogUtil.d(TAG, "channelRead::OUTCODE-1 CRC_ERR code:" + code2 +
                                            " desc" + desc2 + " correspondCrcId:" + error.getCorrespondCrcId()
                                            + " correspondMsgId:" + error.getCorrespondMsgId());
                                    if (bean6 != null) {
                                        showErrorInfo(bean6.getMsgFp(), desc2, bean6.getRequestType());
                                    }
                                } catch (InvalidProtocolBufferException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            cause.printStackTrace();
            LogUtil.d(TAG, "exceptionCaught::channel error！！！" + cause.getMessage());
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state() == IdleState.READER_IDLE) {//没有收到服务器来的数据，等待。
                    LogUtil.d(TAG, "======READER_IDLE======");
                } else if (event.state() == IdleState.WRITER_IDLE) {
                    LogUtil.d(TAG, "======WRITER_IDLE======");
                    sendPing();
                } else if (event.state() == IdleState.ALL_IDLE) {
                    LogUtil.d(TAG, "======ALL_IDLE======");
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            //自动重连
            LogUtil.d(TAG, "channelInactive!");
            if (mStopTask) {
                mStopTask = false;
                return;
            }
            // Closing here also waits for the close to finish before open is cleared.
            ctx.close().sync();
            if (open != null) {
                open = null;
            }
            Iapplication.getInstance().getDelyHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectServer();
                }
            }, 5 * 1000);
        }

        //发ping命令心跳
        private void sendPing() {
            // A keepalive packet with no body and code -1. It never enters dataQueue, and the
            // reply to it is only logged in channelRead.
            boolean result = send(null, -1, true);
            LogUtil.d(TAG, "do send ping result:" + result);
        }
    }

    /**
     * An upload error (type 1) is first reported to BatFileUtils as a string, so an int error of
     * -2 arrives as "-2". After that, any listener registered under the fp gets FileError, and its
     * download task is removed before the call.
     */
    public static void showErrorInfo(String fp, Object data, int type) {
        if (type == 1) {//上传
            BatFileUtils.getInstance().notifyUploadError(String.valueOf(data));
        }
        FileListener dl = getResDataListenerList(fp);
        if (dl != null) {
            Iapplication.getInstance().removeDownLoadTask(fp, false);
            dl.FileError(fp, data);
        }
    }

    /**
     * Registering again under the same tag replaces the earlier listener.
     */
    public static synchronized void setFileListener(FileListener listener, String tag) {
        LogUtil.d(TAG, "setFileListener::tag is: " + tag);
        mResDataListenerList.put(tag, listener);
    }

    /**
     * An empty tag or an unregistered tag is ignored.
     */
    public static synchronized void closeFileListener(String tag) {
        LogUtil.d(TAG, "closeFileListener::tag is: " + tag);
        if (!TextUtils.isEmpty(tag) && mResDataListenerList.get(tag) != null) {
            mResDataListenerList.remove(tag);
        }
    }

    /**
     * Returns null for an unknown tag, so callers check the result before calling back into it.
     */
    public static synchronized FileListener getResDataListenerList(String tag) {
        if (mResDataListenerList != null && mResDataListenerList.get(tag) != null) {
            return mResDataListenerList.get(tag);
        }
        return null;
    }
}
