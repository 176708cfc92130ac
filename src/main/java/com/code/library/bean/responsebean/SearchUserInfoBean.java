/*
 * Holds a contact found by uid as a plain bean: every field has only a getter and a setter and no
 * logic, so each value is whatever the caller or the JSON mapping sets. Until something sets them,
 * the fields keep Java defaults: booleans are false, numbers are 0 and strings are null.
 */
package com.code.library.bean.responsebean;

/**
 * A contact found by uid, with the greetings between us.
 */
public class SearchUserInfoBean {

    /**
     * isblacklist and friend are separate flags, and nothing here keeps them consistent, so both
     * can be true at once.
     */
    private boolean isblacklist;
    private boolean friend;
    private String greetingId;
    private String remark;
    /**
     * The m prefix stays in the accessor names (getmNickname, setmAvatar, getmFid), so callers
     * must use those exact names.
     */
    private String mNickname;
    private String mAvatar;
    /**
     * mBatMsgNum is kept as a String rather than a number, so a caller that needs it as a number
     * must parse it and handle null.
     */
    private String mBatMsgNum;
    private int mFid;
    private String pubKey;
    private int userType;
    private int status;
    /**
     * 1 = only I can add this user.
     */
    private int mOnlyMeCanAdd;
    /**
     * login_state keeps its underscore in getLogin_state and setLogin_state.
     */
    private int login_state;
    /**
     * Last time online.
     */
    private long time;
    /**
     * JSON array of Greeting.
     */
    private String grts;
    /**
     * firstSayHiPeopleUid is an int like Greeting.getUid(), so the two can be compared directly; 0
     * means it was never set.
     */
    private int firstSayHiPeopleUid;
    private boolean bestNum;
    /**
     * plusStep is an int and plusCircle a String; the bean does not relate them.
     */
    private int plusStep;
    private String plusCircle;

    /**
     * The boolean field is named isblacklist, which gives the accessor the doubled name
     * isIsblacklist.
     */
    public boolean isIsblacklist() {
        return isblacklist;
    }

    public void setIsblacklist(boolean isblacklist) {
        this.isblacklist = isblacklist;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public String getGreetingId() {
        return greetingId;
    }

    public void setGreetingId(String greetingId) {
        this.greetingId = greetingId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getmNickname() {
        return mNickname;
    }

    public void setmNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getmBatMsgNum() {
        return mBatMsgNum;
    }

    public void setmBatMsgNum(String mBatMsgNum) {
        this.mBatMsgNum = mBatMsgNum;
    }

    public int getmFid() {
        return mFid;
    }

    public void setmFid(int mFid) {
        this.mFid = mFid;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getmOnlyMeCanAdd() {
        return mOnlyMeCanAdd;
    }

    public void setmOnlyMeCanAdd(int mOnlyMeCanAdd) {
        this.mOnlyMeCanAdd = mOnlyMeCanAdd;
    }

    public int getLogin_state() {
        return login_state;
    }

    public void setLogin_state(int login_state) {
        this.login_state = login_state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * grts stays a raw JSON string here, so any caller that wants Greeting objects must parse it
     * itself and must expect null.
     */
    public String getGrts() {
        return grts;
    }

    public void setGrts(String grts) {
        this.grts = grts;
    }

    public int getFirstSayHiPeopleUid() {
        return firstSayHiPeopleUid;
    }

    public void setFirstSayHiPeopleUid(int firstSayHiPeopleUid) {
        this.firstSayHiPeopleUid = firstSayHiPeopleUid;
    }

    public boolean isBestNum() {
        return bestNum;
    }

    public void setBestNum(boolean bestNum) {
        this.bestNum = bestNum;
    }

    public int getPlusStep() {
        return plusStep;
    }

    public void setPlusStep(int plusStep) {
        this.plusStep = plusStep;
    }

    public String getPlusCircle() {
        return plusCircle;
    }

    public void setPlusCircle(String plusCircle) {
        this.plusCircle = plusCircle;
    }
}
