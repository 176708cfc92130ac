package com.code.data.sql.sqlbean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.annotation.Unique;

/**
 * One temp-chat message with a peer (fid), stored by TempChatMessageHelper and turned into a
 * chat row by TempChatDataToInterfaceData.
 */
@Entity
public class TempChatMessageBean {

    @Id(autoincrement = true)
    private Long id;
    /** Fingerprint of the message, its key. */
    @Unique
    private String fp;
    /** The peer of the conversation. */
    private int fid;
    private String content;
    /** What content holds: 0 text, 1 picture, 3 video, 8 gift. */
    private int status;
    /** 1 sent by this account, 2 received. */
    private int sourceType;
    /** Send state: TempChatMessageHelper.STATE_SENDING, STATE_SUCCESS, STATE_FAIL, 5 read. */
    private int state;
    /** Send time in milliseconds. */
    private long time;
    /** Call records: the call's state; 0 for other messages. */
    private int call_state;
    /** Call records: the call's duration as text, e.g. "0s". */
    private String call_time;
    private int voice_download_status;
    /** 0 downloaded, 2 download failed. */
    private int download_status;
    /** Whether the row shows a time header. */
    private boolean isShowTime;
    /** The sender's avatar. */
    private String avatar;
    /** The sender's nickname. */
    private String nickName;
    /** The media file on this device. */
    private String localPath;
    /** Whether the media file is encrypted. */
    private boolean encry;
    /** Upload progress 0..1 handed to DataProgress; not stored. */
    @Transient
    private double progress;

    public TempChatMessageBean(Long id, String fp, int fid, String content, int status, int sourceType, int state, long time, int call_state, String call_time, int voice_download_status, int download_status, boolean isShowTime, String avatar, String nickName, String localPath, boolean encry) {
        this.id = id;
        this.fp = fp;
        this.fid = fid;
        this.content = content;
        this.status = status;
        this.sourceType = sourceType;
        this.state = state;
        this.time = time;
        this.call_state = call_state;
        this.call_time = call_time;
        this.voice_download_status = voice_download_status;
        this.download_status = download_status;
        this.isShowTime = isShowTime;
        this.avatar = avatar;
        this.nickName = nickName;
        this.localPath = localPath;
        this.encry = encry;
    }

    public TempChatMessageBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFp() {
        return this.fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public int getFid() {
        return this.fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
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

    public int getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCall_state() {
        return this.call_state;
    }

    public void setCall_state(int call_state) {
        this.call_state = call_state;
    }

    public String getCall_time() {
        return this.call_time;
    }

    public void setCall_time(String call_time) {
        this.call_time = call_time;
    }

    public int getVoice_download_status() {
        return this.voice_download_status;
    }

    public void setVoice_download_status(int voice_download_status) {
        this.voice_download_status = voice_download_status;
    }

    public int getDownload_status() {
        return this.download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public boolean getIsShowTime() {
        return this.isShowTime;
    }

    public void setIsShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean getEncry() {
        return this.encry;
    }

    public void setEncry(boolean encry) {
        this.encry = encry;
    }

    public double getProgress() {
        return this.progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
