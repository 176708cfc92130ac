/*
 * Checks the chat connection on its own HandlerThread. startCheck schedules mCheckRunnable, which
 * posts itself again every CHECK_TIME while ServiceHandler reports the server ok. On the first
 * failed check it asks for a restart and stops posting itself, so checking resumes only after
 * another startCheck. stopHandler cancels the check that is waiting.
 */
package com.code.popchat.netty;

import android.os.Handler;
import android.os.HandlerThread;

import com.code.library.utils.LogUtil;

/**
 * 心跳检查循环: while the chat channel is up, checks it every 30 s and restarts it when it is
 * no longer open.
 */
public class HeartLoopThread {
    private static final String TAG = "HeartLoopThread";
    /**
     * 30,000 ms between checks.
     */
    private static final long CHECK_TIME = 30 * 1000;
    private static HeartLoopThread mInstance;
    private Handler mHandler;

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (ServiceHandler.getInstance().tcpServerIsOk(TAG)) {
                LogUtil.d(TAG, "check::server is ok");
                mHandler.postDelayed(this, CHECK_TIME);
            } else {
                LogUtil.d(TAG, "check::server is not ok and restart");
                ServiceHandler.getInstance().restartServer(TAG);
            }
        }
    };

    public static HeartLoopThread getInstance() {
        if (mInstance == null) {
            synchronized (HeartLoopThread.class) {
                if (mInstance == null) {
                    mInstance = new HeartLoopThread();
                }
            }
        }
        return mInstance;
    }

    private HeartLoopThread() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * 开始检查, the first check after delay ms plus one period.
     */
    public void startCheck(int delay) {
        LogUtil.d(TAG, "startCheck::delay is: " + delay);
        // Removing the pending check first keeps at most one queued. For example, startCheck(5000)
        // runs the first check after 35,000 ms.
        mHandler.removeCallbacks(mCheckRunnable);
        mHandler.postDelayed(mCheckRunnable, delay + CHECK_TIME);
    }

    public void stopHandler() {
        LogUtil.d(TAG, "stopHandler");
        mHandler.removeCallbacks(mCheckRunnable);
    }
}
