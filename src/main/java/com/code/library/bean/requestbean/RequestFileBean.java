package com.code.library.bean.requestbean;

import com.code.library.utils.LogUtil;

/**
 * One piece request to the file server: the message's fp, the whole file's hash (load hash), the
 * piece's hash (per hash), its index and the number of pieces, the request code and type
 * (1 = upload, otherwise download); and what the transfer found out: the piece's length, whether
 * it is a voice file, whether the download completed and where the file is.
 */
public class RequestFileBean {

    private static final String TAG = "RequestFileBean";

    private String msgFp;
    private String loadHash;
    private String tempLoadHash;
    private String perHash;
    private int fileIndex;
    private int fileTotal;
    private int requestCode;
    private int requestType;
    private int perLength;
    private boolean voiceFile;
    private boolean downLoadComplete;
    private String filepath;

    public String getMsgFp() {
        return msgFp;
    }

    public void setMsgFp(String msgFp) {
        this.msgFp = msgFp;
    }

    public String getLoadHash() {
        return loadHash;
    }

    public void setLoadHash(String loadHash) {
        this.loadHash = loadHash;
    }

    public String getTempLoadHash() {
        return tempLoadHash;
    }

    public void setTempLoadHash(String tempLoadHash) {
        this.tempLoadHash = tempLoadHash;
    }

    public String getPerHash() {
        return perHash;
    }

    public void setPerHash(String perHash) {
        this.perHash = perHash;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public int getFileTotal() {
        return fileTotal;
    }

    /**
     * from names the caller, for the log.
     */
    public void setFileTotal(String from, int fileTotal) {
        LogUtil.d(TAG, "setFileTotal::" + fileTotal + " from " + from);
        this.fileTotal = fileTotal;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getPerLength() {
        return perLength;
    }

    public void setPerLength(int perLength) {
        this.perLength = perLength;
    }

    public boolean isVoiceFile() {
        return voiceFile;
    }

    public void setVoiceFile(boolean voiceFile) {
        this.voiceFile = voiceFile;
    }

    public boolean isDownLoadComplete() {
        return downLoadComplete;
    }

    public void setDownLoadComplete(boolean downLoadComplete) {
        this.downLoadComplete = downLoadComplete;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
