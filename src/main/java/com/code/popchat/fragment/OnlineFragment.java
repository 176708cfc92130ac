/*
 * Wires a SmartRefreshLayout, a two-column RecyclerView and the MsgService reply channel into one
 * paging loop. onActivityCreated registers this fragment under TAG and triggers an auto refresh.
 * Each refresh or load-more callback sets mDownRefresh, isMore and page before calling
 * getAllTab(page). Replies come back through ResWithData and are moved to the UI thread, where
 * loadData replaces or extends mCards and advances page. CardAdapter reads mCards directly, so the
 * list is only changed on the UI thread.
 */
package com.code.popchat.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import batprotobuf.Modstage;
import batprotobuf.UsersMid;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.TimeUtils;
import com.code.popchat.CardItemClickListener;
import com.code.popchat.FeedChangeListener;
import com.code.popchat.R;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.BaseFragment;
import com.code.popchat.bean.BatCardViewBean;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.CountryUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.UiChangeControlUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部: the "All" page of the live tab, a two-column grid of online users and hosts loaded page by
 * page over TCP. Tapping a card hands it to the live tab and asks for the user's covers; the live
 * tab then opens the story video or the profile.
 */
public class OnlineFragment extends BaseFragment implements MsgService.ResDataListener {
    /**
     * Also the name this fragment registers under with MsgService, and the text ResWithData looks
     * for in targetImpl to pick out its own replies.
     */
    public static final String TAG = "OnlineFragment";
    /**
     * Used both for the grid's span count and to derive each cell's height in onCreateViewHolder.
     */
    private static final int COLUMNS = 2;

    private View view;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView mRecyclerView;
    private LinearLayout llEmpty;
    /**
     * The adapter's backing list, shared with CardAdapter; it is final so the fragment and the
     * adapter always refer to the same instance.
     */
    private final List<BatCardViewBean> mCards = new ArrayList<>();
    private CardAdapter mAdapter;
    /**
     * The next page to request: set to 0 by a refresh and increased only when a non-empty page
     * arrives. For example, a refresh that returns 20 cards leaves page at 1, so load more then
     * asks for page 1.
     */
    private int page = 0;
    /**
     * Tells loadData whether the next reply is appended (load more) or replaces the list
     * (refresh).
     */
    private boolean isMore = false;
    /**
     * Chooses which spinner completeRefreshOrLoadMore ends, so it must be set before each request
     * goes out.
     */
    private boolean mDownRefresh = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because onActivityCreated looks up the children from this root.
        view = inflater.inflate(R.layout.activity_match_history, container, false);
        return view;
    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public View initData() {
        return null;
    }

    @Override
    protected void injectIn(AppComponent appComponent) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        smartRefresh = view.findViewById(R.id.match_history_smart_refresh);
        mRecyclerView = view.findViewById(R.id.match_history_rv_list);
        llEmpty = view.findViewById(R.id.llEmpty);
        // The cell height in CardAdapter is derived from this same column count.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        mAdapter = new CardAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Scrolling counts as activity for the live tab's auto-match countdown.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // There may be no feed listener registered; the drag is then ignored.
                    FeedChangeListener feedListener = UiChangeControlUtils.Companion.getFeedListener();
                    if (feedListener != null) {
                        feedListener.change(true);
                    }
                }
            }
        });
        smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load more leaves page unchanged, because loadData has already moved it past the
                // last page that arrived.
                mDownRefresh = false;
                isMore = true;
                TcpRequestHelper.getInstance().getAllTab(page);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mDownRefresh = true;
                isMore = false;
                // page is reset before the request so that the first page is asked for and the
                // reply replaces the list.
                page = 0;
                TcpRequestHelper.getInstance().getAllTab(page);
            }
        });
        view.findViewById(R.id.tvFindMore).setOnClickListener(v -> {
            if (getActivity() instanceof HaloMainActivity) {
                ((HaloMainActivity) getActivity()).switchContent(0);
            }
        });
        // Registered before startRefresh so that the reply to the first request already reaches
        // this fragment.
        MsgService.setDataListener(this, TAG);
        // autoRefresh runs the onRefresh callback above, which sends the first request.
        startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on each resume under the same TAG, so replies still reach this page
        // after it comes back to the foreground.
        MsgService.setDataListener(this, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed only here, so replies are still handled while the page is
        // paused.
        MsgService.closeListener(TAG);
    }

    /**
     * Reloads the grid from the first page (the live tab calls it when a user was blocked).
     */
    public void startRefresh() {
        // smartRefresh is still null until onActivityCreated has run, so an earlier call does
        // nothing.
        if (smartRefresh != null) {
            smartRefresh.autoRefresh();
        }
    }

    /**
     * Ends the refresh or load-more spinner the last request started.
     */
    public void completeRefreshOrLoadMore() {
        if (smartRefresh != null) {
            // Follows the flag of the latest request, so a late reply to an earlier request ends
            // whichever spinner the latest one started.
            if (mDownRefresh) {
                smartRefresh.finishRefresh();
            } else {
                smartRefresh.finishLoadMore();
            }
        }
    }

    private void loadData(List<Modstage.mod> list) {
        LogUtil.d(TAG, "loadData size:" + list.size() + " isMore:" + isMore);
        // A refresh (isMore false) replaces the cards, while load more keeps them and appends.
        if (!isMore) {
            mCards.clear();
        }
        // An empty page leaves page where it was, so the next load more asks for the same page
        // again; for example, page 2 stays 2.
        if (list.size() > 0) {
            for (Modstage.mod mod : list) {
                // Cards are built with the same converter that the host pages use.
                mCards.add(CardHostFragment.toCardBean(mod));
            }
            page++;
        }
        mAdapter.notifyDataSetChanged();
        // When there are no cards at all, the empty view takes the list's place.
        boolean empty = mCards.isEmpty();
        llEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
        // With no activity the reply is dropped, and the spinner keeps running.
        if (getActivity() == null) {
            return;
        }
        // Replies are handled on the UI thread because they change mCards and the views.
        getActivity().runOnUiThread(() -> {
            // Only replies whose target contains TAG are handled; mAdapter is null until
            // onActivityCreated has built the list.
            if (!targetImpl.toString().contains(TAG) || mAdapter == null) {
                return;
            }
            // The spinner ends for every reply that passes the filter, including codes the switch
            // ignores.
            completeRefreshOrLoadMore();
            // Each of these codes carries a list of Modstage.mod in its own message type, and all
            // of them go through loadData.
            switch (code) {
                case "a8000006":
                    loadData(((UsersMid.ResOnlineUsers) data).getListList());
                    break;
                case "a8000027":
                    loadData(((UsersMid.ResFakeOnlineUser) data).getListList());
                    break;
                case "a8000042":
                    loadData(((Modstage.mod_list_with_redirect) data).getListList());
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Replies without data are not handled, so they leave the spinner running.
     */
    @Override
    public void ResNoData(String code, boolean success, Object targetImpl) {
    }

    @Override
    public void Error(int code, String errText, Object targetImpl) {
        // Errors are not filtered by targetImpl, so any error reported to this listener ends its
        // spinner and shows the error text.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                completeRefreshOrLoadMore();
                toastShow(errText);
            });
        }
    }

    private void onCardClick(BatCardViewBean bean) {
        // With no click listener registered, only the cover request goes out.
        CardItemClickListener listener = UiChangeControlUtils.Companion.getCardItemClickListener();
        if (listener != null) {
            listener.click(bean);
        }
        // The live tab opens the story video or the profile when the covers arrive.
        TcpRequestHelper.getInstance().getCover(bean.getUid());
    }

    /**
     * The card of the host pages (fragment_child_card_pager) as a grid cell, three quarters as wide
     * as it is high.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_child_card_pager, parent, false);
            // The cell is one column wide and four thirds as high. For example, a parent 1080 px
            // wide gives a width of 540 and a height of 720. Before the parent is laid out its
            // width is 0, and the cell then wraps its content.
            int width = parent.getWidth() / COLUMNS;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width > 0 ? width * 4 / 3 : ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            BatCardViewBean bean = mCards.get(position);
            // A null name shows as an empty string, and surrounding spaces are trimmed.
            holder.tvName.setText(bean.getName() == null ? "" : bean.getName().trim());
            holder.tvCountry.setText(TextUtils.isEmpty(bean.getCountry()) ? "" : CountryUtils.Companion.getCountryName(holder.itemView.getContext(), bean.getCountry()));
            // Gender 1 shows the boy icon and 2 shows the girl icon; any other value hides the
            // icon.
            if (bean.getGender() == 1) {
                holder.ivGender.setImageResource(R.mipmap.pony_ic_boy);
                holder.ivGender.setVisibility(View.VISIBLE);
            } else if (bean.getGender() == 2) {
                holder.ivGender.setImageResource(R.mipmap.pony_ic_girl);
                holder.ivGender.setVisibility(View.VISIBLE);
            } else {
                holder.ivGender.setVisibility(View.GONE);
            }
            long birthday = bean.getBirthday();
            // A value from 0 to 100 is taken as an age and shown as it is (25 shows "25"); any
            // other value goes to TimeUtils.getAge.
            holder.tvAge.setText(birthday >= 0 && birthday <= 100 ? String.valueOf(birthday) : TimeUtils.getAge(birthday));
            // An unknown status changes nothing, so a recycled holder keeps the status it showed
            // for its previous card.
            switch (bean.getStatus()) {
                case 0:
                    holder.viewStatus.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.back_shape_host_offline));
                    holder.tvStatus.setText(R.string.card_host_offline);
                    break;
                case 1:
                    holder.viewStatus.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.back_shape_host_online));
                    holder.tvStatus.setText(R.string.card_host_online);
                    break;
                case 2:
                    holder.viewStatus.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.back_shape_host_calling));
                    holder.tvStatus.setText(R.string.card_host_calling);
                    break;
                default:
                    break;
            }
            // A card without an OSS cover shows its direct cover url; a video cover shows a frame.
            String coverPath = bean.getCover();
            // The OSS url replaces the direct cover unless getOssUrl answers "default".
            if (!TextUtils.isEmpty(bean.getCoverUrl())) {
                String ossUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), bean.getCoverUrl(), "bat-cover");
                if (!"default".equals(ossUrl)) {
                    coverPath = ossUrl;
                }
            }
            // The same image serves as placeholder and error image, and the covers are
            // center-cropped with rounded corners of 40 px.
            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(40))
                    .error(R.mipmap.tume_defalut_img_1)
                    .placeholder(R.mipmap.tume_defalut_img_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if (bean.getCate() == BatCardViewBean.VIDEO) {
                // Glide's frame time is in microseconds, so a video cover shows the frame at one
                // second.
                options = options.frame(1000000);
            }
            Glide.with(holder.itemView.getContext()).setDefaultRequestOptions(options).load(coverPath).into(holder.ivCard);
            // The click listener is set again on each bind, so a recycled holder opens the card it
            // currently shows.
            holder.itemView.setOnClickListener(v -> onCardClick(bean));
        }

        @Override
        public int getItemCount() {
            return mCards.size();
        }

        /**
         * Caches the card layout's views once per holder, so binding does not look them up again.
         */
        class Holder extends RecyclerView.ViewHolder {
            final ImageView ivCard;
            final TextView tvName;
            final TextView tvCountry;
            final ImageView ivGender;
            final TextView tvAge;
            final View viewStatus;
            final TextView tvStatus;

            Holder(View itemView) {
                super(itemView);
                ivCard = itemView.findViewById(R.id.iv_card);
                tvName = itemView.findViewById(R.id.tv_card);
                tvCountry = itemView.findViewById(R.id.tv_host_country_name);
                ivGender = itemView.findViewById(R.id.iv_host_gender_icon);
                tvAge = itemView.findViewById(R.id.tv_host_age);
                viewStatus = itemView.findViewById(R.id.view_line_status);
                tvStatus = itemView.findViewById(R.id.tv_line_status);
            }
        }
    }
}
