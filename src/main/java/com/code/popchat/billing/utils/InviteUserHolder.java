/*
 * Binds one invited user to a list row: a round avatar loaded with Glide, the nickname and the
 * invite time. setData hands the avatar to setAvatar, which falls back to a bundled default image
 * when the stored avatar text is not usable as a URL.
 */
package com.code.popchat.billing.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.code.popchat.R;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;

import java.text.SimpleDateFormat;

public class InviteUserHolder extends BaseViewHolder<InviteUserBean> {

    private static final String TAG = "InviteUserHolder";

    private ImageView avatarIv;
    private TextView nameTv;

    private TextView timeTv;

    /**
     * Activity passed in by the adapter and used as the Glide request context, so image loads
     * follow that Activity's lifecycle.
     */
    private Activity mContext;


    public InviteUserHolder(ViewGroup parent, Activity context){
        super(parent, R.layout.item_invite_user);
        mContext = context;

        avatarIv = $(R.id.avatar_iv);
        nameTv = $(R.id.name_tv);
        timeTv = $(R.id.time_tv);
    }

    @Override
    public void setData(InviteUserBean data) {
        super.setData(data);

        setAvatar(data, avatarIv);

        nameTv.setText(data.getNickname());

        // A new formatter is built on every bind, with two spaces between the date and time parts,
        // in the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
        timeTv.setText(formatter.format(data.getInviteTime()));
    }

    /**
     * Double quote characters are stripped first, so an avatar stored wrapped in quotes can still
     * load. An empty value, or one that matches neither Android's web-URL pattern nor URLUtil's
     * check, gets the default head image and no Glide request.
     */
    private void setAvatar(InviteUserBean data, ImageView imageView){
        String avatarPath = data.getAvatar();
        String nickName = data.getNickname();
        if (!TextUtils.isEmpty(avatarPath)) {
            avatarPath = avatarPath.replace("\"", "");
        }
        if (TextUtils.isEmpty(avatarPath) || (!Patterns.WEB_URL.matcher(avatarPath).matches() && !URLUtil.isValidUrl(avatarPath))) {
            imageView.setImageResource(R.mipmap.me_user_head_default_female);
            return;
        }

        // Shows a half-size thumbnail first, crops the image to a circle, and caches both the
        // source and the transformed image on disk.
        Glide.with(mContext)
                .load(avatarPath)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
