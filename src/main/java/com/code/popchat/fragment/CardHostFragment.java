/*
 * Requests go out through TcpRequestHelper.getHotTab(page), and replies come back on the
 * MsgService listener registered under TAG. ResWithData moves to the UI thread, stops the spinner
 * and passes any of three list replies to loadData. Flags set before each request decide what
 * happens to the reply: isMore appends instead of replacing, mDownRefresh picks which spinner to
 * end, and isLoading stops the pager from asking twice. page counts the non-empty pages received
 * and is the number requested next.
 */
package com.code.popchat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import batprotobuf.Modstage;

import com.code.library.utils.LogUtil;
import com.code.popchat.FeedChangeListener;
import com.code.popchat.R;
import com.code.popchat.base.BaseFragment;
import com.code.popchat.bean.BatCardViewBean;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.UiChangeControlUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门: the "Hot" page of the live tab. Hosts are shown one card per page (ChildCardPagerFragment),
 * loaded page by page over TCP; pulling refreshes from the first page, and reaching the last card
 * loads the next one. Every card change counts as activity for the live tab's auto-match countdown.
 */
public class CardHostFragment extends BaseFragment implements MsgService.ResDataListener {
    public static final String TAG = "CardHostFragment";

    private SmartRefreshLayout smartRefresh;
    private ViewPager cardVp;
    private TextView tvEmpty;
    private CardPagerAdapter mAdapter;
    private final List<BatCardViewBean> mCards = new ArrayList<>();
    /**
     * This is the next page number to request; a refresh resets it to 0, and it rises by one only
     * when a reply carries cards. Example: after replies of 10, 10 and 0 cards, page is 2, and the
     * next load-more asks for page 2 again.
     */
    private int page = 0;
    /**
     * True while the pending request is a load-more, so loadData appends; false for a refresh, so
     * loadData replaces the cards.
     */
    private boolean isMore = false;
    /**
     * True when the pending request is a pull refresh; completeRefreshOrLoadMore reads it to end
     * the matching spinner.
     */
    private boolean mDownRefresh = false;
    /**
     * Set while a request is out and cleared on any reply or error. The pager checks it so that
     * landing on the last card again does not send a second request.
     */
    private boolean isLoading = false;

    @Override
    public View initView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_card_host, null);
        smartRefresh = view.findViewById(R.id.card_smart_refresh);
        cardVp = view.findViewById(R.id.card_vp);
        tvEmpty = view.findViewById(R.id.tv_card_empty);
        return view;
    }

    @Override
    public View initData() {
        // Uses the child fragment manager so that the card fragments live and die with this
        // fragment.
        mAdapter = new CardPagerAdapter(getChildFragmentManager());
        cardVp.setAdapter(mAdapter);
        cardVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FeedChangeListener feedListener = UiChangeControlUtils.Companion.getFeedListener();
                if (feedListener != null) {
                    feedListener.change(true);
                }
                // The last card asks for the next page.
                if (position >= mCards.size() - 1 && !isLoading) {
                    loadMore();
                }
            }
        });
        // Pull-up at the end loads more, the same as reaching the last card in the pager.
        smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // These flags must be set before the request is sent, because the reply handler
                // reads them to choose between replacing and appending.
                mDownRefresh = true;
                isMore = false;
                isLoading = true;
                page = 0;
                TcpRequestHelper.getInstance().getHotTab(page);
            }
        });
        return null;
    }

    @Override
    protected void injectIn(AppComponent appComponent) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before startRefresh so that the first reply has a listener to reach.
        MsgService.setDataListener(this, TAG);
        // autoRefresh shows the spinner and fires onRefresh above, which sends the first request
        // for page 0.
        startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        MsgService.setDataListener(this, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered under this TAG when the fragment is destroyed.
        MsgService.closeListener(TAG);
    }

    /**
     * Asks for the current page number, which already points past the cards shown, because
     * loadData raised it after the last non-empty page.
     */
    private void loadMore() {
        mDownRefresh = false;
        isMore = true;
        isLoading = true;
        TcpRequestHelper.getInstance().getHotTab(page);
    }

    /**
     * Reloads the cards from the first page (the live tab calls it when a user was blocked).
     */
    public void startRefresh() {
        // smartRefresh is null before initView has run, and then nothing happens.
        if (smartRefresh != null) {
            smartRefresh.autoRefresh();
        }
    }

    /**
     * Ends the refresh or load-more spinner the last request started.
     */
    public void completeRefreshOrLoadMore() {
        isLoading = false;
        if (smartRefresh != null) {
            // mDownRefresh was set by the last request, so only that request's own spinner is
            // finished.
            if (mDownRefresh) {
                smartRefresh.finishRefresh();
            } else {
                smartRefresh.finishLoadMore();
            }
        }
    }

    private void loadData(List<Modstage.mod> list) {
        LogUtil.d(TAG, "loadData size:" + list.size() + " isMore:" + isMore);
        // A refresh replaces the cards; an empty page leaves the page number as it is.
        if (!isMore) {
            mCards.clear();
        }
        if (list.size() > 0) {
            for (Modstage.mod mod : list) {
                mCards.add(toCardBean(mod));
            }
            page++;
        }
        // Every page is rebuilt, because getItemPosition returns POSITION_NONE, so the cards keep
        // matching mCards after a replace.
        mAdapter.notifyDataSetChanged();
        // The empty text shows only when no cards remain at all, for example after a refresh that
        // returned zero. An empty load-more keeps the old cards, and the text stays hidden.
        tvEmpty.setVisibility(mCards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the server's host record field by field into the Parcelable bean that each card page
     * receives as its "data" argument.
     */
    static BatCardViewBean toCardBean(Modstage.mod mod) {
        BatCardViewBean bean = new BatCardViewBean();
        bean.setUid(mod.getUid());
        bean.setName(mod.getName());
        bean.setAvatar(mod.getAvatar());
        bean.setStatus(mod.getStatus());
        bean.setBirthday(mod.getBirthday());
        bean.setGender(mod.getGender());
        bean.setCountry(mod.getCountry());
        bean.setAvatar_frame(mod.getAvatarFrame());
        bean.setUserType(mod.getUserType());
        bean.setCate(mod.getCate());
        bean.setCoverUrl(mod.getCoverUrl());
        bean.setCover(mod.getCover());
        return bean;
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
        // Replies can arrive after the fragment has left its activity; those are dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Only replies whose target mentions TAG are handled, and only after initData has made
            // the adapter.
            if (!targetImpl.toString().contains(TAG) || mAdapter == null) {
                return;
            }
            // Any reply for this target ends the spinner and clears isLoading, even one whose code
            // is not handled below.
            completeRefreshOrLoadMore();
            switch (code) {
                // Three reply types carry a host list, and each passes its own list of mods to
                // loadData.
                case "a7778d17":
                    loadData(((Modstage.mod_list) data).getListList());
                    break;
                case "a7778d1b":
                    loadData(((Modstage.online_mod_list) data).getListList());
                    break;
                case "a8000040":
                    loadData(((Modstage.mod_list_with_redirect) data).getListList());
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void ResNoData(String code, boolean success, Object targetImpl) {
    }

    @Override
    public void Error(int code, String errText, Object targetImpl) {
        if (getActivity() != null) {
            // Handled the same way as a reply: the spinner stops and isLoading clears, so the user
            // can try again, and the server's text is shown.
            getActivity().runOnUiThread(() -> {
                completeRefreshOrLoadMore();
                toastShow(errText);
            });
        }
    }

    /**
     * One ChildCardPagerFragment per card; every page is rebuilt when the cards change.
     */
    private class CardPagerAdapter extends FragmentStatePagerAdapter {

        CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // A new fragment is made for each position, with its card passed as the "data"
            // Parcelable.
            ChildCardPagerFragment fragment = new ChildCardPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", mCards.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mCards.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, since after a
            // refresh a position can hold a different host.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
