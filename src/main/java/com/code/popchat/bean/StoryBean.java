package com.code.popchat.bean;

/**
 * One story tile. type 1 is the "add story" tile at index 0, 0 a real story; path is a local .mp4
 * path or an OSS key.
 */
public class StoryBean {
    private int type;
    private String path;
    private int id;

    public StoryBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
