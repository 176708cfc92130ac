package com.code.library.bean.chatbean.chat;

/**
 * A picture row: its local file, the upload progress in percent and whether it is encrypted.
 */
public class ChatImageBean extends ChatBaseBean {

    private String localPath;
    private int currentProgress;
    private boolean encry;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public boolean isEncry() {
        return encry;
    }

    public void setEncry(boolean encry) {
        this.encry = encry;
    }
}
