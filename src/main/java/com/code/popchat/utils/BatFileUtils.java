/*
 * Passes an upload error code from the file task to one registered listener. Each
 * setSendErrorLinstener replaces the one before it, and closeSendErrorLinstener drops it.
 */
package com.code.popchat.utils;

/**
 * 聊天文件发送失败的通知: the file task reports an upload error here and the open chat screen
 * shows it.
 */
public class BatFileUtils {
    private static BatFileUtils mInstance;
    private SendErrorLinstener mSendErrorLinstener;

    public interface SendErrorLinstener {
        void sendError(String code);
    }

    public static BatFileUtils getInstance() {
        if (mInstance == null) {
            synchronized (BatFileUtils.class) {
                if (mInstance == null) {
                    mInstance = new BatFileUtils();
                }
            }
        }
        return mInstance;
    }

    private BatFileUtils() {
    }

    public void setSendErrorLinstener(SendErrorLinstener linstener) {
        this.mSendErrorLinstener = linstener;
    }

    public void closeSendErrorLinstener() {
        this.mSendErrorLinstener = null;
    }

    public void notifyUploadError(String code) {
        // The listener is read into a local once, so a close between the null check and the call
        // still leaves a listener to call.
        SendErrorLinstener linstener = mSendErrorLinstener;
        // With no listener set, the error is dropped, not queued.
        if (linstener != null) {
            linstener.sendError(code);
        }
    }
}
