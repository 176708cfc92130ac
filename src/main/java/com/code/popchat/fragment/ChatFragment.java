/*
 * Reads the conversation list from the local database through TempChatListHelper, not from the
 * network. While the tab is resumed and not hidden, it reads the list again every REFRESH_INTERVAL
 * on the main thread. Each read replaces mChatList, rebinds the adapter and passes the summed
 * unread count to the UpdateRedListener. Selection lives in isSelecting and mCheckedFids, keyed by
 * friend id, so ticks survive the periodic re-reads. Deleting removes the ticked rows from the
 * database and then resets the list.
 */
package com.code.popchat.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.TempChatListBean;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlhelper.TempChatListHelper;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.UpdateRedListener;
import com.code.popchat.activity.ChatActivity;
import com.code.popchat.base.BaseFragment;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.UiChangeControlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 聊天列表: one row per conversation, newest first, with its last message and unread count; the
 * chat tab's badge shows the total. A tap opens the chat. A long press starts selecting rows to
 * delete; leaving the tab ends it (clearCheckedList, resetList).
 */
public class ChatFragment extends BaseFragment implements MsgService.ResDataListener {
    public static final String TAG = "ChatFragment";
    /**
     * Index of the chat tab in the main screen.
     */
    private static final int CHAT_TAB_INDEX = 3;
    /**
     * While the tab is shown the list is read again at this interval, so new messages appear.
     */
    private static final long REFRESH_INTERVAL = 3000;

    private RecyclerView mRecyclerView;
    private TextView tvEmpty;
    private TextView tvDelete;
    private ChatListAdapter mAdapter;
    private final List<TempChatListBean> mChatList = new ArrayList<>();
    /**
     * Holds the friend ids of ticked rows, not their positions, so ticks stay on the right rows
     * when a re-read reorders the list.
     */
    private final Set<Integer> mCheckedFids = new HashSet<>();
    /**
     * True from a long press until resetList; while it is true, a tap toggles a tick instead of
     * opening the chat.
     */
    private boolean isSelecting = false;
    /**
     * Bound to the main looper, so loadChatList runs on the UI thread and may touch the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            loadChatList();
            // Reschedules itself after each read, so the loop ends only when stopRefresh removes
            // it.
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    public View initView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chat, null);
        mRecyclerView = view.findViewById(R.id.chat_list_rv);
        tvEmpty = view.findViewById(R.id.tv_empty);
        tvDelete = view.findViewById(R.id.tv_delete);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ChatListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        tvDelete.setOnClickListener(v -> deleteChecked());
        return view;
    }

    @Override
    public View initData() {
        // First read at setup, before the timer starts in onResume.
        loadChatList();
        return null;
    }

    @Override
    protected void injectIn(AppComponent appComponent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MsgService.setDataListener(this, TAG);
        // A hidden tab still gets onResume when its activity resumes, so the timer starts only if
        // this tab is visible.
        if (!isHidden()) {
            startRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The main screen shows and hides its tabs instead of replacing them.
        if (hidden) {
            stopRefresh();
        } else {
            startRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop so the handler no longer runs reads for this fragment.
        stopRefresh();
        MsgService.closeListener(TAG);
    }

    private void startRefresh() {
        // Removing the task first keeps a single loop even when start is called twice, for example
        // by onResume and then onHiddenChanged(false).
        mHandler.removeCallbacks(mRefreshTask);
        // post, not postDelayed, so the list is read at once when the tab appears.
        mHandler.post(mRefreshTask);
    }

    private void stopRefresh() {
        mHandler.removeCallbacks(mRefreshTask);
    }

    /**
     * Reads the conversations again, and passes the total unread count to the chat tab.
     */
    private void loadChatList() {
        // The adapter is null until initView has built it, and a read before that is skipped.
        if (mAdapter == null) {
            return;
        }
        List<TempChatListBean> list = TempChatListHelper.getSingleton().getAllChatList();
        mChatList.clear();
        int unread = 0;
        // A null result counts as no conversations: the list empties and the badge gets 0.
        if (list != null) {
            mChatList.addAll(list);
            for (TempChatListBean bean : list) {
                // Example: rows with 2, 0 and 5 unread give a badge of 7.
                unread += bean.getUnreadCount();
            }
        }
        mAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(mChatList.isEmpty() ? View.VISIBLE : View.GONE);
        UpdateRedListener updateRedListener = UiChangeControlUtils.Companion.getUpdateRedListener();
        if (updateRedListener != null) {
            updateRedListener.updateRed(CHAT_TAB_INDEX, unread);
        }
    }

    /**
     * Unticks every row.
     */
    public void clearCheckedList() {
        mCheckedFids.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves selecting and shows the list as stored.
     */
    public void resetList() {
        isSelecting = false;
        mCheckedFids.clear();
        if (tvDelete != null) {
            tvDelete.setVisibility(View.GONE);
        }
        // Reads the list again so the rows come back without check boxes.
        loadChatList();
    }

    private void deleteChecked() {
        // Iterates over a copy of the list. Rows are deleted directly through the DAO, and
        // resetList then reads the list again.
        for (TempChatListBean bean : new ArrayList<>(mChatList)) {
            if (mCheckedFids.contains(bean.getFid())) {
                GreenDaoHelper.getSingleTon().getDaoSession().getTempChatListBeanDao().delete(bean);
            }
        }
        resetList();
    }

    private void openChat(TempChatListBean bean) {
        // Unread is set to 0 in the database before opening, so the next re-read clears this row's
        // count and lowers the badge total.
        TempChatListHelper.getSingleton().SetUnreadToCount(bean.getFid(), 0);
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The chat screen receives the friend id under QueryId.
        intent.putExtra("QueryId", bean.getFid());
        AppManager.getAppManager().simpleStartActivity(getActivity(), intent);
    }

    /**
     * The last message as the list shows it: media and gifts by their kind.
     */
    private String getShowContent(TempChatListBean bean) {
        // Status 1, 3 and 8 show a fixed label instead of the stored text. Any other status shows
        // the content, or empty text when the content is null.
        switch (bean.getStatus()) {
            case 1:
                return getString(R.string.picture);
            case 3:
                return getString(R.string.get_video);
            case 8:
                return getString(R.string.get_gift);
            default:
                return bean.getContent() == null ? "" : bean.getContent();
        }
    }

    @Override
    public void ResNoData(String code, boolean success, Object targetImpl) {
        // The live tag was saved (updateUserInfo with LIVE_TAG); the list itself is unchanged.
        LogUtil.d(TAG, "ResNoData code:" + code + " success:" + success);
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
    }

    @Override
    public void Error(int code, String errText, Object targetImpl) {
        if (getActivity() != null) {
            // The error text is shown as a toast on the UI thread.
            getActivity().runOnUiThread(() -> toastShow(errText));
        }
    }

    private class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.Holder> {
        /**
         * Formats as month-day hour:minute in the device locale, and is used only while binding on
         * the UI thread.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            TempChatListBean bean = mChatList.get(position);
            String name = bean.getNickName();
            String avatar = bean.getAvatar();
            // The stored profile fills in what the conversation row lacks.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(avatar)) {
                UserFriendsInfoBean friend = UserFriendsHelper.getSingleton().getUserFriendsInfoBean(bean.getFid());
                if (friend != null) {
                    if (TextUtils.isEmpty(name)) {
                        name = friend.getNickname();
                    }
                    if (TextUtils.isEmpty(avatar)) {
                        avatar = friend.getAvatar();
                    }
                }
            }
            // With no name from either source, the friend id is shown instead.
            holder.tvName.setText(TextUtils.isEmpty(name) ? String.valueOf(bean.getFid()) : name);
            holder.tvContent.setText(getShowContent(bean));
            // A time of 0 or less shows nothing; any other value is read as epoch milliseconds.
            holder.tvTime.setText(bean.getTime() > 0 ? timeFormat.format(new Date(bean.getTime())) : "");
            int unread = bean.getUnreadCount();
            if (unread > 0) {
                holder.tvUnread.setVisibility(View.VISIBLE);
                // Counts over 99 are capped in the label, so 150 shows as "99+".
                holder.tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            } else {
                holder.tvUnread.setVisibility(View.GONE);
            }
            // The default head image shows while loading and when loading fails.
            Glide.with(holder.itemView.getContext())
                    .load(avatar)
                    .transform(new CircleCrop())
                    .error(R.mipmap.me_user_head_default_female)
                    .placeholder(R.mipmap.me_user_head_default_female)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivHead);
            // Check boxes show only while selecting. The checked state comes from mCheckedFids, so
            // a recycled holder shows its new row's state.
            holder.cbCheck.setVisibility(isSelecting ? View.VISIBLE : View.GONE);
            holder.cbCheck.setChecked(mCheckedFids.contains(bean.getFid()));
            holder.itemView.setOnClickListener(v -> {
                if (isSelecting) {
                    // remove returns false when the id was not ticked, so one tap toggles: it
                    // unticks the row if present and ticks it if absent.
                    if (!mCheckedFids.remove(bean.getFid())) {
                        mCheckedFids.add(bean.getFid());
                    }
                    // Only this row rebinds, and getAdapterPosition gives its current position
                    // even if rows have moved since binding.
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    openChat(bean);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                // The first long press enters selecting with this row ticked and shows the delete
                // button; later long presses only consume the event.
                if (!isSelecting) {
                    isSelecting = true;
                    mCheckedFids.add(bean.getFid());
                    tvDelete.setVisibility(View.VISIBLE);
                    // Every row rebinds so that all check boxes appear.
                    notifyDataSetChanged();
                }
                // Returning true stops the long press from also counting as a click.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return mChatList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final CheckBox cbCheck;
            final ImageView ivHead;
            final TextView tvName;
            final TextView tvContent;
            final TextView tvTime;
            final TextView tvUnread;

            Holder(View itemView) {
                super(itemView);
                cbCheck = itemView.findViewById(R.id.cb_check);
                ivHead = itemView.findViewById(R.id.iv_head);
                tvName = itemView.findViewById(R.id.tv_name);
                tvContent = itemView.findViewById(R.id.tv_content);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvUnread = itemView.findViewById(R.id.tv_unread);
            }
        }
    }
}
