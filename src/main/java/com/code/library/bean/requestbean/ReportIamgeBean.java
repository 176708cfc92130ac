package com.code.library.bean.requestbean;

/**
 * A tile of the report pictures grid: a picture (NOMAL, file = its path) or the add tile (ADD,
 * file = "add"). A new bean is an add tile. Also carries the picker's result.
 */
public class ReportIamgeBean {

    public static final int ADD = 0;
    public static final int NOMAL = 1;

    private int type = ADD;
    private String file;
    private Object result;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
