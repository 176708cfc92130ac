package com.code.data.sql.sqlbean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * Offline messages of one peer still to be fetched page by page (20 a page) after the dialog
 * sync; kept by TempRemainChatHelper.
 */
@Entity
public class TempChatRemainOffline {

    @Id(autoincrement = true)
    private Long id;
    /** The peer. */
    @Unique
    private int fid;
    /** Messages still owed. */
    private int remainOfflineNum;
    /** The dialog's whole unread count. */
    private int totalOfflineUnreadNum;
    /** Time cursor the next page is requested from. */
    private long currentTime;
    /** True for the peer whose pages are being fetched now. */
    private boolean execute;

    public TempChatRemainOffline(Long id, int fid, int remainOfflineNum, int totalOfflineUnreadNum, long currentTime, boolean execute) {
        this.id = id;
        this.fid = fid;
        this.remainOfflineNum = remainOfflineNum;
        this.totalOfflineUnreadNum = totalOfflineUnreadNum;
        this.currentTime = currentTime;
        this.execute = execute;
    }

    public TempChatRemainOffline() {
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

    public int getRemainOfflineNum() {
        return this.remainOfflineNum;
    }

    public void setRemainOfflineNum(int remainOfflineNum) {
        this.remainOfflineNum = remainOfflineNum;
    }

    public int getTotalOfflineUnreadNum() {
        return this.totalOfflineUnreadNum;
    }

    public void setTotalOfflineUnreadNum(int totalOfflineUnreadNum) {
        this.totalOfflineUnreadNum = totalOfflineUnreadNum;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public boolean getExecute() {
        return this.execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }
}
