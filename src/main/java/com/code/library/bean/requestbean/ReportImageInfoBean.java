package com.code.library.bean.requestbean;

/**
 * Result of one report picture upload: SUCCESS with the server path, or ERROR with the error text,
 * and how many pictures the report has.
 */
public class ReportImageInfoBean {

    public static final int SUCCESS = 1;
    public static final int ERROR = 2;

    private int type;
    private int count;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
