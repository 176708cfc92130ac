package com.code.library.bean.nio.single;

/**
 * A single chat's picture or video message on its way to the file server: made by the first step
 * of sending and queued for the media transfer.
 */
public class ChatMessageBean {

    /**
     * fp of the chat message.
     */
    private String fp;
    /**
     * The file to upload.
     */
    private String filePath;

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
