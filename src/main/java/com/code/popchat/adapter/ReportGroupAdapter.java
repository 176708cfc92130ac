/*
 * Shows one tile of a picture grid from a ReportIamgeBean. A null bean or one of type ADD becomes
 * the centered add icon; any other bean shows its picture file, loaded by Glide and
 * center-cropped.
 */
package com.code.popchat.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.code.library.bean.requestbean.ReportIamgeBean;
import com.code.popchat.R;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;

import java.io.File;

/**
 * One tile of the report's evidence grid: the "add" tile, or a picked picture from its file.
 */
public class ReportGroupAdapter extends BaseViewHolder<ReportIamgeBean> {

    private final Activity mActivity;
    private final ImageView mImage;

    public ReportGroupAdapter(ViewGroup parent, Activity activity) {
        super(parent, R.layout.cover_item);
        mActivity = activity;
        mImage = $(R.id.feed_image);
    }

    @Override
    public void setData(ReportIamgeBean data) {
        super.setData(data);
        // Both branches set the scale type because a recycled tile may switch between the add tile
        // and a picture tile.
        if (data == null || data.getType() == ReportIamgeBean.ADD) {
            mImage.setScaleType(ImageView.ScaleType.CENTER);
            mImage.setImageResource(android.R.drawable.ic_input_add);
        } else {
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Disk caching is off, so each bind decodes the file again; a file that cannot be
            // loaded shows cover_default_bg.
            Glide.with(mActivity)
                    .load(new File(data.getFile()))
                    .error(R.mipmap.cover_default_bg)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mImage);
        }
    }
}
