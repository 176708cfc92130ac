package com.code.data.sql.sqlbean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * One conversation of the chat list: the peer, its newest message, the unread count and the
 * draft left in the input; kept by TempChatListHelper.
 */
@Entity
public class TempChatListBean {

    @Id(autoincrement = true)
    private Long id;
    /** The peer of the conversation. */
    @Unique
    private int fid;
    private String nickName;
    private String avatar;
    /** Content of the newest message. */
    private String content;
    /** Type of the newest message (as TempChatMessageBean.status). */
    private int status;
    /** Send time of the newest message. */
    private long time;
    /** Messages not yet read. */
    private int unreadCount;
    /** Text left in the input when the chat screen was closed. */
    private String draftStr;

    public TempChatListBean(Long id, int fid, String nickName, String avatar, String content, int status, long time, int unreadCount, String draftStr) {
        this.id = id;
        this.fid = fid;
        this.nickName = nickName;
        this.avatar = avatar;
        this.content = content;
        this.status = status;
        this.time = time;
        this.unreadCount = unreadCount;
        this.draftStr = draftStr;
    }

    public TempChatListBean() {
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

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getDraftStr() {
        return this.draftStr;
    }

    public void setDraftStr(String draftStr) {
        this.draftStr = draftStr;
    }
}
