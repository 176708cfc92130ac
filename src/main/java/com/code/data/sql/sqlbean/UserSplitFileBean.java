package com.code.data.sql.sqlbean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One sheet of a file downloaded from the file server in sheets (mPerHash), of the whole file
 * mLordHash; data stays null until the sheet has arrived. The row whose mPerHash equals
 * mLordHash describes the download itself (message fp, extension, encryption, chat type).
 */
@Entity
public class UserSplitFileBean {

    @Id(autoincrement = true)
    private Long id;
    /** Hash of the sheet. */
    private String mPerHash;
    private int type;
    /** Hash of the whole file. */
    private String mLordHash;
    /** The sheet's bytes, null until received. */
    private byte[] data;
    /** The sheet id. */
    private int index;
    private String fileextension;
    /** Number of sheets. */
    private int total;
    /** Fingerprint of the message the file belongs to. */
    private String fp;
    private boolean encry;
    private int chatType;

    public UserSplitFileBean(Long id, String mPerHash, int type, String mLordHash, byte[] data, int index, String fileextension, int total, String fp, boolean encry, int chatType) {
        this.id = id;
        this.mPerHash = mPerHash;
        this.type = type;
        this.mLordHash = mLordHash;
        this.data = data;
        this.index = index;
        this.fileextension = fileextension;
        this.total = total;
        this.fp = fp;
        this.encry = encry;
        this.chatType = chatType;
    }

    public UserSplitFileBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMPerHash() {
        return this.mPerHash;
    }

    public void setMPerHash(String mPerHash) {
        this.mPerHash = mPerHash;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMLordHash() {
        return this.mLordHash;
    }

    public void setMLordHash(String mLordHash) {
        this.mLordHash = mLordHash;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFileextension() {
        return this.fileextension;
    }

    public void setFileextension(String fileextension) {
        this.fileextension = fileextension;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getFp() {
        return this.fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public boolean getEncry() {
        return this.encry;
    }

    public void setEncry(boolean encry) {
        this.encry = encry;
    }

    public int getChatType() {
        return this.chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }
}
