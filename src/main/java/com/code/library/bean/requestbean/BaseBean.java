package com.code.library.bean.requestbean;

/**
 * Reply of the HTTP API ({code, msg, data}), also posted on the EventBus as an event: code -2 the
 * peer is typing (msg = the peer's uid), 280 a frame arrived from the server, 2222 a friend's
 * profile changed (data = the friend).
 */
public class BaseBean<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
