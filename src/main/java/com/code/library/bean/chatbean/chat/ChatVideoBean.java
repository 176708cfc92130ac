package com.code.library.bean.chatbean.chat;

/**
 * A video row: its local file, the upload progress in percent and whether it is encrypted.
 */
public class ChatVideoBean extends ChatBaseBean {

    private String videoLocalpath;
    private int currentProgress;
    private boolean encry;

    public String getVideoLocalpath() {
        return videoLocalpath;
    }

    public void setVideoLocalpath(String videoLocalpath) {
        this.videoLocalpath = videoLocalpath;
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
