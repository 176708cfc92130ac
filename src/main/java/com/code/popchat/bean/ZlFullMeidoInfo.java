/*
 * Parcelable value holder for an image or video item in a message, with its file data, local
 * paths, thumbnail, encryption flag and view-once flag. Fields are plain get/set properties with
 * no validation. writeToParcel writes the fields in a fixed order and the Parcel constructor,
 * reached through CREATOR, reads them back in exactly that order, so the item can be passed in an
 * Intent or Bundle.
 */
package com.code.popchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZlFullMeidoInfo implements Parcelable{
    /**
     * Kind constants for media; setType does not restrict type to these two values.
     */
    public static final int IMG = 1;
    public static final int VIDEO = 2;
    //消息类型
    private int type;
    //文件指纹串
    private String fp;
    //文件头信息
    private Info info;
    //是否是自己发的
    private boolean selfSend;
    private int fid;
    //是否加密的视频
    private boolean encry;
    //视频文件已下载的本地路径
    private String fileLocalPath;
    //视频文件缩略图URL
    private String thumbnailUrl;
    //视频文件缩略图本地路径
    private String thumbnailLocal;
    //视频文件hash
    private String urlHash;
    //视频后缀
    private String fileextension;
    private String bucket;
    // 视频图片 是否阅后即焚
    private boolean is_burn;


    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public boolean isEncry() {
        return encry;
    }

    public void setEncry(boolean encry) {
        this.encry = encry;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFp() {
        return fp;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public boolean isSelfSend() {
        return selfSend;
    }

    public void setSelfSend(boolean selfSend) {
        this.selfSend = selfSend;
    }

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public ZlFullMeidoInfo() {
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailLocal() {
        return thumbnailLocal;
    }

    public void setThumbnailLocal(String thumbnailLocal) {
        this.thumbnailLocal = thumbnailLocal;
    }

    public String getUrlHash() {
        return urlHash;
    }

    public void setUrlHash(String urlHash) {
        this.urlHash = urlHash;
    }

    public String getFileextension() {
        return fileextension;
    }

    public void setFileextension(String fileextension) {
        this.fileextension = fileextension;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public boolean isIs_burn() {
        return is_burn;
    }

    public void setIs_burn(boolean is_burn) {
        this.is_burn = is_burn;
    }

    @Override
    public String toString() {
        // Debug text with every field; info prints via its own toString and null strings print as
        // null.
        return "ZlFullMeidoInfo{" +
                "type=" + type +
                ", fp='" + fp + '\'' +
                ", info=" + info +
                ", selfSend=" + selfSend +
                ", fid=" + fid +
                ", encry=" + encry +
                ", fileLocalPath='" + fileLocalPath + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", thumbnailLocal='" + thumbnailLocal + '\'' +
                ", urlHash='" + urlHash + '\'' +
                ", fileextension='" + fileextension + '\'' +
                ", bucket='" + bucket + '\'' +
                ", is_burn=" + is_burn +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, fp, info, selfSend, fid, encry, fileLocalPath, thumbnailUrl,
        // urlHash, thumbnailLocal, fileextension, bucket, is_burn, and the reading constructor
        // must follow it exactly.
        dest.writeInt(this.type);
        dest.writeString(this.fp);
        // Written as a nested Parcelable; the reader needs Info's class loader to rebuild it.
        dest.writeParcelable(this.info, flags);
        // Booleans travel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.selfSend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.fid);
        dest.writeByte(this.encry ? (byte) 1 : (byte) 0);
        dest.writeString(this.fileLocalPath);
        dest.writeString(this.thumbnailUrl);
        // urlHash comes before thumbnailLocal, unlike the declaration order; both are strings, so
        // swapping them on only one side would mix up the two values silently.
        dest.writeString(this.urlHash);
        dest.writeString(this.thumbnailLocal);
        dest.writeString(this.fileextension);
        dest.writeString(this.bucket);
        dest.writeByte(this.is_burn ? (byte) 1 : (byte) 0);
    }

    /**
     * Used only through CREATOR; reads in the same sequence writeToParcel writes.
     */
    protected ZlFullMeidoInfo(Parcel in) {
        this.type = in.readInt();
        this.fp = in.readString();
        this.info = in.readParcelable(Info.class.getClassLoader());
        // Any non-zero byte reads back as true.
        this.selfSend = in.readByte() != 0;
        this.fid = in.readInt();
        this.encry = in.readByte() != 0;
        this.fileLocalPath = in.readString();
        this.thumbnailUrl = in.readString();
        this.urlHash = in.readString();
        this.thumbnailLocal = in.readString();
        this.fileextension = in.readString();
        this.bucket = in.readString();
        this.is_burn = in.readByte() != 0;
    }

    /**
     * Android finds this by the field name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ZlFullMeidoInfo> CREATOR = new Parcelable.Creator<ZlFullMeidoInfo>() {
        @Override
        public ZlFullMeidoInfo createFromParcel(Parcel source) {
            return new ZlFullMeidoInfo(source);
        }

        @Override
        public ZlFullMeidoInfo[] newArray(int size) {
            // Returns an array with every slot null, for the framework to fill.
            return new ZlFullMeidoInfo[size];
        }
    };
}
