package com.code.popchat.netty;

import android.os.Handler;
import android.os.HandlerThread;

import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.library.utils.LogUtil;
import com.code.popchat.service.MsgService;
import com.google.protobuf.MessageLite;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 临时消息回执循环: a sent temp-chat message waits here for its receipt ("Hz"). Every 5 s the
 * messages without a receipt for 10 s are sent again, at most 3 times; then they are marked
 * failed.
 */
public class TempMessageLoopThread {
    private static final String TAG = "TempMessageLoopThread";
    private static final long LOOP_TIME = 5 * 1000;
    private static final long RESEND_TIME = 10 * 1000;
    private static final int MAX_SEND_TIMES = 3;
    private static TempMessageLoopThread mInstance;

    private final Handler mHandler;
    private final ConcurrentHashMap<String, WaitingMsg> mWaitingMap = new ConcurrentHashMap<>();

    private static class WaitingMsg {
        MessageLite req;
        String crc;
        long sendTime;
        int sendTimes;
    }

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<String, WaitingMsg>> iterator = mWaitingMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, WaitingMsg> entry = iterator.next();
                WaitingMsg msg = entry.getValue();
                if (now - msg.sendTime < RESEND_TIME) {
                    continue;
                }
                if (msg.sendTimes >= MAX_SEND_TIMES) {
                    LogUtil.d(TAG, "loop::no receipt and fail fp is: " + entry.getKey());
                    if (mWaitingMap.remove(entry.getKey(), msg)) {
                        TempChatMessageHelper.getSingleton().updateState(entry.getKey(), TempChatMessageHelper.STATE_FAIL);
                    }
                } else {
                    LogUtil.d(TAG, "loop::resend fp is: " + entry.getKey());
                    msg.sendTimes++;
                    msg.sendTime = now;
                    MsgService.send(msg.req, msg.crc, 1, null);
                }
            }
            mHandler.postDelayed(this, LOOP_TIME);
        }
    };

    public static TempMessageLoopThread getInstance() {
        if (mInstance == null) {
            synchronized (TempMessageLoopThread.class) {
                if (mInstance == null) {
                    mInstance = new TempMessageLoopThread();
                }
            }
        }
        return mInstance;
    }

    private TempMessageLoopThread() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public void startLoop() {
        mHandler.removeCallbacks(mLoopRunnable);
        mHandler.postDelayed(mLoopRunnable, LOOP_TIME);
    }

    /**
     * 等待回执: req was just sent with crc (the first send counts).
     */
    public void addReceivedHz(String fp, MessageLite req, String crc) {
        WaitingMsg msg = new WaitingMsg();
        msg.req = req;
        msg.crc = crc;
        msg.sendTime = System.currentTimeMillis();
        msg.sendTimes = 1;
        mWaitingMap.put(fp, msg);
    }

    /**
     * 收到回执. type 1: the receipt of message fp, which is now sent. type 16 (the peer's account
     * is gone) and 17 (the chat refused the message): every message still waiting fails; fp is
     * then "temp".
     */
    public void removeReceivedHz(String fp, int type) {
        LogUtil.d(TAG, "removeReceivedHz::fp is: " + fp + " and type is: " + type);
        if (type == 1) {
            if (fp != null && mWaitingMap.remove(fp) != null) {
                TempChatMessageHelper.getSingleton().updateState(fp, TempChatMessageHelper.STATE_SUCCESS);
            }
        } else {
            for (String waitingFp : mWaitingMap.keySet()) {
                mWaitingMap.remove(waitingFp);
                TempChatMessageHelper.getSingleton().updateState(waitingFp, TempChatMessageHelper.STATE_FAIL);
            }
        }
    }

    /**
     * 清空 at logout: nothing is sent again.
     */
    public void clear() {
        mWaitingMap.clear();
    }
}
