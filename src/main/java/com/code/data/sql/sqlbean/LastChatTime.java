package com.code.data.sql.sqlbean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Time of the last message of one conversation (mGid) of the own account (mUid), written by
 * ShowTimeUtils.putLastTime when a chat screen shows a message.
 */
@Entity
public class LastChatTime {

    @Id(autoincrement = true)
    private Long id;
    private long mLastTime;
    /** The peer of the conversation. */
    private int mGid;
    /** 1 single chat. */
    private int mChatType;
    /** The own uid. */
    private int mUid;

    public LastChatTime(Long id, long mLastTime, int mGid, int mChatType, int mUid) {
        this.id = id;
        this.mLastTime = mLastTime;
        this.mGid = mGid;
        this.mChatType = mChatType;
        this.mUid = mUid;
    }

    public LastChatTime() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMLastTime() {
        return this.mLastTime;
    }

    public void setMLastTime(long mLastTime) {
        this.mLastTime = mLastTime;
    }

    public int getMGid() {
        return this.mGid;
    }

    public void setMGid(int mGid) {
        this.mGid = mGid;
    }

    public int getMChatType() {
        return this.mChatType;
    }

    public void setMChatType(int mChatType) {
        this.mChatType = mChatType;
    }

    public int getMUid() {
        return this.mUid;
    }

    public void setMUid(int mUid) {
        this.mUid = mUid;
    }
}
