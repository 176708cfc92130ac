package com.code.data.sql.sqlbean;

import batprotobuf.Modstage;
import batprotobuf.StrangerFinder;
import batprotobuf.UsersMid;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * Profile of a chat or call peer kept on this device; UserFriendsHelper stores one row per fid.
 */
@Entity
public class UserFriendsInfoBean {

    @Id(autoincrement = true)
    private Long id;
    /** The peer's uid. */
    @Unique
    private int fid;
    private String bat_id;
    private String nickname;
    private String avatar;
    private String remark;
    /** The peer's user type (7 support). */
    private int status;
    /** Plus (VIP) grade, 0 none. */
    private int plus;
    private int gender;
    /** Country code. */
    private String regain;
    /** Avatar frame. */
    private String plusCircle;
    /** Burn-after-reading state. */
    private int isBurn;
    /** Whether the peer has a best (pretty) number. */
    private boolean isBestNum;

    public UserFriendsInfoBean(Long id, int fid, String bat_id, String nickname, String avatar, String remark, int status, int plus, int gender, String regain, String plusCircle, int isBurn, boolean isBestNum) {
        this.id = id;
        this.fid = fid;
        this.bat_id = bat_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.remark = remark;
        this.status = status;
        this.plus = plus;
        this.gender = gender;
        this.regain = regain;
        this.plusCircle = plusCircle;
        this.isBurn = isBurn;
        this.isBestNum = isBestNum;
    }

    public UserFriendsInfoBean() {
    }

    /** A peer from the match and call history; stored for every history entry. */
    public UserFriendsInfoBean(StrangerFinder.match_history history) {
        this.fid = history.getUid();
        this.nickname = history.getNickName();
        this.avatar = history.getAvatar();
        this.status = history.getUserType();
        this.plus = history.getVipGrade();
        this.gender = history.getGender();
        this.regain = history.getCountryCode();
        this.isBestNum = history.getIsBestNum() == 1;
    }

    /** A host from the model detail reply; its status is the host's user type. */
    public UserFriendsInfoBean(Modstage.mod m) {
        this.fid = m.getUid();
        this.nickname = m.getName();
        this.avatar = m.getAvatar();
        this.status = m.getStatus();
        this.gender = m.getGender();
        this.regain = m.getCountry();
        this.plusCircle = m.getAvatarFrame();
    }

    /** The support account from its user core, with the status the caller gives it. */
    public UserFriendsInfoBean(UsersMid.userCore uc, int status) {
        this.fid = (int) uc.getUid();
        this.nickname = uc.getNickName();
        this.avatar = uc.getAvatar();
        this.status = status;
        this.regain = ""; // a user core carries no region: the chat screen shows none
    }

    public UserFriendsInfoBean(UsersMid.userCore uc, int status, boolean isBestNum) {
        this(uc, status);
        this.isBestNum = isBestNum;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getFid() {
        return this.fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getBat_id() {
        return this.bat_id;
    }

    public void setBat_id(String bat_id) {
        this.bat_id = bat_id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlus() {
        return this.plus;
    }

    public void setPlus(int plus) {
        this.plus = plus;
    }

    public int getGender() {
        return this.gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRegain() {
        return this.regain;
    }

    public void setRegain(String regain) {
        this.regain = regain;
    }

    public String getPlusCircle() {
        return this.plusCircle;
    }

    public void setPlusCircle(String plusCircle) {
        this.plusCircle = plusCircle;
    }

    public int getIsBurn() {
        return this.isBurn;
    }

    public void setIsBurn(int isBurn) {
        this.isBurn = isBurn;
    }

    public boolean getIsBestNum() {
        return this.isBestNum;
    }

    public void setIsBestNum(boolean isBestNum) {
        this.isBestNum = isBestNum;
    }
}
