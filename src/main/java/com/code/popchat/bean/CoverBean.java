package com.code.popchat.bean;

/**
 * One tile of the cover grid. type 1 is the "add" tile, 0 a real cover; imagePath is a local file
 * path or an OSS object key.
 */
public class CoverBean {
    private int type;
    private String imagePath;
    //审核状态
    private int status;
    private int id;
    //是否是头像
    private boolean avatar;

    public CoverBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAvatar() {
        return avatar;
    }

    public void setAvatar(boolean avatar) {
        this.avatar = avatar;
    }
}
