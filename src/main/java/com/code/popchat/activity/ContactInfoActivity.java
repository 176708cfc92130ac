/*
 * Shows one user's profile from the "fid", "status" and "isShowSendMsg" extras. It sends four
 * requests about that user: contact info, core profile, online state and covers. As the replies
 * come through MsgService into ResWithData, it fills the page and keeps name, avatar, user type
 * and Plus data in fields. The chat button, the video call and the story screen then pass those
 * fields on, and a later reply may overwrite them. The cover reply fills the photo and story lists
 * from cached files or from downloads it starts. It also picks the cover the call screen shows.
 * The listener is registered under TAG in onCreate and onResume and closed in onStop and
 * onDestroy.
 */
package com.code.popchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import batprotobuf.UsersMid;

import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.library.bean.responsebean.SearchUserInfoBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.activity.camera.VideoInfoShowActivity;
import com.code.popchat.activity.setting.CoverInfoActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.bean.CoverBean;
import com.code.popchat.bean.StoryBean;
import com.code.popchat.holder.base.CoverChooseHolder;
import com.code.popchat.holder.contact.InfoStoryHolder;
import com.code.popchat.service.MsgService;
import com.code.popchat.service.RtcEngineManager;
import com.code.popchat.utils.CoverUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.UserNameUtils;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户资料: the profile of a user who is not a host ("fid"): name, avatar, online state, photos and
 * stories, with a video call and, when "isShowSendMsg", a chat button. Photos open large
 * (CoverInfoActivity) and stories play (VideoInfoShowActivity); both past the first need Plus.
 */
public class ContactInfoActivity extends MvpActivity implements MsgService.ResDataListener {
    public static final String TAG = "ContactInfoActivity";

    /**
     * The user shown. It is 0 when the extra is missing, and then no request is sent, so the page
     * keeps its empty defaults.
     */
    private int fid;
    /**
     * 1 means online. It starts from the "status" extra, is replaced by each online-state reply,
     * and is passed on to the story screen.
     */
    private int status;
    /**
     * Both stay "" until a profile reply arrives, so a chat or call started earlier passes empty
     * texts.
     */
    private String nickName = "";
    private String avatar = "";
    private int userType = 0;
    /**
     * The shown user's Plus level from the contact reply; startChat stores it with the friend
     * record.
     */
    private int plusStep = 0;
    private String plusCircle = "";
    /**
     * The cover the call screen shows: type 2 with a story path, type 1 with a photo path, or type
     * 0 with "" while no cover reply has brought either.
     */
    private int cCover_type = 0;
    private String cCover_url = "";

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvStatus;
    private View viewState;
    private TextView tvPhotoTitle;
    private TextView tvStoryTitle;
    private RecyclerView photoList;
    private RecyclerView storyList;
    private RecyclerArrayAdapter<CoverBean> photoAdapter;
    private RecyclerArrayAdapter<StoryBean> storyAdapter;
    /**
     * OSS keys of the stories, in list order; the video screen downloads by key.
     */
    private final List<String> storyKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        Intent intent = getIntent();
        fid = intent.getIntExtra("fid", 0);
        status = intent.getIntExtra("status", 0);
        boolean isShowSendMsg = intent.getBooleanExtra("isShowSendMsg", false);
        initView(isShowSendMsg);
        // The extra's state shows at once, until the online-state reply replaces it.
        showOnlineState(status == 1);

        // Registered before the requests go out, so no reply can arrive before the listener is in
        // place.
        MsgService.setDataListener(this, TAG);
        if (fid != 0) {
            TcpRequestHelper.getInstance().getContactById(fid);
            TcpRequestHelper.getInstance().getUserCore(fid);
            TcpRequestHelper.getInstance().getUserOnlineState(fid);
            TcpRequestHelper.getInstance().getCover(fid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop closes the listener, so coming back to this screen must register it again.
        MsgService.setDataListener(this, TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed while another screen is on top, so the covers it asks for go to it.
        MsgService.closeListener(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgService.closeListener(TAG);
    }

    private void initView(boolean isShowSendMsg) {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvStatus = findViewById(R.id.tv_status);
        viewState = findViewById(R.id.view_state);
        tvPhotoTitle = findViewById(R.id.tv_photo_title);
        tvStoryTitle = findViewById(R.id.tv_story_title);
        photoList = findViewById(R.id.photo_list);
        storyList = findViewById(R.id.story_list);
        findViewById(R.id.iv_back).setOnClickListener(v -> AppManager.getAppManager().simpleFinishActivity(this));
        View tvSendMsg = findViewById(R.id.tv_send_msg);
        tvSendMsg.setVisibility(isShowSendMsg ? View.VISIBLE : View.GONE);
        tvSendMsg.setOnClickListener(v -> startChat());
        findViewById(R.id.tv_video_call).setOnClickListener(v -> {
            RtcEngineManager.getRtcEngineManager().setContext(this);
            // Passes the fields as they are now. A call started before the replies arrive carries
            // "" texts and cover type 0.
            RtcEngineManager.getRtcEngineManager().startCallVideo(fid, nickName, avatar, userType, 0, plusCircle, true, cCover_type, cCover_url);
        });

        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new RecyclerArrayAdapter<CoverBean>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new CoverChooseHolder(parent);
            }
        };
        photoList.setAdapter(photoAdapter);
        // The preview list is built from all photos at click time, in adapter order, so
        // selectPosition indexes into it. Photos whose path is "" still take a slot. The list is
        // handed over through CoverUtils, not through the intent.
        photoAdapter.setOnItemClickListener(position -> {
            ArrayList<String> previewList = new ArrayList<>();
            for (CoverBean coverBean : photoAdapter.getAllData()) {
                previewList.add(coverBean.getImagePath());
            }
            CoverUtils.setPreviewList(previewList);
            Intent intent = new Intent(this, CoverInfoActivity.class);
            intent.putExtra("selectPosition", position);
            AppManager.getAppManager().simpleStartActivity(this, intent);
        });

        storyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        storyAdapter = new RecyclerArrayAdapter<StoryBean>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new InfoStoryHolder(parent);
            }
        };
        storyList.setAdapter(storyAdapter);
        storyAdapter.setOnItemClickListener(position -> {
            // Only the first story is free; the others need Plus.
            if (SPUserUtils.getInstance().getPlusStep() <= 0 && position != 0) {
                AppManager.getAppManager().simpleStartActivity(this, new Intent(this, PlusActivity.class));
                return;
            }
            Intent intent = new Intent(this, VideoInfoShowActivity.class);
            // storyKeys is filled in the same loop as the adapter, so position picks the same
            // story. The screen gets the OSS key, not the local path.
            intent.putExtra("video_url", storyKeys.get(position));
            intent.putExtra("uid", fid);
            // The video screen needs both texts.
            intent.putExtra("name", nickName == null ? "" : nickName);
            intent.putExtra("avatar", avatar == null ? "" : avatar);
            intent.putExtra("status", status);
            intent.putExtra("userType", userType);
            intent.putExtra("plusCircle", plusCircle);
            AppManager.getAppManager().simpleStartActivity(this, intent);
        });
        // Starts with empty lists, so both titles and lists stay hidden until the cover reply
        // arrives.
        showCovers(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * The chat needs the user stored as a friend, which is done here from what this page knows.
     */
    private void startChat() {
        // The record is inserted only when none exists. An existing record is left as it is, even
        // when this page holds a newer name or avatar.
        if (UserFriendsHelper.getSingleton().getUserFriendsInfoBean(fid) == null) {
            UserFriendsInfoBean friend = new UserFriendsInfoBean();
            friend.setFid(fid);
            friend.setNickname(nickName);
            friend.setAvatar(avatar);
            // The user type is stored as the friend's status and also sent as "friendtype".
            friend.setStatus(userType);
            friend.setPlus(plusStep);
            friend.setPlusCircle(plusCircle);
            UserFriendsHelper.getSingleton().InsertData(friend);
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("QueryId", fid);
        intent.putExtra("friendtype", userType);
        AppManager.getAppManager().simpleStartActivity(this, intent);
    }

    private void showUser() {
        tvName.setText(nickName);
        UserNameUtils.getInstance().showAvatar(ivAvatar, avatar, nickName, 0, this);
    }

    private void showOnlineState(boolean isOnline) {
        // status follows the latest reply, so the story screen gets the current state.
        status = isOnline ? 1 : 0;
        tvStatus.setText(isOnline ? R.string.card_host_online : R.string.card_host_offline);
        viewState.setBackground(ContextCompat.getDrawable(this, isOnline ? R.drawable.back_shape_host_online : R.drawable.back_shape_host_offline));
    }

    private void showCovers(List<UsersMid.UserCover> pictures, List<UsersMid.UserCover> stories) {
        // Both lists are cleared first, so a repeated cover reply replaces the content instead of
        // appending to it.
        photoAdapter.clear();
        for (UsersMid.UserCover cover : pictures) {
            CoverBean coverBean = new CoverBean();
            coverBean.setType(0);
            coverBean.setId(cover.getId());
            coverBean.setStatus(cover.getStatus());
            coverBean.setAvatar(cover.getIsAvatar());
            // The path is the cached file, or the OSS url while the download runs, or "" when
            // there is no url.
            coverBean.setImagePath(downloadCoverFile(cover.getUrl(), ".png", 0));
            photoAdapter.add(coverBean);
        }
        storyAdapter.clear();
        storyKeys.clear();
        for (UsersMid.UserCover cover : stories) {
            StoryBean storyBean = new StoryBean();
            storyBean.setType(0);
            storyBean.setId(cover.getId());
            storyBean.setPath(downloadCoverFile(cover.getUrl(), ".mp4", 1));
            storyAdapter.add(storyBean);
            // The raw url is kept as the key, not the resolved path.
            storyKeys.add(cover.getUrl());
        }
        // An empty list hides its title too, so no section heading appears without items.
        tvPhotoTitle.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        photoList.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        tvStoryTitle.setVisibility(stories.isEmpty() ? View.GONE : View.VISIBLE);
        storyList.setVisibility(stories.isEmpty() ? View.GONE : View.VISIBLE);
        // The call screen shows the first story, else the first photo, while it rings.
        if (!stories.isEmpty()) {
            cCover_type = 2;
            cCover_url = storyAdapter.getItem(0).getPath();
        } else if (!pictures.isEmpty()) {
            cCover_type = 1;
            cCover_url = photoAdapter.getItem(0).getImagePath();
        }
    }

    /**
     * The cached file's path, else the OSS url while a download starts; "" when there is none.
     */
    private String downloadCoverFile(String urlPath, String suffix, int mediaType) {
        String outUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath, "bat-cover");
        // getOssUrl answers "default" when it has no url for the key, and that gives "" here.
        if (outUrl.equals("default")) {
            return "";
        }
        // The same name serves as the cache lookup and as the download key.
        String fileName = outUrl + suffix;
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(fileName, mediaType, TAG);
        if (localFile.exists()) {
            return localFile.getPath();
        }
        // The download map is shared through the application. The containsKey check keeps a file
        // that is already being fetched from being requested again, for example when the cover
        // reply repeats.
        ConcurrentHashMap<String, Long> downList = Iapplication.getInstance().getDownLoadList();
        if (!downList.containsKey(fileName)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), fileName, downList, mediaType, "bat-cover");
        }
        // The OSS url stands in until the file exists, and a later call returns the local path.
        return outUrl;
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
        // The handling is posted to the UI thread because it touches views.
        runOnUiThread(() -> {
            // Replies meant for other listeners are ignored.
            if (!targetImpl.toString().contains(TAG)) {
                return;
            }
            try {
                switch (code) {
                    case "a7778c46": {
                        SearchUserInfoBean userInfoBean = (SearchUserInfoBean) data;
                        // A non-empty remark is shown instead of the nickname. For example, remark
                        // "" and nickname "x" gives "x".
                        nickName = TextUtils.isEmpty(userInfoBean.getRemark()) ? userInfoBean.getmNickname() : userInfoBean.getRemark();
                        avatar = userInfoBean.getmAvatar();
                        userType = userInfoBean.getUserType();
                        plusStep = userInfoBean.getPlusStep();
                        plusCircle = userInfoBean.getPlusCircle();
                        showUser();
                        break;
                    }
                    case "a800000e": {
                        UsersMid.userCore userCore = ((UsersMid.ResUserCore) data).getUc();
                        // A core reply for another user changes nothing. Empty name or avatar
                        // values keep the earlier ones, but the user type is always replaced.
                        if (userCore.getUid() == fid) {
                            if (!TextUtils.isEmpty(userCore.getNickName())) {
                                nickName = userCore.getNickName();
                            }
                            if (!TextUtils.isEmpty(userCore.getAvatar())) {
                                avatar = userCore.getAvatar();
                            }
                            userType = userCore.getUserType();
                            showUser();
                        }
                        break;
                    }
                    case "a8000017":
                        showOnlineState(((UsersMid.ResUserOnlineState) data).getOnline());
                        break;
                    case "a8000023": {
                        UsersMid.GetCoverRes coverRes = (UsersMid.GetCoverRes) data;
                        showCovers(coverRes.getPicturesList(), coverRes.getStoresList());
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void ResNoData(String code, boolean success, Object targetImpl) {
    }

    @Override
    public void Error(int code, String errText, Object targetImpl) {
        // Errors are not filtered by TAG; each one is logged and its text is shown as a toast.
        LogUtil.d(TAG, "request error code:" + code + " text:" + errText);
        ToastShow(errText);
    }
}
