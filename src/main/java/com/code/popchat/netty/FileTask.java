/*
 * Keeps one Netty TCP connection to a file server and handles one file-part request at a time,
 * matching each server reply to the queued request. insertTask accepts a request only when the
 * queue is empty, sends it and starts a 30-second timeout on the app's delay handler. If no
 * channel is open, send calls connectServer, and channelActive sends the queued request once the
 * connection is up. Replies are handled in SocketChannelHandler.channelRead: it stores the
 * returned part, removes the request from the queue and reports through ITaskListener and
 * MainFileTask's listener. The fields open, dataQueue, mFailTask and mCheckTaskTimeOut are shared
 * by the caller's thread, the Netty event loop, a pool thread and the delay handler.
 */
package com.code.popchat.netty;

import android.content.Context;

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
import io.netty.channel.ChannelFutureListener;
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
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Package-private worker. Every outcome goes to the ITaskListener passed in, and the fpIndex
 * suffix on TAG also serves as the task's identifier.
 */
class FileTask {
    /**
     * Serves as both the log tag and the task id. The constructor appends fpIndex, so index "2"
     * gives "FileTask2", which getmTaskFp returns.
     */
    private String TAG = "FileTask";

    /**
     * Points at this instance, so anonymous callbacks can pass the task itself to the listener;
     * inside them, this would refer to the callback.
     */
    private FileTask mTask;
    private Context mContext;
    private Bootstrap bootstrap;
    /**
     * Volatile because channelActive, the connect thread and closeConnectAndRelease all write it
     * from different threads, and send reads it.
     */
    private volatile Channel open;

    private ITaskListener mITaskListener;
    /**
     * In practice this holds at most one request, because insertTask only adds when the queue is
     * empty. The head is the request waiting for a reply, and a reply, error, timeout or
     * disconnect polls it off.
     */
    private ConcurrentLinkedQueue<RequestFileBean> dataQueue;
    /**
     * Message fp of the request in flight. The error branches report it when the polled bean is
     * null or has no fp.
     */
    private String mTempRequestMsgFp;
    /**
     * Set when channelActive fails to send the queued request. connectServer resends it once it
     * finds the channel open, then clears it.
     */
    private RequestFileBean mFailTask;

    private Gson mGson;

    /**
     * Timeout runnable, created on first insert. Any reply cancels it through removeRunable, so it
     * fires only if no reply arrives within 30000 ms.
     */
    private CheckTaskTimeOut mCheckTaskTimeOut;
    private NioEventLoopGroup mNioEventLoopGroup;

    /**
     * initTask runs before mTask and mGson are set. This is fine because it only builds the
     * bootstrap; no connection is opened until send needs one.
     */
    FileTask(Context context, NioEventLoopGroup nioEventLoopGroup, ITaskListener iTaskListener, String fpIndex) {
        TAG = TAG + fpIndex;
        this.mContext = context;
        this.mITaskListener = iTaskListener;
        this.dataQueue = new ConcurrentLinkedQueue<>();
        this.mNioEventLoopGroup = nioEventLoopGroup;
        initTask();
        mTask = this;
        mGson = Iapplication.getInstance().getmGson();
        LogUtil.d(TAG, "task fp is: " + TAG);
    }

    /**
     * Builds the client bootstrap without connecting. TCP_NODELAY turns off write batching,
     * SO_KEEPALIVE turns on TCP keepalive, and a connect attempt fails after 5000 ms.
     * connectServer calls this again if bootstrap is null.
     */
    private void initTask() {
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------1");
        bootstrap = new Bootstrap();
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------2");
        bootstrap.channel(NioSocketChannel.class);
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------3");
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------4");
        bootstrap.group(mNioEventLoopGroup);
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------5");
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                ByteBuf delimiter = Unpooled.copiedBuffer(("+-*/").getBytes(StandardCharsets.UTF_8));
                socketChannel.pipeline().addLast(new DelimiterBasedFrameDecoder(41943040, delimiter));
                // Only the writer-idle time is set. After 20000 ms without a write, a WRITER_IDLE
                // event reaches userEventTriggered, which sends a ping.
                socketChannel.pipeline().addLast("idleStateHandler", new IdleStateHandler(
                        0, 20000, 0, TimeUnit.MILLISECONDS));
                socketChannel.pipeline().addLast(new SocketChannelHandler());
            }
        });
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------6");
    }

    /**
     * Last handler in the pipeline. It receives whole frames without the delimiter and turns
     * channel events into queue and listener updates.
     */
    private class SocketChannelHandler extends ChannelHandlerAdapter {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            LogUtil.d(TAG, "===channelActive===");
            // store the connected channel before sending
            open = ctx.channel();
            if (open == null || (!open.isOpen())) {
                LogUtil.e(TAG, "channelActive::channel is not ready and wait");
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(200);
                }
            }
            if ((open == null) || (!open.isOpen())) {
                LogUtil.e(TAG, "channelActive::channel is not ready and wait second");
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(400);
                }
            }
            if ((open == null) || (!open.isOpen())) {
                LogUtil.e(TAG, "channelActive::channel is not ready and wait third");
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(2000);
                }
            }

            if (dataQueue != null && (!dataQueue.isEmpty())) {
                LogUtil.d(TAG, "channelActive::dataQueue size:" + dataQueue.size());
                // peek, not poll: the request stays queued so the reply handler can poll it and
                // pass it on with its result.
                RequestFileBean nextRequestBean = dataQueue.peek();
                if (nextRequestBean != null) {
                    mTempRequestMsgFp = nextRequestBean.getMsgFp();
                    boolean sendResult = send(nextRequestBean, false);
                    LogUtil.d(TAG, "channelActive::send:" + sendResult);
                    if (!sendResult) {
                        // Kept for connectServer, which resends it on its next call once the
                        // channel is open.
                        mFailTask = nextRequestBean;
                    }
                } else {
                    LogUtil.d(TAG, "channelActive::get send part is null");
                    if (mITaskListener != null) {
                        mITaskListener.taskComplete(FileTask.this);
                    }
                }
            } else {
                LogUtil.d(TAG, "channelActive::no part to send");
                if (mITaskListener != null) {
                    mITaskListener.taskComplete(FileTask.this);
                }
            }
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // Copies the frame into an array and releases the reference-counted buffer. This
            // handler is last in the pipeline, so nothing else releases it.
            ByteBuf in = (ByteBuf) msg;
            byte[] datas = new byte[in.readableBytes()];
            in.readBytes(datas);
            in.release();
            LogUtil.d(TAG, "channelRead::reciver data");
            // Bean's type depends on CallBack. With 1 it is a Base.Bat_data, and the payload is
            // parsed here according to Code. With 0 it is cast directly as the decoded message.
            NettyMsgUtils.getInstance(mGson).NewDataParsing(datas, new NettyMsgUtils.CodeListener() {
                @Override
                public void Listener(Object Bean, int CallBack, String Code) {
                    if (CallBack == 1) {
                        Base.Bat_data batinfo = (Base.Bat_data) Bean;
                        ByteString batbyte = batinfo.getData();
                        switch (Code) {
                            // Reply carrying one part's bytes together with its lord hash and
                            // sheet hash.
                            case "b0000006":
                                LogUtil.d(TAG, "CRC_RES_GET_FIEL");
                                File.res_get_file getfile;
                                String fEx = null;
                                try {
                                    // Cancels the timeout first, so the 30-second runnable cannot
                                    // also poll and fail this request.
                                    removeRunable();
                                    byte[] sheetData;
                                    int size = 0;
                                    getfile = File.res_get_file.parseFrom(batbyte);
                                    sheetData = getfile.getSheetData().toByteArray();
                                    String lordHash = getfile.getLordHash();
                                    String sheetHash = getfile.getSheetHash();
                                    size = sheetData.length;
                                    // Looks up the split-file row by sheet hash and lord hash.
                                    // Data is written only if the row exists and holds no data
                                    // yet. For a duplicate reply the stored bytes stay as they are
                                    // and fEx stays null, so the voice flag below is not set.
                                    UserSplitFileBean userSplitFileBean = UserSplitFileHelper.getInstence().queryPerFile(sheetHash,
                                            lordHash, 0);
                                    if (null != userSplitFileBean && null == userSplitFileBean.getData()) {
                                        userSplitFileBean.setData(sheetData);
                                        fEx = userSplitFileBean.getFileextension();
                                        UserSplitFileHelper.getInstence().updatePerFile(userSplitFileBean);
                                    } else {
                                        LogUtil.e(TAG, "CRC_RES_GET_FIEL::repeat per");
                                    }
                                    if (dataQueue != null) {
                                        // Takes the finished request off the queue and records the
                                        // part size. For example, a 1024-byte part whose row has
                                        // extension "aac" gives perLength 1024 and voiceFile true.
                                        RequestFileBean requestFileBean = dataQueue.poll();
                                        if (requestFileBean != null) {
                                            requestFileBean.setPerLength(size);
                                            LogUtil.d(TAG, "CRC_RES_GET_FILE::file_ext is: " + fEx);
                                            if (fEx != null) {
                                                if (fEx.equalsIgnoreCase("aac")) {
                                                    requestFileBean.setVoiceFile(true);
                                                }
                                            }
                                            // The result goes to the listener MainFileTask holds
                                            // under "NettyFileUtils". If there is none, the case
                                            // is only logged and sent to Crashlytics.
                                            MainFileTask.FileListener fileListener = MainFileTask.getResDataListenerList("NettyFileUtils");
                                            if (fileListener != null) {
                                                LogUtil.d(TAG, "CRC_RES_UP_FIEL::mUploadFileListener not null");
                                                fileListener.Success("b0000006", requestFileBean);
                                            } else {
                                                LogUtil.e(TAG, "CRC_RES_GET_FILE::no listener to show");
                                                FirebaseCrashlytics.getInstance().recordException(new Exception("CRC_RES_GET_FILE::task no listener to show"));
                                            }
                                        } else {
                                            LogUtil.e(TAG, "CRC_RES_GET_FILE::request bean is null");
                                            FirebaseCrashlytics.getInstance().recordException(new Exception("CRC_RES_GET_FILE::task request bean is null"));
                                        }
                                    } else {
                                        LogUtil.e(TAG, "CRC_RES_GET_FIEL::dataQueue is null");
                                        dataQueue = new ConcurrentLinkedQueue<>();
                                        FirebaseCrashlytics.getInstance().recordException(new Exception("CRC_RES_GET_FILE::task dataQueue is null"));
                                    }
                                    // Reported even when the queue was empty or null, so the
                                    // caller sees the task as free for its next request.
                                    if (mITaskListener != null) {
                                        mITaskListener.taskComplete(mTask);
                                    } else {
                                        LogUtil.e(TAG, "CRC_RES_GET_FIEL::task listener is null");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If parsing or the database step throws, the current head, if
                                    // any, is popped and returned through taskError.
                                    if (mITaskListener != null && dataQueue != null && (!dataQueue.isEmpty())) {
                                        mITaskListener.taskError(dataQueue.poll());
                                    }
                                }
                                break;
                            // The payload parses as Base.Error. The request is popped, its fp is
                            // used if present (otherwise the last fp), then taskFail is reported
                            // and the error desc is shown through MainFileTask.
                            case "400500ab"://CRC后的错误
                                try {
                                    removeRunable();
                                    Base.Error errinfo = Base.Error.parseFrom(batbyte);
                                    int code = errinfo.getCode();
                                    String desc = errinfo.getDesc();
                                    int correspondCrcId = errinfo.getCorrespondCrcId();
                                    long correspondMsgId = errinfo.getCorrespondMsgId();
                                    LogUtil.d(TAG, "channelRead::OUTCODE-1 CRC_ERR code:" + code + " desc" + desc + " correspondCrcId:" + correspondCrcId + " correspondMsgId:" + correspondMsgId);
                                    RequestFileBean wrongBean = dataQueue.poll();
                                    //重新赋值fp
                                    if (wrongBean != null) {
                                        if (wrongBean.getMsgFp() != null) {
                                            mTempRequestMsgFp = wrongBean.getMsgFp();
                                        }
                                    }
                                    if (mITaskListener != null) {
                                        mITaskListener.taskFail(mTempRequestMsgFp);
                                    }
                                    MainFileTask.showErrorInfo(mTempRequestMsgFp, desc, 0);
                                } catch (InvalidProtocolBufferException e) {
                                    e.printStackTrace();
                                    if (mITaskListener != null && dataQueue != null && (!dataQueue.isEmpty())) {
                                        mITaskListener.taskError(dataQueue.poll());
                                    }
                                }
                                break;
                        }
                    } else if (CallBack == 0) {
                        switch (Code) {
                            case "800808"://心跳
                                LogUtil.d(TAG, "channelRead::receiver pong from file server");
                                break;
                            case "400500ab"://错误信息
                                removeRunable();
                                Base.Error errinfo = (Base.Error) Bean;
                                int code = errinfo.getCode();
                                String desc = errinfo.getDesc();
                                int correspondCrcId = errinfo.getCorrespondCrcId();
                                long correspondMsgId = errinfo.getCorrespondMsgId();
                                LogUtil.d(TAG, "channelRead::OUTCODE-0 CRC ERR in-->" + code + " and desc=" + desc + " and correspondCrcId=" + correspondCrcId + " correspondMsgId=" + correspondMsgId);
                                RequestFileBean errorBean = dataQueue.poll();
                                if (errorBean != null) {
                                    if (errorBean.getMsgFp() != null) {
                                        mTempRequestMsgFp = errorBean.getMsgFp();
                                    }
                                }
                                if (mITaskListener != null) {
                                    mITaskListener.taskFail(mTempRequestMsgFp);
                                }
                                MainFileTask.showErrorInfo(mTempRequestMsgFp, desc, 0);
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            cause.printStackTrace();
            removeRunable();
            if (mITaskListener != null) {
                if (dataQueue != null && (!dataQueue.isEmpty())) {
                    RequestFileBean errorBean = dataQueue.poll();
                    mITaskListener.taskError(errorBean);
                }
            }
            LogUtil.d(TAG, "exceptionCaught::channel error！！！" + cause.getMessage());
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                //写空闲20s之后触发 (心跳包)
                if (event.state() == IdleState.READER_IDLE) {
                    LogUtil.d(TAG, "======READER_IDLE======");
                } else if (event.state() == IdleState.WRITER_IDLE) {
                    LogUtil.d(TAG, "======WRITER_IDLE======");
                    sendPing();
                } else if (event.state() == IdleState.ALL_IDLE) {
                    LogUtil.d(TAG, "======ALL_IDLE======");
                }
            }
        }

        /**
         * 通道未激活
         *
         * @param ctx 上下文
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            LogUtil.d(TAG, "channelInactive!");
            ctx.close().sync();
        }

        /**
         * send(null, true) packages a "keepAlive" message of type -1 with no body object.
         */
        private void sendPing() {
            boolean result = send(null, true);
            LogUtil.d(TAG, "do send ping result:" + result);
        }
    }

    /**
     * Returns at once without network. If a channel is already open, it only resends mFailTask.
     * Otherwise it connects on a pool thread, so the caller of send is never blocked by the
     * connect.
     */
    private synchronized void connectServer() {
        LogUtil.d(TAG, "connectServer is start-> " + TAG);
        if (!NetworkUtils.isConnected()) {
            LogUtil.d(TAG, "NO network!!!");
            return;
        }
        boolean result = AccessforInspection(TAG + "_connect");
        if (result) {
            LogUtil.d(TAG, "server is ok!!!");
            if (mFailTask != null) {
                boolean sendResult = send(mFailTask, false);
                LogUtil.d(TAG, "server is ok and resend fail task result is: " + sendResult);
                mFailTask = null;
            }
        } else {
            ThreadPoolUtil.execute(() -> {
                try {
                    if (bootstrap == null) {
                        initTask();
                    }
                    // The host comes from MyConfig.fileIpList at the index saved in SPCommonUtils,
                    // on port 80. awaitUninterruptibly holds the pool thread until the connect
                    // succeeds or hits the 5000 ms timeout.
                    int ipIndex = SPCommonUtils.getInstance().getCurrentConnectIPIndex();
                    LogUtil.d(TAG, "NioEventLoopGroup currentConnectIPIndex is: " + ipIndex);
                    String host = MyConfig.fileIpList[ipIndex];
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------7_1");
                    ChannelFuture future = bootstrap.connect(host, 80).awaitUninterruptibly();
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------7_2");
                    if (future.isDone()) {
                        if (future.isSuccess()) {
                            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------8::connect suceess");
                            open = future.channel();
                            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------10");
                            // The pool thread stays here for as long as the connection lives. The
                            // steps after this run only once the channel closes: they cancel the
                            // timeout and fail any request still queued.
                            future.channel().closeFuture().sync();
                            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------11");
                            removeRunable();
                            mCheckTaskTimeOut = null;
                            if (mITaskListener != null) {
                                if (dataQueue != null && (!dataQueue.isEmpty())) {
                                    RequestFileBean failBean = dataQueue.poll();
                                    mITaskListener.taskError(failBean);
                                }
                            }
                            if (mCheckTaskTimeOut != null) {
                                Iapplication.getInstance().getDelyHander().removeCallbacks(mCheckTaskTimeOut);
                            }
                            mCheckTaskTimeOut = null;

                        } else {
                            // Connect failed: a toast is shown, the queued request goes back
                            // through taskError, and the half-created channel is closed.
                            LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error");
                            ToastUtil.showLong("connect file server error");
                            if (mITaskListener != null) {
                                if (dataQueue != null && (!dataQueue.isEmpty())) {
                                    RequestFileBean failBean = dataQueue.poll();
                                    mITaskListener.taskError(failBean);
                                }
                            }
                            if (future.channel() != null) {
                                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error and close channel");
                                future.channel().close();
                            }
                        }
                    }
                    LogUtil.d(TAG, "NioEventLoopGroup start step-----------------12");
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, "connect server error----------!");
                }
            });
        }
    }

    /**
     * Reads open once into a local, so a concurrent write to the field cannot change it between
     * the null check and close. Clearing open makes the next send reconnect.
     */
    void closeConnectAndRelease() {
        Channel tempChannel = open;
        if (tempChannel != null) {
            tempChannel.close();
        }
        open = null;
    }

    /**
     * Accepts a request only when the queue is empty. A busy task hands the request straight back
     * through taskError, and a null request is reported as taskComplete.
     */
    void insertTask(RequestFileBean requestBean) {
        if (requestBean != null) {
            if (dataQueue.isEmpty()) {
                String fileFp = requestBean.getMsgFp();
                String currentPerHash = requestBean.getPerHash();
                LogUtil.d(TAG, "insertTask::msg fp is: " + fileFp);
                dataQueue.add(requestBean);
                LogUtil.d(TAG, "insertTask::queue size is: " + dataQueue.size() + " and current per hash is： " + currentPerHash);
                mTempRequestMsgFp = requestBean.getMsgFp();
                // The result does not affect queueing. Without an open channel, send starts
                // connectServer and returns false, the request stays queued, and channelActive
                // sends it after connecting.
                boolean result = send(requestBean, false);
                if (mCheckTaskTimeOut == null) {
                    mCheckTaskTimeOut = new CheckTaskTimeOut();
                }
                // Started on every insert, whether or not the send went out. If no reply arrives
                // within 30000 ms, CheckTaskTimeOut fails the request and closes the channel.
                Iapplication.getInstance().getDelyHander().postDelayed(mCheckTaskTimeOut, 30000);
                LogUtil.d(TAG, "insertTask result:" + result);
            } else {
                LogUtil.d(TAG, "insertTask fail of task is busy");
                if (mITaskListener != null) {
                    mITaskListener.taskError(requestBean);
                } else {
                    LogUtil.d(TAG, "insertTask::back data error_2");
                }
            }
        } else {
            LogUtil.d(TAG, "insertTask::request bean is null");
            if (mITaskListener != null) {
                mITaskListener.taskComplete(this);
            }
        }
    }

    /**
     * Leaves it to the listener to decide whether this task should take another request.
     */
    void notifyDataChange() {
        if (mITaskListener != null) {
            LogUtil.d(TAG, "notifyDataChange::do check data queue");
            mITaskListener.checkDataQueue(mTask);
        }
    }

    /**
     * Uses the same monitor as the synchronized connectServer and AccessforInspection. Because
     * insertTask adds only to an empty queue, the result is normally 0 or 1.
     */
    int getTaskSize() {
        synchronized (FileTask.this) {
            return dataQueue.size();
        }
    }

    String getmTaskFp() {
        return TAG;
    }

    /**
     * Callbacks for a task's outcomes. taskError returns a request, taskComplete marks the task
     * free, taskFail gives the fp of a request the server rejected, and checkDataQueue asks for
     * more work.
     */
    interface ITaskListener {

        void taskError(RequestFileBean requestFileBean);

        void taskComplete(FileTask fileTask);

        void taskFail(String msgFp);

        void checkDataQueue(FileTask fileTask);
    }

    /**
     * Only cancels a posted timeout and leaves the field set. Any exception from the handler
     * lookup is swallowed.
     */
    private void removeRunable() {
        try {
            if (mCheckTaskTimeOut != null) {
                Iapplication.getInstance().getDelyHander().removeCallbacks(mCheckTaskTimeOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a channel exists and reports open. mfp is used only for the log line.
     */
    private synchronized boolean AccessforInspection(String mfp) {
        boolean flag = false;
        try {
            LogUtil.d(TAG, "=====================AccessforInspection=====================from: " + mfp);
            if ((open != null) && (open.isOpen())) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Runs on the app's delay handler 30000 ms after insertTask unless a reply cancels it. It
     * fails the head request, drops the runnable and closes the connection, so the next send
     * reconnects.
     */
    class CheckTaskTimeOut implements Runnable {

        @Override
        public void run() {
            if (mITaskListener != null) {
                if (dataQueue != null && (!dataQueue.isEmpty())) {
                    RequestFileBean errorBean = dataQueue.poll();
                    mITaskListener.taskError(errorBean);
                }
            }
            removeRunable();
            mCheckTaskTimeOut = null;
            closeConnectAndRelease();
        }
    }

    /**
     * Returns true once the packaged bytes are handed to writeAndFlush, not when they are
     * delivered; the write listener only logs. With no open channel it starts connectServer and
     * returns false. Without network it returns false and changes nothing.
     */
    private boolean send(Object obj, boolean isHeart) {
        if ((open != null) && (open.isOpen())) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtil.d(TAG, "no network and can not send msg!!!");
                    return false;
                }
                String compressType;
                int msgtype;
                // Heartbeats use type -1 with "keepAlive", and file requests use type 100 with
                // "file".
                if (isHeart) {
                    compressType = "keepAlive";
                    msgtype = -1;
                } else {
                    compressType = "file";
                    msgtype = 100;
                }
                byte[] bytes = NettyMsgUtils.getInstance(mGson).NewDataPackaging(mContext, obj, compressType, msgtype, null);
                LogUtil.d(TAG, "WREIT------发送的文件包长度（带封包数据）");
                // The buffer is sized to exactly the packaged length before the bytes are copied
                // in.
                ByteBuf dataToServer = Unpooled.buffer(bytes.length);
                dataToServer.writeBytes(bytes);
                open.writeAndFlush(dataToServer).addListener(new ChannelFutureListener() {

                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        if (future.isSuccess()) {
                            LogUtil.d(TAG, "WREIT------发送的文件包成功");
                        } else {
                            LogUtil.d(TAG, "WREIT------发送的文件包失败");
                        }
                    }
                });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "send msg error exception::----------" + e.getMessage());
                // If packaging or the write throws, the timeout is cancelled and the queued
                // request is returned through taskError, so the caller can retry it.
                removeRunable();
                if (mITaskListener != null) {
                    if (dataQueue != null && (!dataQueue.isEmpty())) {
                        RequestFileBean errorBean = dataQueue.poll();
                        mITaskListener.taskError(errorBean);
                    }
                }
                return false;
            }
        } else {
            LogUtil.d(TAG, "send msg error by tcp is null and restart it!");
            connectServer();
        }
        return false;
    }

}
