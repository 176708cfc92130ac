/*
 * A plain holder of the gift's id, url, name, price and description. Each field has a matching
 * getter and setter that stores the value exactly as given.
 */
package com.code.library.bean.chatbean;

/**
 * The gift chosen to send, as JSON.
 */
public class GiftBean {

    private int id;
    private String url;
    private String name;
    private int price;
    private String desc;

    public int getId() {
        return id;
    }

    /**
     * No setter checks its input, so a zero id, a negative price or null strings are kept
     * unchanged.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
