/*
 * Runs a paged list of match-history rows. The list is built in onActivityCreated, while onResume
 * registers with MsgService under tag() and, when the network is up, triggers a refresh; onStop
 * unregisters, so the list reloads from page 0 each time the page is shown. The refresh and
 * load-more callbacks request getMatchHistoryList(page, historyType()), and ResWithData feeds
 * matching replies to loadData, which also stores each peer with UserFriendsHelper. A tap on a
 * row's call button stores that row and requests its cover; the cover reply chooses a video or a
 * picture, resolves it through downloadCoverFile and starts the call through RtcEngineManager.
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

/**
 * 未接来电: the missed calls of the match history, page by page over TCP (list type
 * HISTORY_TYPE). Tapping a row's call button fetches the peer's cover, and the call starts when it
 * arrives.
 */
public class HistoryMissFragment extends BaseFragment implements MsgService.ResDataListener, DialogUtils.IDialogTimeOut {
    /**
     * The default result of tag(); every reply handler compares targetImpl with tag(), not with
     * this constant directly.
     */
    public static final String TAG = "HistoryMissFragment";
    /**
     * The list type sent with getMatchHistoryList: 0 missed calls (1 matches, 2 all).
     */
    public static final int HISTORY_TYPE = 0;

    /**
     * The name this list registers under with MsgService (MatchHistoryFragment has its own).
     */
    protected String tag() {
        return TAG;
    }

    /**
     * Sent with every list request; being protected, a subclass can ask for a different list type.
     */
    protected int historyType() {
        return HISTORY_TYPE;
    }
    private View view;
    private SmartRefreshLayout smartRefresh;
    private RecyclerView mRecyclerView;
    private RecyclerArrayAdapter<MatchHistoryBean> adapter;
    /**
     * Chooses which spinner completeRefreshOrLoadMore ends; it is set by the callback that sends
     * each request.
     */
    private boolean mDownRefrsh = false;
    /**
     * The next page to request: 0 after a refresh, and increased only by a page with rows.
     */
    private int page = 0;
    /**
     * True on load more, so loadData appends instead of clearing.
     */
    private boolean isMore = false;
    /**
     * The kind of cover passed to startCallVideo: 2 for a story video, 1 for a picture, 0 for
     * none. The latest cover reply sets it.
     */
    private int cCover_type = 0;
    /**
     * The cover's local path or OSS url, or "" when there is none; it is passed to startCallVideo
     * together with cCover_type.
     */
    private String cCover_url = "";
    /**
     * A cover reply is used only after a tap set this; the first such reply clears it.
     */
    private boolean isRequest = false;
    private LinearLayout llEmpty;
    /**
     * The row whose call button was tapped last; the call goes to this row when the cover arrives,
     * so a second tap before the reply redirects the call.
     */
    private MatchHistoryBean matchHistoryBean;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_match_history, container, false);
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
        // The views are set up here because onCreateView has stored the root that mInitView
        // searches.
        mInitView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and closing in onStop means replies are handled only while the page is
        // visible.
        MsgService.setDataListener(this, tag());
        // Every resume reloads from the first page, and only when connected; otherwise a
        // no-network toast is shown.
        if (NetworkUtils.isConnected()) {
            startLoading();
        } else {
            toastShow(getResources().getString(R.string.no_network));
        }
    }

    private void mInitView(View view) {
        // The shared dialog reports its timeouts to this fragment, which answers with a no-network
        // toast.
        DialogUtils.getInstence().setDialogTimeOutListener(this);
        TextView tvFindMore = view.findViewById(R.id.tvFindMore);
        llEmpty = view.findViewById(R.id.llEmpty);
        mRecyclerView = view.findViewById(R.id.match_history_rv_list);
        smartRefresh = view.findViewById(R.id.match_history_smart_refresh);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerArrayAdapter<MatchHistoryBean>(getContext()) {
            @Override
            public long getItemId(int position) {
                // Together with setHasStableIds, each row's id is simply its position.
                return position;
            }

            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                MatchHistoryAdapter holder = new MatchHistoryAdapter(parent, getActivity());
                // The row and isRequest are set before the cover request is sent, so the reply
                // finds both ready.
                holder.setOnCallItemClick(bean -> {
                    matchHistoryBean = bean;
                    isRequest = true;
                    TcpRequestHelper.getInstance().getCover(bean.getUid());
                });
                // Holders are never recycled, so each one keeps its own call listener.
                holder.setIsRecyclable(false);
                return holder;
            }
        };
        adapter.setHasStableIds(true);
        mRecyclerView.setAdapter(adapter);
        smartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mDownRefrsh = false;
                isMore = true;
                // Load more asks for the current page, which loadData has already moved past the
                // last page received.
                TcpRequestHelper.getInstance().getMatchHistoryList(page, historyType());
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mDownRefrsh = true;
                isMore = false;
                // page is reset before the request, so the reply replaces the list with the first
                // page.
                page = 0;
                TcpRequestHelper.getInstance().getMatchHistoryList(page, historyType());
            }
        });
        tvFindMore.setOnClickListener(v -> {
            // Assumes a HaloMainActivity host; another activity type would throw on this cast.
            HaloMainActivity rootActivity = (HaloMainActivity) getActivity();
            if (rootActivity != null) {
                rootActivity.switchContent(0);
            }
        });
    }

    @Override
    protected void injectIn(AppComponent appComponent) {

    }

    private void startLoading() {
        if (smartRefresh != null) {
            smartRefresh.autoRefresh();
        }
    }

    private void completeRefreshOrLoadMore() {
        if (smartRefresh != null) {
            if (mDownRefrsh) {
                smartRefresh.finishRefresh();
            } else {
                smartRefresh.finishLoadMore();
            }
        }
    }

    private void showEmpty() {
        // The empty view is based on the adapter's full data, not on the last page.
        boolean empty = adapter.getAllData().size() == 0;
        llEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void loadData(List<StrangerFinder.match_history> list) {
        // An empty page keeps the page number (and, on load more, the list), so the next load
        // asks for it again.
        if (!isMore) {
            adapter.clear();
        }
        if (list.size() == 0) {
            adapter.notifyDataSetChanged();
            showEmpty();
            return;
        }
        for (StrangerFinder.match_history history : list) {
            // Each peer is written to UserFriendsHelper before its row is built, whether or not it
            // is already shown.
            UserFriendsHelper.getSingleton().InsertData(new UserFriendsInfoBean(history));
            MatchHistoryBean matchHistoryBean = new MatchHistoryBean();
            matchHistoryBean.setName(history.getNickName());
            matchHistoryBean.setAge(history.getAge());
            matchHistoryBean.setAvatar(history.getAvatar());
            // The flag is stored as true only when the server sends 1.
            matchHistoryBean.setBestNum(history.getIsBestNum() == 1);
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
        // page grows by exactly one for each non-empty page, however many rows it holds.
        page++;
        adapter.notifyDataSetChanged();
        showEmpty();
    }

    @Override
    public void onStop() {
        super.onStop();
        MsgService.closeListener(tag());
    }

    @Override
    public void ResNoData(String code, boolean isBroadcast, Object targetImpl) {
        // requireActivity throws when the fragment is no longer attached, so a reply that arrives
        // after detach fails here.
        requireActivity().runOnUiThread(() -> {
            DialogUtils.getInstence().dismiss();
            // The loading dialog is dismissed for any reply without data, but the list is cleared
            // only for this code when it is addressed to this list.
            if (targetImpl.toString().contains(tag()) && "a7778ca4".equals(code)) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
        requireActivity().runOnUiThread(() -> {
            try {
                if (targetImpl.toString().contains(tag())) {
                    // The spinner ends for every reply addressed to this list, including cover
                    // replies.
                    completeRefreshOrLoadMore();
                    if ("a7778ca2".equals(code)) {
                        loadData(((StrangerFinder.match_history_list_ack) data).getListList());
                    } else if ("a8000023".equals(code) && isRequest) {
                        isRequest = false;
                        UsersMid.GetCoverRes coverRes = (UsersMid.GetCoverRes) data;
                        List<UsersMid.UserCover> covertPicList = coverRes.getPicturesList();
                        List<UsersMid.UserCover> coverVideoList = coverRes.getStoresList();
                        // A story video wins over a picture; only the first of either is used.
                        if (coverVideoList != null && coverVideoList.size() != 0) {
                            cCover_type = 2;
                            cCover_url = downloadVideoFile(coverVideoList.get(0).getUrl());
                        } else if (covertPicList != null && covertPicList.size() != 0) {
                            cCover_type = 1;
                            cCover_url = downloadPictureFile(covertPicList.get(0).getUrl());
                        } else {
                            cCover_type = 0;
                            cCover_url = "";
                        }
                        if (matchHistoryBean != null) {
                            // The context is set before startCallVideo, and the call goes only to
                            // the tapped row.
                            RtcEngineManager.getRtcEngineManager().setContext(getActivity());
                            RtcEngineManager.getRtcEngineManager().startCallVideo(matchHistoryBean.getUid(), matchHistoryBean.getName(), matchHistoryBean.getAvatar(), 3, 0, null, true, cCover_type, cCover_url);
                        }
                    }
                }
            } catch (Exception exception) {
                // A failed cast or any other error is only printed; the spinner has already been
                // ended above.
                exception.printStackTrace();
            }
        });
    }

    @Override
    public void Error(int type, String errorText, Object targetImpl) {
        // Errors are not filtered by tag(): each one dismisses the dialog, ends the spinner and
        // shows its text.
        requireActivity().runOnUiThread(() -> {
            DialogUtils.getInstence().dismiss();
            LogUtil.d(tag(), "request error: " + errorText);
            completeRefreshOrLoadMore();
            toastShow(errorText);
        });
    }

    @Override
    public void dialogTimeOut() {
        // Called by DialogUtils, which this fragment registered with in mInitView.
        toastShow(getResources().getString(R.string.no_network));
    }

    /**
     * The cached file's path, else the OSS url while a download starts; "" when there is none.
     */
    private String downloadPictureFile(String urlPath) {
        return downloadCoverFile(urlPath, ".png", 0);
    }

    private String downloadVideoFile(String urlPath) {
        return downloadCoverFile(urlPath, ".mp4", 1);
    }

    /**
     * The OSS url plus the suffix is the key both for finding the cached file and for the shared
     * download list. For example, a picture becomes outUrl + ".png" with media type 0. A cached
     * file returns its path; otherwise the remote url is returned while a download starts.
     */
    private String downloadCoverFile(String urlPath, String suffix, int mediaType) {
        String outUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath, "bat-cover");
        // "default" from getOssUrl means there is no usable url, so no file is looked up or
        // downloaded.
        if (outUrl.equals("default")) {
            return "";
        }
        String fileName = outUrl + suffix;
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(fileName, mediaType, tag());
        if (localFile.exists()) {
            return localFile.getPath();
        }
        ConcurrentHashMap<String, Long> downList = Iapplication.getInstance().getDownLoadList();
        // Keys already in the app-wide download list are not requested again, so taps made while a
        // download is running do not start a second one.
        if (!downList.containsKey(fileName)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), fileName, downList, mediaType, "bat-cover");
        }
        // The OSS url is returned so the call can use the remote cover until the file has been
        // downloaded.
        return outUrl;
    }
}
