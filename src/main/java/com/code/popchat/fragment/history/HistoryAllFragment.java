/*
 * Shows the user's match history in a list with pull to refresh and load more, and lets the user
 * call back anyone listed. onCreateView inflates the layout, onActivityCreated wires the views,
 * adapter and refresh listeners, and onResume registers with MsgService, then triggers a refresh
 * that asks TcpRequestHelper for page 0. Replies come back through ResWithData, ResNoData and
 * Error, keyed by code strings, and are handled on the UI thread. History replies go to loadData,
 * which caches each entry and adds it to the adapter. Tapping call requests the user's cover; its
 * reply chooses a video or picture cover, starts its download and begins a video call through
 * RtcEngineManager.
 */
package com.code.popchat.fragment.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import batprotobuf.StrangerFinder;
import batprotobuf.UsersMid;

import com.blankj.utilcode.util.NetworkUtils;
import com.code.data.sql.sqlbean.MatchHistoryBean;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.popchat.R;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.adapter.MatchHistoryAdapter;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.BaseFragment;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.service.MsgService;
import com.code.popchat.service.RtcEngineManager;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryAllFragment extends BaseFragment implements MsgService.ResDataListener, DialogUtils.IDialogTimeOut {
    public static final String TAG = "HistoryAllFragment";
    /**
     * Root inflated in onCreateView and kept until onActivityCreated, where its children are
     * looked up.
     */
    private View view;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView mRecyclerView;
    private RecyclerArrayAdapter<MatchHistoryBean> adapter;
    /**
     * True while the pending request came from pull to refresh, so completeRefreshOrLoadMore stops
     * the refresh indicator instead of the load-more one.
     */
    private boolean mDownRefrsh = false;
    /**
     * Next page index sent with each request; onRefresh resets it to 0, and only a non-empty reply
     * in loadData advances it.
     */
    private int page = 0;
    /**
     * True while a load-more is pending, so loadData appends to the list instead of clearing it
     * first.
     */
    private boolean isMore = false;
    /**
     * Cover kind passed to the call: 0 for none, 1 for a picture, 2 for a video, as set in
     * ResWithData.
     */
    private int cCover_type = 0;
    private String cCover_url = "";
    /**
     * Set when call is tapped and cleared by the matching cover reply, so cover replies that
     * arrive without a tap start no call.
     */
    private boolean isRequest = false;
    /**
     * Each OnCreateViewHolder replaces this, so it refers only to the most recently created
     * holder.
     */
    private MatchHistoryAdapter mHolder;
    private TextView tvFindMore;
    private LinearLayout llEmpty;
    /**
     * Entry whose call button was tapped; read later, when the cover reply arrives.
     */
    private MatchHistoryBean matchHistoryBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
    }

    /**
     * initView and initData return null here, so the layout comes only from this override.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_match_history, container, false);
        LogUtil.d(TAG, "onCreateView");
        return view;
    }

    @Override
    public View initData() {
        return null;
    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up only now, after the inflated root exists, so no field is usable
        // before this point.
        mInitView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        // The listener is registered before loading starts, so the history reply has a receiver.
        MsgService.setDataListener(this, TAG);
        if (NetworkUtils.isConnected()) {
            LogUtil.d(TAG, "network is ok, load server data");
            // autoRefresh makes SmartRefreshLayout invoke onRefresh, which sends the page 0
            // request.
            startLoading();
        } else {
            toastShow(getResources().getString(R.string.no_network));
        }
    }

    private void mInitView(View view) {
        // Registers with the shared DialogUtils instance, so a dialog timeout calls dialogTimeOut
        // below.
        DialogUtils.getInstence().setDialogTimeOutListener(this);
        tvFindMore = (TextView) view.findViewById(R.id.tvFindMore);
        llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.match_history_rv_list);
        smartRefresh = (SmartRefreshLayout) view.findViewById(R.id.match_history_smart_refresh);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new RecyclerArrayAdapter<MatchHistoryBean>(getContext()) {
            @Override
            public long getItemId(int position) {
                // With setHasStableIds(true), row ids are simply positions, not identities of the
                // entries.
                return position;
            }

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                mHolder = new MatchHistoryAdapter(parent, getActivity());

                // Each holder gets its own listener, but all of them write the same fragment
                // fields, so the latest tap wins.
                mHolder.setOnCallItemClick(new MatchHistoryAdapter.OnCallItemClick() {
                    @Override
                    public void onCall(MatchHistoryBean matchHistoryBean) {
                        HistoryAllFragment.this.matchHistoryBean = matchHistoryBean;
                        isRequest = true;
                        TcpRequestHelper.getInstance().getCover(matchHistoryBean.getUid());
                    }
                });
                // Holders are not recycled, so a new one is created for each row that comes into
                // view.
                mHolder.setIsRecyclable(false);
                return mHolder;
            }
        };
        adapter.setHasStableIds(true);
        mRecyclerView.setAdapter(adapter);
        smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mDownRefrsh = false;
                isMore = true;
                // Load more requests the current page without resetting it; the second argument,
                // 2, is the same on both paths.
                TcpRequestHelper.getInstance().getMatchHistoryList(page, 2);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mDownRefrsh = true;
                isMore = false;
                page = 0;
                TcpRequestHelper.getInstance().getMatchHistoryList(page, 2);
            }
        });
        // The cast requires a HaloMainActivity host; any other host throws ClassCastException
        // here.
        tvFindMore.setOnClickListener(view1 -> {
            HaloMainActivity rootActivity = (HaloMainActivity) getActivity();
            if (rootActivity != null) {
                rootActivity.switchContent(0);
            }
        });
    }

    @Override
    protected void injectIn(AppComponent appComponent) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void startLoading() {
        // Does nothing before mInitView has run, because smartRefresh is still null.
        if (smartRefresh != null) {
            smartRefresh.autoRefresh();
        }
    }

    private void completeRefreshOrLoadMore() {
        LogUtil.d(TAG, "completeRefreshOrLoadMore::mDownRefrsh is:$" + mDownRefrsh);
        if (smartRefresh != null) {
            if (mDownRefrsh) {
                smartRefresh.finishRefresh();
            } else {
                smartRefresh.finishLoadMore();
            }
        }
    }

    /**
     * Example: a refresh reply with 3 entries clears the list, adds 3 rows and moves page from 0
     * to 1. A later load-more reply with 0 entries leaves the rows and page unchanged and only
     * updates which view is visible.
     */
    public void loadData(List<StrangerFinder.match_history> list) {
        LogUtil.d(TAG, "get request list loadData list:" + list);
        if (list.size() == 0) {
            if (adapter.getAllData().size() == 0) {
                llEmpty.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                llEmpty.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            // The early return on an empty reply skips page++ and notifyDataSetChanged, so an
            // empty page never advances the index.
            return;
        } else {
            if (!isMore) {
                // Only a refresh reply replaces the existing rows; a load-more reply is appended.
                adapter.clear();
            }
        }
        for (StrangerFinder.match_history history : list) {
            // Each entry is also written to the local friends table before its row is built.
            UserFriendsHelper.getSingleton().InsertData(new UserFriendsInfoBean(history));
            MatchHistoryBean matchHistoryBean = new MatchHistoryBean();
            matchHistoryBean.setName(history.getNickName());
            matchHistoryBean.setAge(history.getAge());
            matchHistoryBean.setAvatar(history.getAvatar());
            // Only a value of exactly 1 counts as true; any other value counts as false.
            matchHistoryBean.setBestNum(history.getIsBestNum() == 1 ? true : false);
            matchHistoryBean.setPlusStep(history.getVipGrade());
            matchHistoryBean.setGender(history.getGender());
            matchHistoryBean.setUid(history.getUid());
            matchHistoryBean.setRegin(history.getCountryCode());
            matchHistoryBean.setUserType(history.getUserType());
            matchHistoryBean.setOut(history.getOut());
            matchHistoryBean.setDuration(history.getDuration());
            matchHistoryBean.setMedia_type(history.getMediaType());
            matchHistoryBean.setCall_status(history.getCallStatus());
            matchHistoryBean.setHistory_type(history.getHistoryType());
            adapter.add(matchHistoryBean);
        }
        page++;
        LogUtil.d(TAG, "---adapter-size---" + adapter.getCount());
        adapter.notifyDataSetChanged();
        if (adapter.getAllData().size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The MsgService listener stays set through onPause and is removed here; onResume
        // registers it again.
        MsgService.closeListener(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
    }


    @Override
    public void ResNoData(String code, boolean isBroadcast, Object targetImpl) {
        // The callback may come off the main thread, so view and adapter work is posted to the UI
        // thread.
        requireActivity().runOnUiThread(() -> {
            DialogUtils.getInstence().dismiss();
            // Only replies addressed to this fragment's TAG are handled; of those, only code
            // "a7778ca4" empties the list and shows the empty state.
            if (targetImpl.toString().contains(TAG)) {
                if ("a7778ca4".equals(code)) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    llEmpty.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
        LogUtil.d(TAG, "ResWithData::targetImpl is: " + targetImpl.toString());
        requireActivity().runOnUiThread(() -> {
            // Any exception, such as a data object of an unexpected type, is printed rather than
            // rethrown.
            try {
                if (targetImpl.toString().contains(TAG)) {
                    // Every reply for this TAG stops the active indicator, cover replies included.
                    completeRefreshOrLoadMore();
                    if ("a7778ca2".equals(code)) {
                        List<StrangerFinder.match_history> historyList = ((StrangerFinder.match_history_list_ack) data).getListList();
                        historyList.size();
                        loadData(historyList);
                    } else if ("a8000023".equals(code) && isRequest) {
                        isRequest = false;
                        UsersMid.GetCoverRes coverRes = (UsersMid.GetCoverRes) data;
                        List<UsersMid.UserCover> covertPicList = coverRes.getPicturesList();
                        List<UsersMid.UserCover> coverVideoList = coverRes.getStoresList();
                        // Example: one story entry gives type 2 and a video path or URL; otherwise
                        // one picture gives type 1; if both lists are empty, it stays at type 0
                        // with an empty URL.
                        cCover_type = 0;
                        cCover_url = "";
                        if (coverVideoList != null && coverVideoList.size() != 0) {
                            cCover_type = 2;
                            cCover_url = downloadVideoFile(coverVideoList.get(0).getUrl());
                        } else if (covertPicList != null && covertPicList.size() != 0) {
                            cCover_type = 1;
                            cCover_url = downloadPictureFile(covertPicList.get(0).getUrl());
                        }
                        LogUtil.d(TAG, "startCall uid:");
                        // A cover reply with no tapped entry is consumed without starting a call.
                        if (matchHistoryBean != null) {
                            RtcEngineManager.getRtcEngineManager().setContext(getActivity());
                            RtcEngineManager.getRtcEngineManager().startCallVideo(matchHistoryBean.getUid(), matchHistoryBean.getName(), matchHistoryBean.getAvatar(), 3, 0, null, true, cCover_type, cCover_url);
                        }
                    }
                } else {
                    LogUtil.e(TAG, "impl ResWithData listener error in ReceiveInvitationActivity");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Unlike the other callbacks, this one does not check targetImpl, so any error shown here
     * stops the indicator and shows a toast.
     */
    @Override
    public void Error(int type, String errorText, Object targetImpl) {
        requireActivity().runOnUiThread(() -> {
            DialogUtils.getInstence().dismiss();
            LogUtil.d(TAG, "request error: " + errorText);
            completeRefreshOrLoadMore();
            toastShow(errorText);
        });
    }

    @Override
    public void dialogTimeOut() {
        LogUtil.d(TAG, "dialogTimeOut::reqeust time out");
        toastShow(getResources().getString(R.string.no_network));
    }

    @Override
    public void onPause() {
        super.onPause();
        MsgService.setDataListener(this, TAG);
    }

    /**
     * Returns "" when the resolved URL is "default", the local path when the file already exists,
     * and otherwise the resolved URL while a download starts in the background.
     */
    private String downloadPictureFile(String urlPath) {
        LogUtil.d(TAG, "downloadPictureFile is start urlPath:" + urlPath);
        String fileName = "";
        ConcurrentHashMap<String, Long> downList;
        String outUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath, "bat-cover");
        if (!outUrl.equals("default")) {
            fileName = outUrl + ".png";
        } else {
            return "";
        }
        // Media type 0 is passed here and to the download call, matching the ".png" name; the
        // video variant passes 1.
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(fileName, 0, TAG);
        if (localFile.exists()) {
            return localFile.getPath();
        } else {
            LogUtil.d(TAG, "downloadPictureFile::showView::to download");
            downList = Iapplication.getInstance().getDownLoadList();
            // The shared download map keeps a second download of the same file name from starting.
            if (!downList.containsKey(fileName)) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), fileName, downList, 0, "bat-cover");
            } else {
                LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist");
            }
        }
        // The caller receives the remote URL, not a local path, while the download is still
        // pending.
        return outUrl;
    }

    /**
     * Works like downloadPictureFile, but uses a ".mp4" file name and media type 1 for both the
     * lookup and the download.
     */
    private String downloadVideoFile(String urlPath) {
        LogUtil.d(TAG, "downloadFile is start urlPath:" + urlPath);
        String fileName = "";
        ConcurrentHashMap<String, Long> downList;
        String outUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath, "bat-cover");
        if (!outUrl.equals("default")) {
            fileName = outUrl + ".mp4";
        } else {
            return "";
        }
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(fileName, 1, TAG);
        if (localFile.exists()) {
            return localFile.getPath();
        } else {
            downList = Iapplication.getInstance().getDownLoadList();
            if (!downList.containsKey(fileName)) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), fileName, downList, 1, "bat-cover");
            } else {
                LogUtil.d(TAG, "downloadFile::showView::load video download cancel by task is exist");
            }
        }
        return outUrl;
    }
}
