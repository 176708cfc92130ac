/*
 * Holds the chat list shown during a video call and binds each VideoChatBean into item_video_chat.
 * Rows only grow, through addData, which announces just the appended row. onBindViewHolder uses
 * the gift layout when the type is one of the two gift types and the bean carries a SendGiftBean,
 * and the text layout otherwise. Either way it resets every view the other layout changes, since
 * holders are reused across both.
 */
package com.code.popchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.code.popchat.R;
import com.code.popchat.bean.SendGiftBean;
import com.code.popchat.bean.VideoChatBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat inside a video call, one row per VideoChatBean: texts (TYPE_SELF_TEXT, or
 * TYPE_PEER_TEXT with its translation under it) and gifts (TYPE_SELF_GIFT, TYPE_PEER_GIFT: sender,
 * gift picture and how many in a row).
 */
public class VideoChatAdapter extends RecyclerView.Adapter<VideoChatAdapter.ViewHolder> {
    /**
     * Only these four values change how a row is drawn; any other type is shown as plain text with
     * no translation.
     */
    public static final int TYPE_PEER_TEXT = 1;
    public static final int TYPE_SELF_TEXT = 8;
    public static final int TYPE_SELF_GIFT = 38;
    public static final int TYPE_PEER_GIFT = 39;

    private final Context mContext;
    private final List<VideoChatBean> mData = new ArrayList<>();

    public VideoChatAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * This is the live list, not a copy, so changes made through it need a notify call before they
     * show.
     */
    public List<VideoChatBean> getData() {
        return mData;
    }

    public void addData(VideoChatBean bean) {
        mData.add(bean);
        notifyItemInserted(mData.size() - 1);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoChatBean bean = mData.get(position);
        SendGiftBean gift = bean.getSendGiftBean();
        // A gift type without a SendGiftBean falls through to the text layout.
        if ((bean.getType() == TYPE_SELF_GIFT || bean.getType() == TYPE_PEER_GIFT) && gift != null) {
            holder.tvTranslate.setVisibility(View.GONE);
            // The line reads the sender name, a colon, then the gift name.
            holder.tvContent.setText(gift.getName() + ": " + gift.getGiftName());
            // Alpha is reset here because the holder may last have shown a dimmed own text.
            holder.tvContent.setAlpha(1f);
            holder.ivAvatar.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(gift.getAvatar())
                    .transform(new CircleCrop())
                    .error(R.mipmap.me_user_head_default_female)
                    .placeholder(R.mipmap.me_user_head_default_female)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivAvatar);
            holder.ivGift.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(gift.getGiftImg())
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivGift);
            holder.tvCount.setVisibility(View.VISIBLE);
            // The count is formatted into the model_num_show string; for example, a count of 3
            // fills it with 3.
            holder.tvCount.setText(String.format(mContext.getResources().getString(R.string.model_num_show), gift.getCount()));
        } else {
            // The gift views are hidden so that a reused gift holder shows only text.
            holder.ivAvatar.setVisibility(View.GONE);
            holder.ivGift.setVisibility(View.GONE);
            holder.tvCount.setVisibility(View.GONE);
            // The text goes in as it is. Below, only an own text in state 1 is drawn at 60%
            // opacity, and every other text row is opaque.
            holder.tvContent.setText(bean.getContent());
            // Only the peer's texts are translated.
            if (bean.getType() == TYPE_PEER_TEXT && !TextUtils.isEmpty(bean.getTranslate())) {
                holder.tvTranslate.setVisibility(View.VISIBLE);
                holder.tvTranslate.setText(bean.getTranslate());
            } else {
                holder.tvTranslate.setVisibility(View.GONE);
            }
            // An own text stays dimmed until the server acknowledged it (state 2).
            holder.tvContent.setAlpha(bean.getType() == TYPE_SELF_TEXT && bean.getState() == 1 ? 0.6f : 1f);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the five child views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivAvatar;
        final TextView tvContent;
        final TextView tvTranslate;
        final ImageView ivGift;
        final TextView tvCount;

        ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_gift_avatar);
            tvContent = itemView.findViewById(R.id.tv_chat_content);
            tvTranslate = itemView.findViewById(R.id.tv_chat_translate);
            ivGift = itemView.findViewById(R.id.iv_gift);
            tvCount = itemView.findViewById(R.id.tv_gift_count);
        }
    }
}
