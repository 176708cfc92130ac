/*
 * Carries one card's fields between screens as a Parcelable. writeToParcel writes the twelve
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * is how Android rebuilds one object or an array of them. Any field that is added or moved must
 * change both methods at the same place, or every later field would be read from the wrong slot.
 * Apart from name, whose setter turns null into an empty string, the setters store values as
 * given.
 */
package com.code.popchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One host card of the live tab, handed to its page under the "data" argument. status 0 offline,
 * 1 online, 2 calling; birthday up to 100 is already an age; cate is IMAGE or VIDEO, coverUrl the
 * OSS key of the cover and cover a direct image url used when coverUrl is empty.
 */
public class BatCardViewBean implements Parcelable {
    /**
     * These are the values of cate; other values are stored without any check.
     */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    private int uid;
    /**
     * Starts as an empty string, and setName replaces null with one, so a new bean or one set
     * through setName never returns null here.
     */
    private String name = "";
    private String avatar;
    private int status;
    private long birthday;
    //国家码
    private String country;
    private String avatar_frame;
    private int userType;
    private int gender;
    private int cate;
    private String coverUrl;
    private String cover;

    public BatCardViewBean() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // For example, setName(null) stores "".
        this.name = name == null ? "" : name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAvatar_frame() {
        return avatar_frame;
    }

    public void setAvatar_frame(String avatar_frame) {
        this.avatar_frame = avatar_frame;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each int, long and String uses the matching write call, and the constructor mirrors it
        // with the matching read call.
        dest.writeInt(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeInt(this.status);
        dest.writeLong(this.birthday);
        dest.writeString(this.country);
        dest.writeString(this.avatar_frame);
        dest.writeInt(this.userType);
        dest.writeInt(this.gender);
        dest.writeInt(this.cate);
        dest.writeString(this.coverUrl);
        dest.writeString(this.cover);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BatCardViewBean(Parcel in) {
        this.uid = in.readInt();
        // This path skips setName, so a name written as null would come back as null.
        this.name = in.readString();
        this.avatar = in.readString();
        this.status = in.readInt();
        this.birthday = in.readLong();
        this.country = in.readString();
        this.avatar_frame = in.readString();
        this.userType = in.readInt();
        this.gender = in.readInt();
        this.cate = in.readInt();
        this.coverUrl = in.readString();
        this.cover = in.readString();
    }

    /**
     * Used to build instances back from a Parcel, for example from Intent extras; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<BatCardViewBean> CREATOR = new Creator<BatCardViewBean>() {
        @Override
        public BatCardViewBean createFromParcel(Parcel source) {
            return new BatCardViewBean(source);
        }

        @Override
        public BatCardViewBean[] newArray(int size) {
            return new BatCardViewBean[size];
        }
    };
}
