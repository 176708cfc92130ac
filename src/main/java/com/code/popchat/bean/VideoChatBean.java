package com.code.popchat.bean;

/**
 * A row of the chat inside a call. type 8 own text, 1 peer text, 38 own gift, 39 received gift;
 * state 1 sending, 2 acknowledged; fp links the row to its ack and translation. sendGiftBean is
 * null for text rows.
 */
public class VideoChatBean {
    private String content;
    private String fp;
    private int state;
    private int type;
    private String translate;
    private SendGiftBean sendGiftBean;

    public VideoChatBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public SendGiftBean getSendGiftBean() {
        return sendGiftBean;
    }

    public void setSendGiftBean(SendGiftBean sendGiftBean) {
        this.sendGiftBean = sendGiftBean;
    }
}
