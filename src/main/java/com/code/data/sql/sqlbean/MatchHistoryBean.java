/*
 * Holds one entry of the match and call history as a greenDAO entity: each field is a column of
 * its table, and the DAO that greenDAO generates from this class builds beans through the full
 * constructor and reads and writes values through the get/set pairs.
 */
package com.code.data.sql.sqlbean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One row of the match and call history list (StrangerFinder.match_history).
 */
@Entity
public class MatchHistoryBean {

    /**
     * Left null on a new entry so the database assigns the next key on insert; a bean read back
     * carries its row key, which update and delete go by.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    /** Birthday value as the server sends it. */
    private long age;
    private String avatar;
    private boolean bestNum;
    /** Plus (VIP) grade. */
    private int plusStep;
    private int gender;
    /**
     * Not unique: the same peer can appear in many history rows, unlike the fid of
     * UserFriendsInfoBean.
     */
    private int uid;
    /** Country code. */
    private String regin;
    private int userType;
    /** Whether this account started the call. */
    private boolean out;
    private int duration;
    private int media_type;
    private int call_status;
    private int history_type;

    /**
     * Takes every property in field order, the form the generated DAO uses to build a bean from a
     * row, so adding, removing or reordering a field changes this signature and needs the DAO
     * generated again.
     */
    public MatchHistoryBean(Long id, String name, long age, String avatar, boolean bestNum, int plusStep, int gender, int uid, String regin, int userType, boolean out, int duration, int media_type, int call_status, int history_type) {
        this.id = id;
        this.name = name;
        this.age = age;
        this.avatar = avatar;
        this.bestNum = bestNum;
        this.plusStep = plusStep;
        this.gender = gender;
        this.uid = uid;
        this.regin = regin;
        this.userType = userType;
        this.out = out;
        this.duration = duration;
        this.media_type = media_type;
        this.call_status = call_status;
        this.history_type = history_type;
    }

    /**
     * Leaves id null, numbers zero, strings null and flags false, so a bean filled through the
     * setters gets a new key when inserted.
     */
    public MatchHistoryBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAge() {
        return this.age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Boolean properties keep the get prefix, as the generated DAO calls them by these names.
     */
    public boolean getBestNum() {
        return this.bestNum;
    }

    public void setBestNum(boolean bestNum) {
        this.bestNum = bestNum;
    }

    public int getPlusStep() {
        return this.plusStep;
    }

    public void setPlusStep(int plusStep) {
        this.plusStep = plusStep;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getRegin() {
        return this.regin;
    }

    public void setRegin(String regin) {
        this.regin = regin;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean getOut() {
        return this.out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMedia_type() {
        return this.media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public int getCall_status() {
        return this.call_status;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }

    public int getHistory_type() {
        return this.history_type;
    }

    public void setHistory_type(int history_type) {
        this.history_type = history_type;
    }
}
