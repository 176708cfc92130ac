/*
 * Fields shared by every chat list row. ChatImageBean and ChatVideoBean extend it, adding a local
 * file, a progress percent and an encryption flag, so code that takes this type can hold any row.
 * Access is only through plain getters and setters, with no checks.
 */
package com.code.library.bean.chatbean.chat;

/**
 * A row of the chat list. type: 1 and 8 text, 9 a picture I sent, 19 a video I sent; sendingMode:
 * 1 sent by me, 2 received; sendState 5 = read; showTime = the row shows a time header.
 */
public class ChatBaseBean {

    /**
     * fp matches the fingerprint TempChatMessageHelper uses to find, update and delete one stored
     * message. Rows that should stand for the same message need the same fp.
     */
    private String fp;
    private int type;
    private int chat_type;
    private int sendingMode;
    /**
     * Compare with TempChatMessageHelper.STATE_SENDING (0), STATE_SUCCESS (1) and STATE_FAIL (2).
     * 5 lies outside those three.
     */
    private int sendState;
    private String content;
    private boolean showTime;
    /**
     * A long, like the time TempChatMessageHelper sorts and pages on, newest first.
     */
    private long time;
    private String header;
    /**
     * status, call_state and call_time describe call records, whose changes
     * TempChatMessageHelper.updateCallState reports. call_time is a String, so nothing here treats
     * it as a number.
     */
    private int status;
    private int call_state;
    private String call_time;
    /**
     * Typed Object, so any error value fits and readers must check its type before casting.
     */
    private Object mErrorInfo;

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public int getSendingMode() {
        return sendingMode;
    }

    public void setSendingMode(int sendingMode) {
        this.sendingMode = sendingMode;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Avatar of the sender.
     */
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCall_state() {
        return call_state;
    }

    public void setCall_state(int call_state) {
        this.call_state = call_state;
    }

    public String getCall_time() {
        return call_time;
    }

    public void setCall_time(String call_time) {
        this.call_time = call_time;
    }

    public Object getmErrorInfo() {
        return mErrorInfo;
    }

    public void setmErrorInfo(Object mErrorInfo) {
        this.mErrorInfo = mErrorInfo;
    }
}
