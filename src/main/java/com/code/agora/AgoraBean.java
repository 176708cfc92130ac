package com.code.agora;

/**
 * Snapshot of a running call, handed to the service that shows the call in a floating window
 * and opens the call screen again from it.
 */
public class AgoraBean {

    /** 1 while the call runs in the floating window. */
    private int state;
    /** The peer's uid in the channel, -1 before it joined. */
    private int remote_uid;
    private int selfUid;
    /** The peer's nickname. */
    private String name;
    /** The peer's avatar. */
    private String avatar;
    private String roomId;
    private int userType;
    private boolean isBestNum;
    /** The peer's uid. */
    private int uid;
    /** 0 video call, 1 voice call. */
    private int agoraType;
    /** The host's price. */
    private double price;
    private String country_code;
    /** The peer's birthday value. */
    private long age;
    private int gender;
    /** The peer's avatar frame. */
    private String plusCircleAvatar;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRemote_uid() {
        return remote_uid;
    }

    public void setRemote_uid(int remote_uid) {
        this.remote_uid = remote_uid;
    }

    public int getSelfUid() {
        return selfUid;
    }

    public void setSelfUid(int selfUid) {
        this.selfUid = selfUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isBestNum() {
        return isBestNum;
    }

    public void setBestNum(boolean bestNum) {
        isBestNum = bestNum;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getAgoraType() {
        return agoraType;
    }

    public void setAgoraType(int agoraType) {
        this.agoraType = agoraType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPlusCircleAvatar() {
        return plusCircleAvatar;
    }

    public void setPlusCircleAvatar(String plusCircleAvatar) {
        this.plusCircleAvatar = plusCircleAvatar;
    }
}
