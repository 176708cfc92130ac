package com.code.popchat.bean;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * Where a thumbnail sat on screen when it was tapped: the view's rect and the rect its image was
 * drawn in, both in screen coordinates, and its scale type. PhotoView.getImageViewInfo makes it,
 * and PhotoView.animaFrom / animaTo open from and close to it.
 */
public class Info implements Parcelable {
    //控件在屏幕上的位置
    public RectF mRect = new RectF();
    //图片在屏幕上的位置
    public RectF mImgRect = new RectF();
    public ImageView.ScaleType mScaleType;

    public Info(RectF rect, RectF imgRect, ImageView.ScaleType scaleType) {
        mRect.set(rect);
        mImgRect.set(imgRect);
        mScaleType = scaleType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mRect, flags);
        dest.writeParcelable(this.mImgRect, flags);
        dest.writeString(this.mScaleType == null ? null : this.mScaleType.name());
    }

    protected Info(Parcel in) {
        this.mRect = in.readParcelable(RectF.class.getClassLoader());
        this.mImgRect = in.readParcelable(RectF.class.getClassLoader());
        String scaleType = in.readString();
        this.mScaleType = scaleType == null ? null : ImageView.ScaleType.valueOf(scaleType);
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel source) {
            return new Info(source);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };
}
