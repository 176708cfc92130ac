/*
 * Drives the RecyclerView of a one-to-one chat from the adapter's own list of ChatBaseBean. The
 * caller changes that list through addData, setData, replaceData and remove, and each of these
 * sends the matching notify call. onBindViewHolder then rebuilds every row from item_single_chat.
 * It picks the avatar side from sendingMode, shows the media frame for ChatImageBean and
 * ChatVideoBean and the text view for anything else, and wires taps back to the listener. A
 * received picture whose file is not on disk yet is handed to MainFileTask, with the Context as
 * listener when it is a MainFileTask.FileListener.
 */
package com.code.popchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.library.bean.chatbean.GiftBean;
import com.code.library.bean.chatbean.chat.ChatBaseBean;
import com.code.library.bean.chatbean.chat.ChatImageBean;
import com.code.library.bean.chatbean.chat.ChatVideoBean;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.netty.MainFileTask;
import com.code.popchat.view.uploadImageChatLodingView;
import com.code.popchat.widget.GifTextView;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages of a one-to-one chat, oldest first. Each row shows the message on the side of its
 * sender (sendingMode 1 = me on the right, 2 = the peer on the left): text and call records as
 * text, gifts by name, pictures and videos from their file with the upload progress of my own
 * ones, and my messages still sending or failed. Taps and long presses go to OnItemClickListener.
 */
public class SingleChatAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "SingleChatAdapter";
    /**
     * Any sendingMode other than 1 is drawn as a peer message on the left.
     */
    private static final int SENDING_MODE_SELF = 1;
    /**
     * TempChatMessageBean status of a gift, whose content is the gift as JSON.
     */
    private static final int STATUS_GIFT = 8;

    private final Context mContext;
    private final List<ChatBaseBean> mData = new ArrayList<>();
    /**
     * One formatter per adapter, in the device's default locale, produces the minute-precision
     * time headers.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Null until addItemClickListener is called; every handler checks it, so taps before then are
     * ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onTextClick(String text);

        void onImageClick(ImageView view, String fp, int position);

        void onFailClick(int position, ChatBaseBean bean);

        /**
         * @param contentView the GifTextView of a text row, else the row's content
         */
        void onLongPressMessageClick(View parent, int position, ChatBaseBean bean, View contentView);
    }

    public SingleChatAdapter(Context context) {
        this.mContext = context;
    }

    public void addItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The adapter's own list: changes to it show after a notify call.
     */
    public List<ChatBaseBean> getData() {
        return mData;
    }

    public void addData(ChatBaseBean bean) {
        mData.add(bean);
        // Only the appended row is announced, so the existing rows are not rebound.
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(int position, List<ChatBaseBean> list) {
        // Rows from position onward move down by list.size(); for example, prepending three older
        // messages at position 0 inserts rows 0 to 2 and shifts the rest.
        mData.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    /**
     * Replaces the bean in place and rebinds only that row; index must lie within the list.
     */
    public void setData(int index, ChatBaseBean bean) {
        mData.set(index, bean);
        notifyItemChanged(index);
    }

    public void replaceData(List<ChatBaseBean> list) {
        // When the caller passes getData() itself, clearing first would empty that same list
        // before it is copied, so the copy is skipped and only the refresh runs. A null list
        // leaves the adapter empty.
        if (list != mData) {
            mData.clear();
            if (list != null) {
                mData.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one each move up by one and are rebound at their new
        // positions.
        notifyItemRangeChanged(position, mData.size() - position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_single_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ChatBaseBean bean = mData.get(position);
        boolean isSelf = bean.getSendingMode() == SENDING_MODE_SELF;

        TextView tvTime = (TextView) holder.getView(R.id.tv_msg_time);
        // Only beans with isShowTime get a header; the others hide it, which also clears a header
        // left over from a recycled row.
        if (bean.isShowTime()) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(timeFormat.format(new Date(bean.getTime())));
        } else {
            tvTime.setVisibility(View.GONE);
        }

        LinearLayout llRow = (LinearLayout) holder.getView(R.id.ll_msg_row);
        // Gravity puts my messages at the end and the peer's at the start, and exactly one of the
        // two avatar views is shown.
        llRow.setGravity(isSelf ? Gravity.END : Gravity.START);
        ImageView ivHeadLeft = (ImageView) holder.getView(R.id.iv_head_left);
        ImageView ivHeadRight = (ImageView) holder.getView(R.id.iv_head_right);
        if (isSelf) {
            ivHeadLeft.setVisibility(View.GONE);
            ivHeadRight.setVisibility(View.VISIBLE);
            // My avatar comes from the stored user profile; the peer's comes from the bean's
            // header.
            loadHead(ivHeadRight, SPUserUtils.getInstance().getAvatar());
        } else {
            ivHeadRight.setVisibility(View.GONE);
            ivHeadLeft.setVisibility(View.VISIBLE);
            loadHead(ivHeadLeft, bean.getHeader());
        }

        // Only my own messages show sending and failure.
        View pbSending = holder.getView(R.id.pb_sending);
        View ivFail = holder.getView(R.id.iv_send_fail);
        int sendState = bean.getSendState();
        pbSending.setVisibility(isSelf && sendState == TempChatMessageHelper.STATE_SENDING ? View.VISIBLE : View.GONE);
        ivFail.setVisibility(isSelf && sendState == TempChatMessageHelper.STATE_FAIL ? View.VISIBLE : View.GONE);
        // The position is read when tapped, not when bound, so rows inserted or removed since
        // binding cannot send the wrong bean. NO_POSITION means the row is leaving the list.
        ivFail.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onFailClick(adapterPosition, mData.get(adapterPosition));
            }
        });

        GifTextView tvContent = (GifTextView) holder.getView(R.id.msg_content_tv);
        View flMedia = holder.getView(R.id.fl_msg_media);
        ImageView ivImage = (ImageView) holder.getView(R.id.msg_image_iv);
        View ivPlay = holder.getView(R.id.iv_video_play);
        uploadImageChatLodingView uploadView = (uploadImageChatLodingView) holder.getView(R.id.uploadImage);
        View contentView;
        if (bean instanceof ChatImageBean || bean instanceof ChatVideoBean) {
            tvContent.setVisibility(View.GONE);
            flMedia.setVisibility(View.VISIBLE);
            boolean isVideo = bean instanceof ChatVideoBean;
            // Videos and pictures keep their local path and upload progress under different
            // getters.
            String localPath = isVideo ? ((ChatVideoBean) bean).getVideoLocalpath() : ((ChatImageBean) bean).getLocalPath();
            int progress = isVideo ? ((ChatVideoBean) bean).getCurrentProgress() : ((ChatImageBean) bean).getCurrentProgress();
            ivPlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            showMedia(ivImage, localPath, isVideo);
            // Only a received picture with no file on disk waits for its download; my own media
            // and all videos are not watched.
            if (!isVideo && !isSelf && (TextUtils.isEmpty(localPath) || !new File(localPath).exists())) {
                waitForFile(bean.getFp());
            }
            // The upload overlay stays while my own picture or video is being sent.
            if (isSelf && sendState == TempChatMessageHelper.STATE_SENDING) {
                uploadView.setVisibility(View.VISIBLE);
                uploadView.setCurrentProgress(progress);
            } else {
                uploadView.setVisibility(View.GONE);
            }
            ivImage.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    // The file key handed out is read from the bean currently at that position.
                    mOnItemClickListener.onImageClick(ivImage, mData.get(adapterPosition).getFp(), adapterPosition);
                }
            });
            contentView = ivImage;
        } else {
            flMedia.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(getText(bean));
            // The text tap hands over the shown text rather than the bean, so it needs no position
            // check.
            tvContent.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onTextClick(tvContent.getText().toString());
                }
            });
            contentView = tvContent;
        }
        // Returning true consumes the long press, so the content's normal tap does not fire after
        // it.
        contentView.setOnLongClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onLongPressMessageClick(holder.itemView, adapterPosition, mData.get(adapterPosition), contentView);
            }
            return true;
        });
    }

    /**
     * The text of a text row: a gift by its name, a call record by its length when it has no text.
     */
    private String getText(ChatBaseBean bean) {
        String content = bean.getContent();
        // For example, gift content {"name":"Rose"} gives the get_gift label followed by " Rose".
        // Content that fails to parse, or has no name, gives the label with an empty name.
        if (bean.getStatus() == STATUS_GIFT) {
            String giftName = "";
            try {
                GiftBean giftBean = new Gson().fromJson(content, GiftBean.class);
                if (giftBean != null && giftBean.getName() != null) {
                    giftName = giftBean.getName();
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "gift content is not json: " + content);
            }
            return mContext.getResources().getString(R.string.get_gift) + " " + giftName;
        }
        // A call record with no text, for example call_state 1 and call_time "01:20", shows the
        // video_call label and then "01:20". A null call_time leaves just the label and a space.
        if (bean.getCall_state() != 0 && TextUtils.isEmpty(content)) {
            String callTime = bean.getCall_time() == null ? "" : bean.getCall_time();
            return mContext.getResources().getString(R.string.video_call) + " " + callTime;
        }
        // Plain text is shown as it is, and null content shows as empty.
        return content == null ? "" : content;
    }

    private void showMedia(ImageView imageView, String localPath, boolean isVideo) {
        // A missing or empty path shows the default cover at once, without making a Glide request.
        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
            imageView.setImageResource(R.mipmap.cover_default_bg);
            return;
        }
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.cover_default_bg)
                .placeholder(R.mipmap.cover_default_bg)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        if (isVideo) {
            // The first second's frame stands for the video.
            options = options.frame(1000000);
        }
        // Disk caching is off, so the local file is decoded again on each bind.
        Glide.with(mContext).setDefaultRequestOptions(options).load(new File(localPath)).into(imageView);
    }

    /**
     * A received picture still downloading: the chat screen is told when it arrives and then
     * shows it.
     */
    private void waitForFile(String fp) {
        // A listener is registered only for a non-empty fp, only when the Context can receive the
        // result, and only when MainFileTask returns no listener list for that fp. So rebinding
        // the same row does not register again.
        if (!TextUtils.isEmpty(fp) && mContext instanceof MainFileTask.FileListener
                && MainFileTask.getResDataListenerList(fp) == null) {
            MainFileTask.setFileListener((MainFileTask.FileListener) mContext, fp);
        }
    }

    private void loadHead(ImageView imageView, String avatar) {
        // Avatars are cropped to a circle and cached on disk; a url that fails to load shows the
        // default head.
        Glide.with(mContext)
                .load(avatar)
                .transform(new CircleCrop())
                .error(R.mipmap.me_user_head_default_female)
                .placeholder(R.mipmap.me_user_head_default_female)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
