/*
 * Uploads one file request at a time over a raw TCP connection to a file server and reports the
 * outcome to an ITaskListener. insertTask queues a request only when the queue is empty and tries
 * to send it; if no channel is open, send calls connectServer, which connects on a pool thread,
 * and once the channel becomes active SocketChannelHandler sends the queued request. Replies
 * arrive in channelRead, which dequeues the request and calls taskComplete or taskFail. A 30
 * second CheckTaskTimeOut, a channel exception or a closed connection instead dequeue it and call
 * taskError. The channel field open, the queue, mFileBean and the timeout runnable are shared
 * between callers, the pool thread and the Netty event loop.
 */
package com.code.popchat.netty;

import android.content.Context;

import batprotobuf.Base;

import com.blankj.utilcode.util.NetworkUtils;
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

class UploadFileTask {
    /**
     * Holds the request in flight. Only insertTask adds to it, and only when it is empty, so it
     * holds at most one bean; the success, error, exception and timeout paths poll it.
     */
    private ConcurrentLinkedQueue<RequestFileBean> dataQueue;
    /**
     * Starts as the class name and gets the constructor's tempTag appended. Besides logging,
     * getmTaskFp returns it as this task's identifier, so a tempTag of "_1" gives
     * "UploadFileTask_1".
     */
    private String TAG = "UploadFileTask";
    private ITaskListener mITaskListener;
    private Bootstrap bootstrap;
    /**
     * Volatile because it is written on the pool thread and the event loop and read by callers of
     * send. A null or closed channel makes send reconnect instead of writing.
     */
    private volatile Channel open;
    private Context mContext;
    private CheckTaskTimeOut mCheckTaskTimeOut;
    /**
     * Last non-null request passed to send. The success reply hands this bean to the upload
     * listener, so a keep-alive send with a null request leaves it unchanged.
     */
    private RequestFileBean mFileBean;
    private NioEventLoopGroup mNioEventLoopGroup;
    /**
     * Request that could not be sent when the channel became active. connectServer resends it once
     * it finds the channel open, then clears it.
     */
    private RequestFileBean mFailTask;
    private UploadFileTask mTask;
    /**
     * msgFp reported to taskFail and showErrorInfo. It keeps the value from channelActive when the
     * bean dequeued on an error reply is null or has no msgFp.
     */
    private String mTempRequestMsgFp;
    private Gson mGson;

    /**
     * mNioEventLoopGroup must be assigned before initTask, because the bootstrap is bound to it
     * there. mTask is a self reference used inside the handler callbacks.
     */
    UploadFileTask(Context context, NioEventLoopGroup nioEventLoopGroup, ITaskListener iTaskListener, String tempTag) {
        this.TAG += tempTag;
        this.mContext = context;
        this.mITaskListener = iTaskListener;
        dataQueue = new ConcurrentLinkedQueue<>();
        this.mNioEventLoopGroup = nioEventLoopGroup;
        initTask();
        mTask = this;
        mGson = Iapplication.getInstance().getmGson();
        LogUtil.d(TAG, "task fp is: " + TAG);
    }

    private void initTask() {
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------1");
        bootstrap = new Bootstrap();
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------2");
        bootstrap.channel(NioSocketChannel.class);
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------3");
        // A connect attempt fails after 5000 ms, which bounds the awaitUninterruptibly wait in
        // connectServer; TCP_NODELAY sends small packets without batching delay.
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000);
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------4");
        bootstrap.group(mNioEventLoopGroup);
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------5");
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                // 自定义分隔符进行分包
                String split = "+-*/";
                // Inbound data is split on this four-byte delimiter, with up to 1024*1024*40 =
                // 41,943,040 bytes per frame. A longer frame makes the decoder raise an error,
                // which ends up in exceptionCaught.
                ByteBuf delimiter = Unpooled.copiedBuffer(split.getBytes(StandardCharsets.UTF_8));
                ch.pipeline().addLast(new DelimiterBasedFrameDecoder(1024 * 1024 * 40, delimiter));

                // Only writer idle is enabled: after 20,000 ms without a write, userEventTriggered
                // sends a keep-alive ping.
                ch.pipeline().addLast("idleStateHandler", new IdleStateHandler(0, 20 * 1000, 0, TimeUnit.MILLISECONDS));
                // Added last, so it receives frames that the decoder has already split.
                ch.pipeline().addLast(new SocketChannelHandler());
            }
        });
        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------6");
    }

    /**
     * Returns early when there is no network. If a channel is already open, it only resends
     * mFailTask, if set. Otherwise it connects on a pool thread so that the caller is not blocked.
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
            // Requests that were queued before the channel opened are sent by channelActive, so
            // only the recorded failed one needs resending here.
            if (mFailTask != null) {
                boolean send = send(mFailTask, false);
                LogUtil.d(TAG, "server is ok and resend fail task result is: " + send);
                mFailTask = null;
            }
            return;
        }
        // After a successful connect, this pool thread stays blocked for the whole life of the
        // connection, because it waits on the close future below.
        ThreadPoolUtil.execute(() -> {
            try {
                if (bootstrap == null) {
                    initTask();
                }
                // The server address comes from a stored index into MyConfig.fileIpList; port 80
                // is fixed.
                int currentConnectIPIndex = SPCommonUtils.getInstance().getCurrentConnectIPIndex();
                LogUtil.d(TAG, "NioEventLoopGroup currentConnectIPIndex is: " + currentConnectIPIndex);
                String ip = MyConfig.fileIpList[currentConnectIPIndex];
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------7_1");
                // awaitUninterruptibly returns only once the attempt has finished, whether it
                // succeeded or failed, so isDone holds here.
                ChannelFuture future = bootstrap.connect(ip, 80).awaitUninterruptibly();
                LogUtil.d(TAG, "NioEventLoopGroup start step-----------------7_2");
                if (future.isDone()) {
                    if (future.isSuccess()) {
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------8::connect suceess");
                        // channelActive sets the same field on the event loop and may run first.
                        open = future.channel();
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------10");
                        // 等待 直到 channel关闭
                        future.channel().closeFuture().sync();
                        // Reached after the connection closed. The timeout is cancelled and any
                        // request still queued is reported as an error, because no reply can come
                        // for it now.
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------11");
                        removeRunable();
                        mCheckTaskTimeOut = null;
                        if (mITaskListener != null) {
                            if (dataQueue != null && !dataQueue.isEmpty()) {
                                RequestFileBean poll = dataQueue.poll();
                                mITaskListener.taskError(poll);
                            }
                        }
                    } else {
                        // On failure, the queued request, if any, goes back through taskError and
                        // the unconnected channel is closed.
                        LogUtil.d(TAG, "NioEventLoopGroup start step-----------------9::connect error");
                        ToastUtil.showLong("connect file server error");
                        if (mITaskListener != null) {
                            if (dataQueue != null && !dataQueue.isEmpty()) {
                                RequestFileBean poll = dataQueue.poll();
                                mITaskListener.taskError(poll);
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

    /**
     * Asks the listener to check its data queue for this task; it does nothing when there is no
     * listener.
     */
    void notifyDataChange() {
        if (mITaskListener != null) {
            LogUtil.d(TAG, "notifyDataChange::do check data queue");
            mITaskListener.checkDataQueue(mTask);
        }
    }

    /**
     * True only when a channel exists and is open; the tag only labels the log line.
     */
    private synchronized boolean AccessforInspection(String tag) {
        try {
            LogUtil.d(TAG, "=====================AccessforInspection=====================from: " + tag);
            boolean ready = false;
            if (open != null && open.isOpen()) {
                ready = true;
            }
            return ready;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closing the channel ends the closeFuture wait in connectServer. Nulling open makes the next
     * send reconnect.
     */
    void closeConnectAndRelease() {
        if (open != null) {
            open.close();
        }
        open = null;
    }

    /**
     * Cancels the pending timeout on the application's delay handler. Every path that settles a
     * request calls it, so the timeout does not report that request again.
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
     * 超时线程，转到dhandler去
     */
    class CheckTaskTimeOut implements Runnable {
        /**
         * Runs on the delay handler 30 s after insertTask unless something cancels it. It reports
         * the queued request through taskError, then closes the connection so the next request
         * reconnects.
         */
        @Override
        public void run() {
            if (mITaskListener != null) {
                if (dataQueue != null && !dataQueue.isEmpty()) {
                    RequestFileBean poll = dataQueue.poll();
                    mITaskListener.taskError(poll);
                }
            }

            removeRunable();
            mCheckTaskTimeOut = null;
            closeConnectAndRelease();
        }
    }

    /**
     * Owner callbacks: taskComplete when this task can take new work (including when there was
     * nothing to send), taskError with a request that was not completed, and taskFail with the
     * msgFp of a request the server answered with an error.
     */
    interface ITaskListener {
        void taskComplete(UploadFileTask uploadFileTask);

        void checkDataQueue(UploadFileTask uploadFileTask);

        void taskError(RequestFileBean requestFileBean);

        void taskFail(String msgFp);
    }

    /**
     * A null bean only signals completion. Otherwise the bean is accepted only if the queue is
     * empty, and a request arriving while one is in flight goes straight back through taskError.
     * For example, two calls before any reply send the first and return the second.
     */
    void insertTask(RequestFileBean requestFileBean) {
        if (requestFileBean == null) {
            LogUtil.d(TAG, "insertTask::request bean is null");
            if (mITaskListener != null) {
                mITaskListener.taskComplete(this);
            }
            return;
        }

        if (dataQueue.isEmpty()) {
            String msgFp = requestFileBean.getMsgFp();
            LogUtil.d(TAG, "insertTask::msg fp is: " + msgFp);
            dataQueue.add(requestFileBean);
            LogUtil.d(TAG, "insertTask::queue size is: " + dataQueue.size() + " and current per hash is： " + requestFileBean.getPerHash());
            // If no channel is open, send returns false and starts a connection; channelActive
            // then sends the queued bean, so false here does not end the request.
            boolean send = send(requestFileBean, false);
            // One timeout runnable is reused, and it is posted for 30,000 ms whether or not the
            // send succeeded.
            if (mCheckTaskTimeOut == null) {
                mCheckTaskTimeOut = new CheckTaskTimeOut();
            }
            Iapplication.getInstance().getDelyHander().postDelayed(
                    mCheckTaskTimeOut, 30 * 1000);
            LogUtil.d(TAG, "insertTask result:" + send);
        } else {
            LogUtil.d(TAG, "insertTask fail of task is busy");
            if (mITaskListener != null) {
                mITaskListener.taskError(requestFileBean);
            } else {
                LogUtil.d(TAG, "insertTask::back data error");
            }
        }
    }

    /**
     * Returns true once the write is queued, not when it is delivered; the write listener only
     * logs the outcome. With no open channel it calls connectServer and returns false.
     */
    private boolean send(RequestFileBean requestFileBean, boolean isKeepLive) {
        boolean result = false;
        if (open != null && open.isOpen()) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtil.d(TAG, "no network and can not send msg!!!");
                    return result;
                }
                int type;
                String description;
                // Keep-alive packets use type -1 with a null request, and file packets use type
                // 97.
                if (isKeepLive) {
                    type = -1;//心跳
                    description = "keepAlive";
                } else {
                    type = 97;
                    description = "file";
                }
                if (requestFileBean != null) {
                    mFileBean = requestFileBean;
                }
                // NettyMsgUtils builds the complete packet bytes from the request, description and
                // type; they are copied into a fresh buffer for writing.
                byte[] bytes = NettyMsgUtils.getInstance(this.mGson).NewDataPackaging(mContext, requestFileBean, description, type, null);
                LogUtil.d(TAG, "WREIT------发送的文件包长度（带封包数据）");
                ByteBuf buf = Unpooled.buffer(bytes.length);
                buf.writeBytes(bytes);
                open.writeAndFlush(buf).addListeners((ChannelFutureListener) future -> {
                    if (future.isSuccess()) {
                        LogUtil.d(TAG, "WREIT------发送的文件包成功");
                    } else {
                        LogUtil.d(TAG, "WREIT------发送的文件包失败");
                    }
                });
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "send msg error exception::----------" + e.getMessage());
                // An exception while packaging or writing ends the attempt: the timeout is
                // cancelled and the queued request is handed back through taskError.
                removeRunable();
                if (mITaskListener != null) {
                    if (dataQueue != null && !dataQueue.isEmpty()) {
                        RequestFileBean poll = dataQueue.poll();
                        mITaskListener.taskError(poll);
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "send msg error by tcp is null and restart it!");
            connectServer();
        }
        return result;
    }

    String getmTaskFp() {
        return TAG;
    }

    /**
     * With insertTask adding only to an empty queue, this is 0 or 1.
     */
    synchronized int getTaskSize() {
        return dataQueue.size();
    }

    /**
     * Runs on the event loop of the connected channel and drives sending, reply handling and
     * keep-alive.
     */
    private class SocketChannelHandler extends ChannelHandlerAdapter {

        /**
         * Sends the queued request as soon as the connection is up. The waits of 200, 400 and 2000
         * ms, up to 2600 ms in total, run only while the channel still reports not open, and they
         * block this event loop thread. The request is peeked, not polled, so it stays queued
         * until a reply or failure removes it; if send fails, it is kept in mFailTask for
         * connectServer. With nothing queued, the listener gets taskComplete.
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            LogUtil.d(TAG, "===channelActive===");
            // store the connected channel before sending
            open = ctx.channel();
            if (open == null || !open.isOpen()) {
                LogUtil.e(TAG, "channelActive::channel is not ready and wait");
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

            if (dataQueue != null && !dataQueue.isEmpty()) {
                LogUtil.d(TAG, "channelActive::dataQueue size:" + dataQueue.size());
                RequestFileBean fileBean = dataQueue.peek();
                if (fileBean != null) {
                    mTempRequestMsgFp = fileBean.getMsgFp();
                    boolean send = send(fileBean, false);
                    LogUtil.d(TAG, "channelActive::send:" + send);
                    if (!send) {
                        mFailTask = fileBean;
                    }
                } else {
                    LogUtil.d(TAG, "channelActive::get send part is null");
                    if (mITaskListener != null) {
                        mITaskListener.taskComplete(UploadFileTask.this);
                    }
                }
            } else {
                LogUtil.d(TAG, "channelActive::no part to send");
                if (mITaskListener != null) {
                    mITaskListener.taskComplete(UploadFileTask.this);
                }
            }
        }

        /**
         * Copies the frame into an array and releases the buffer, since this last handler consumes
         * it. NettyMsgUtils decodes the bytes and calls back with a type and a class code: type 1
         * carries a Bat_data whose payload is parsed here, and type 0 delivers an already parsed
         * object.
         */
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            //接收服务器数据
            ByteBuf msgDatas = (ByteBuf) msg;
            byte[] bytes = new byte[msgDatas.readableBytes()];
            msgDatas.readBytes(bytes);
            msgDatas.release();
            LogUtil.d(TAG, "channelRead::reciver data");
            NettyMsgUtils.getInstance(mGson).NewDataParsing(bytes, new NettyMsgUtils.CodeListener() {
                @Override
                public void Listener(Object in, int type, String classCode) {
                    switch (type) {
                        case 1: //正常返回
                            Base.Bat_data batData = (Base.Bat_data) in;
                            ByteString dataBuf = batData.getData();
                            switch (classCode) {
                                // Success reply: it hands mFileBean to the listener registered
                                // under "NettyFileUtils", dequeues the request and calls
                                // taskComplete so the owner can insert the next one.
                                case "b0000004":
                                    LogUtil.d(TAG, "CRC_RES_UP_FIEL");
                                    try {
                                        removeRunable();
                                        MainFileTask.FileListener uploadFileListener = MainFileTask.getResDataListenerList("NettyFileUtils");
                                        if (uploadFileListener != null) {
                                            LogUtil.d(TAG, "CRC_RES_UP_FIEL::mUploadFileListener not null");
                                            if (mFileBean != null) {
                                                uploadFileListener.Success("b0000004", mFileBean);
                                            } else {
                                                String errInfo = "CRC_RES_UP_FIEL::upload request bean is null";
                                                LogUtil.e(TAG, errInfo);
                                                FirebaseCrashlytics.getInstance().recordException(new Exception(errInfo));
                                            }

                                        } else {
                                            LogUtil.e(TAG, "CRC_RES_UP_FIEL::mUploadFileListener is null");
                                        }
                                        if (dataQueue != null && !dataQueue.isEmpty()) {
                                            LogUtil.d(TAG, "CRC_RES_UP_FIEL::before dataQueue size:" + dataQueue.size());
                                            RequestFileBean poll = dataQueue.poll();
                                            String removePerHash = null;
                                            if (poll != null) {
                                                removePerHash = poll.getPerHash();
                                            }

                                            LogUtil.d(TAG, "CRC_RES_UP_FIEL::after dataQueue size:" + dataQueue.size() + " and remove hash is: " + removePerHash);
                                        }
                                        if (mITaskListener != null) {
                                            mITaskListener.taskComplete(mTask);
                                        } else {
                                            LogUtil.d(TAG, "CRC_RES_UP_FIEL::dataQueue is null");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // Error reply inside a Bat_data: the payload is parsed as
                                // Base.Error, the request is dequeued and its msgFp is reported
                                // through taskFail and showErrorInfo. If parsing fails, the error
                                // is only printed, and the request stays queued with its timeout
                                // already cancelled.
                                case "400500ab":
                                    try {
                                        removeRunable();
                                        Base.Error error = Base.Error.parseFrom(dataBuf);
                                        int code = error.getCode();
                                        String desc = error.getDesc();
                                        int correspondCrcId = error.getCorrespondCrcId();
                                        long correspondMsgId = error.getCorrespondMsgId();
                                        LogUtil.d(TAG, "channelRead::OUTCODE-1 CRC_ERR code:" + code + " desc" + desc + " correspondCrcId:" + correspondCrcId + " correspondMsgId:" + correspondMsgId);
                                        // If the queue is already empty, poll returns null and the
                                        // previous mTempRequestMsgFp is reported.
                                        RequestFileBean poll = dataQueue.poll();
                                        if (poll != null) {
                                            if (poll.getMsgFp() != null) {
                                                mTempRequestMsgFp = poll.getMsgFp();
                                            }
                                        }
                                        if (mITaskListener != null) {
                                            mITaskListener.taskFail(mTempRequestMsgFp);
                                        }

                                        MainFileTask.showErrorInfo(mTempRequestMsgFp, desc, 0);
                                    } catch (InvalidProtocolBufferException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            break;
                        case 0:
                            switch (classCode) {
                                // A pong reply to the keep-alive needs no action.
                                case "800808":
                                    LogUtil.d(TAG, "channelRead::receiver pong from file server");
                                    break;
                                // Same handling as the type 1 error reply, but the callback
                                // already delivers a Base.Error, so no parsing is needed.
                                case "400500ab":
                                    removeRunable();
                                    Base.Error error = (Base.Error) in;
                                    int code = error.getCode();
                                    String desc = error.getDesc();
                                    int correspondCrcId = error.getCorrespondCrcId();
                                    long correspondMsgId = error.getCorrespondMsgId();
                                    LogUtil.d(TAG, "channelRead::OUTCODE-0 CRC ERR in-->" + code + " and desc=" + desc
                                            + " and correspondCrcId=" + correspondCrcId + " correspondMsgId=" + correspondMsgId
                                    );
                                    RequestFileBean poll = dataQueue.poll();
                                    if (poll != null) {
                                        if (poll.getMsgFp() != null) {
                                            mTempRequestMsgFp = poll.getMsgFp();
                                        }
                                    }
                                    if (mITaskListener != null) {
                                        mITaskListener.taskFail(mTempRequestMsgFp);
                                    }
                                    MainFileTask.showErrorInfo(mTempRequestMsgFp, desc, 0);
                                    break;
                            }
                            break;
                    }
                }
            });
        }

        /**
         * Cancels the timeout and reports the queued request through taskError; the channel itself
         * is not closed here.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            cause.printStackTrace();
            removeRunable();
            if (mITaskListener != null) {
                if (dataQueue != null && !dataQueue.isEmpty()) {
                    RequestFileBean poll = dataQueue.poll();
                    mITaskListener.taskError(poll);
                }
            }

            LogUtil.d(TAG, "exceptionCaught::channel error！！！" + cause.getMessage());
        }

        /**
         * With the idle handler configured above, only WRITER_IDLE fires, after 20 s without a
         * write, and a ping keeps the connection in use.
         */
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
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
         * Closes through the context and blocks until the close has finished.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            LogUtil.d(TAG, "channelInactive!");
            ctx.close().sync();
        }

        /**
         * 发送PING消息到服务器
         */
        private void sendPing() {
            // A null request leaves mFileBean unchanged. If no channel is open, send calls
            // connectServer instead of writing.
            boolean send = send(null, true);
            LogUtil.d(TAG, "do send ping result:" + send);
        }


    }
}
