/*
 * Loads one host's details and covers over MsgService and fills the page as the responses arrive.
 * onCreate reads the extras, registers this screen as the data listener under TAG and sends the
 * detail and cover requests. ResWithData routes each response by code to showModel, showCovers or
 * startChat. Those methods fill model, cCover_type, cCover_url and storyKeys, which the call
 * button and the story clicks read later. The listener is registered again in onResume and
 * released in onStop and onDestroy.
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

import batprotobuf.Modstage;
import batprotobuf.UsersMid;

import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlhelper.TempChatListHelper;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.TimeUtils;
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
import com.code.popchat.utils.CountryUtils;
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
 * 主播详情: the page of a host ("modelUid"): name, age, country, state, photos and stories, with a
 * paid video call and a chat. A first chat with a host is paid (payAddFriend) and opens once the
 * server took the fee. Opened from a chat ("isSupport" given), the chat button goes back to it,
 * and a support account cannot be called.
 */
public class ModelDetailActivity extends MvpActivity implements MsgService.ResDataListener {
    public static final String TAG = "ModelDetailActivity";

    /**
     * Zero when the extra is missing; then no request is sent and the page keeps its empty state.
     */
    private int modelUid;
    private boolean isFromChat;
    private boolean isSupport;
    /**
     * Null until the detail response arrives; the call button, the story click and startChat all
     * check it first.
     */
    private Modstage.mod model;
    /**
     * Cover kind handed to the call screen: 0 none, 1 photo, 2 story, set in showCovers;
     * cCover_url holds the matching path or url.
     */
    private int cCover_type = 0;
    private String cCover_url = "";

    private ImageView ivAvatar;
    private TextView tvName;
    private ImageView ivGender;
    private TextView tvAge;
    private TextView tvCountry;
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
        modelUid = intent.getIntExtra("modelUid", 0);
        // True whenever the intent carries "isSupport", whatever its value, so a caller passing
        // false still counts as coming from a chat.
        isFromChat = intent.hasExtra("isSupport");
        isSupport = intent.getBooleanExtra("isSupport", false);
        initView();

        // The listener is registered before the requests go out, so their responses have a
        // receiver.
        MsgService.setDataListener(this, TAG);
        // Both requests are answered in ResWithData, in any order; the page copes with covers
        // arriving before details.
        if (modelUid != 0) {
            TcpRequestHelper.getInstance().getModelDetail(modelUid);
            TcpRequestHelper.getInstance().getCover(modelUid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop released the listener, so returning to this screen must register it again to
        // receive later responses such as the add-friend result.
        MsgService.setDataListener(this, TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed while another screen is on top, so the host details and covers it asks for go to it.
        MsgService.closeListener(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgService.closeListener(TAG);
    }

    private void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        ivGender = findViewById(R.id.iv_gender);
        tvAge = findViewById(R.id.tv_age);
        tvCountry = findViewById(R.id.tv_country);
        tvStatus = findViewById(R.id.tv_status);
        viewState = findViewById(R.id.view_state);
        tvPhotoTitle = findViewById(R.id.tv_photo_title);
        tvStoryTitle = findViewById(R.id.tv_story_title);
        photoList = findViewById(R.id.photo_list);
        storyList = findViewById(R.id.story_list);
        findViewById(R.id.iv_back).setOnClickListener(v -> AppManager.getAppManager().simpleFinishActivity(this));
        findViewById(R.id.tv_send_msg).setOnClickListener(v -> {
            if (isFromChat) {
                // Finishing returns to the chat that opened this page instead of starting a second
                // one.
                AppManager.getAppManager().simpleFinishActivity(this);
            } else if (TempChatListHelper.getSingleton().getTempChatListBean(modelUid) != null) {
                // Chatted before: the fee was paid then.
                startChat();
            } else {
                // Nothing opens here; the chat starts only when the fee response reaches
                // ResWithData.
                TcpRequestHelper.getInstance().payAddFriend(modelUid);
            }
        });
        View tvVideoCall = findViewById(R.id.tv_video_call);
        // Support accounts get no call button, so its listener is never reached for them.
        tvVideoCall.setVisibility(isSupport ? View.GONE : View.VISIBLE);
        tvVideoCall.setOnClickListener(v -> {
            // A tap before the details arrive does nothing, since the name, avatar and frame come
            // from model.
            if (model == null) {
                return;
            }
            RtcEngineManager.getRtcEngineManager().setContext(this);
            // The 3 is the same user type passed to the story screen and, as friendtype, to the
            // chat.
            RtcEngineManager.getRtcEngineManager().startCallVideo(modelUid, model.getName(), model.getAvatar(), 3, 0, model.getAvatarFrame(), true, cCover_type, cCover_url);
        });

        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new RecyclerArrayAdapter<CoverBean>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new CoverChooseHolder(parent);
            }
        };
        photoList.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(position -> {
            // The preview gets every photo path in adapter order, so selectPosition indexes the
            // same list.
            ArrayList<String> previewList = new ArrayList<>();
            for (CoverBean coverBean : photoAdapter.getAllData()) {
                previewList.add(coverBean.getImagePath());
            }
            // The list travels through CoverUtils; only the index goes in the intent.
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
                // A Plus step of zero or less counts as no Plus; for example, tapping position 2
                // then opens PlusActivity instead of the video.
                AppManager.getAppManager().simpleStartActivity(this, new Intent(this, PlusActivity.class));
                return;
            }
            // The Plus check runs before this one, so a non-Plus user tapping a later story
            // reaches PlusActivity even before details arrive.
            if (model == null) {
                return;
            }
            Intent intent = new Intent(this, VideoInfoShowActivity.class);
            // storyKeys and the adapter are filled in one loop, so a position indexes both; the
            // raw key is passed, not the local path.
            intent.putExtra("video_url", storyKeys.get(position));
            intent.putExtra("uid", modelUid);
            intent.putExtra("name", model.getName());
            intent.putExtra("avatar", model.getAvatar());
            intent.putExtra("status", model.getStatus());
            intent.putExtra("age", model.getBirthday());
            intent.putExtra("userType", 3);
            intent.putExtra("region", model.getCountry());
            intent.putExtra("plusCircle", model.getAvatarFrame());
            AppManager.getAppManager().simpleStartActivity(this, intent);
        });
        // Starting from empty lists hides both titles and lists until the covers response arrives.
        showCovers(new ArrayList<>(), new ArrayList<>());
    }

    private void startChat() {
        if (model != null) {
            // The host is stored as a friend row only when details are known; the chat still opens
            // without it.
            UserFriendsHelper.getSingleton().InsertData(new UserFriendsInfoBean(model));
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("QueryId", modelUid);
        intent.putExtra("friendtype", 3);
        AppManager.getAppManager().simpleStartActivity(this, intent);
    }

    private void showModel(Modstage.mod mod) {
        // Stored before the views are set, so the buttons work even if a later line throws inside
        // ResWithData's try.
        model = mod;
        tvName.setText(mod.getName());
        UserNameUtils.getInstance().showAvatar(ivAvatar, mod.getAvatar(), mod.getName(), mod.getGender(), this);
        // Gender 1 shows the boy icon, 2 the girl icon, and any other value hides the icon.
        if (mod.getGender() == 1) {
            ivGender.setImageResource(R.mipmap.pony_ic_boy);
            ivGender.setVisibility(View.VISIBLE);
        } else if (mod.getGender() == 2) {
            ivGender.setImageResource(R.mipmap.pony_ic_girl);
            ivGender.setVisibility(View.VISIBLE);
        } else {
            ivGender.setVisibility(View.GONE);
        }
        // A value from 0 to 100 is already an age; anything else is a birthday.
        long birthday = mod.getBirthday();
        // For example, 25 shows "25", while 101 or a negative value is passed to TimeUtils.getAge.
        tvAge.setText(birthday >= 0 && birthday <= 100 ? String.valueOf(birthday) : TimeUtils.getAge(birthday));
        // An empty country code shows nothing instead of being looked up.
        tvCountry.setText(TextUtils.isEmpty(mod.getCountry()) ? "" : CountryUtils.Companion.getCountryName(this, mod.getCountry()));
        // Status 0 offline, 1 online, 2 in a call.
        switch (mod.getStatus()) {
            case 1:
                tvStatus.setText(R.string.card_host_online);
                viewState.setBackground(ContextCompat.getDrawable(this, R.drawable.back_shape_host_online));
                break;
            case 2:
                tvStatus.setText(R.string.card_host_calling);
                viewState.setBackground(ContextCompat.getDrawable(this, R.drawable.back_shape_host_calling));
                break;
            // Status 0 and any unknown value both show offline.
            default:
                tvStatus.setText(R.string.card_host_offline);
                viewState.setBackground(ContextCompat.getDrawable(this, R.drawable.back_shape_host_offline));
                break;
        }
    }

    private void showCovers(List<UsersMid.UserCover> pictures, List<UsersMid.UserCover> stories) {
        // Both adapters are cleared first, so a repeated covers response replaces the lists
        // instead of appending to them.
        photoAdapter.clear();
        for (UsersMid.UserCover cover : pictures) {
            CoverBean coverBean = new CoverBean();
            coverBean.setType(0);
            coverBean.setId(cover.getId());
            coverBean.setStatus(cover.getStatus());
            coverBean.setAvatar(cover.getIsAvatar());
            // The path may be a local file, an OSS url while the download runs, or "" when there
            // is no url.
            coverBean.setImagePath(downloadCoverFile(cover.getUrl(), ".png", 0));
            photoAdapter.add(coverBean);
        }
        storyAdapter.clear();
        // Cleared together with the story adapter so that indexes stay aligned.
        storyKeys.clear();
        for (UsersMid.UserCover cover : stories) {
            StoryBean storyBean = new StoryBean();
            storyBean.setType(0);
            storyBean.setId(cover.getId());
            storyBean.setPath(downloadCoverFile(cover.getUrl(), ".mp4", 1));
            storyAdapter.add(storyBean);
            storyKeys.add(cover.getUrl());
        }
        // Each section shows only when it has entries; for example, three photos and no stories
        // hide the story title and list.
        tvPhotoTitle.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        photoList.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        tvStoryTitle.setVisibility(stories.isEmpty() ? View.GONE : View.VISIBLE);
        storyList.setVisibility(stories.isEmpty() ? View.GONE : View.VISIBLE);
        // The call screen shows the first story, else the first photo, while it rings.
        if (!stories.isEmpty()) {
            // When both lists are empty, cCover_type and cCover_url keep their earlier values,
            // which are 0 and "" at first.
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
        // The same cover bucket name is used here and in the download call, so the key and the url
        // match.
        String outUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath, "bat-cover");
        // A result of "default" yields "" and starts no download.
        if (outUrl.equals("default")) {
            return "";
        }
        // The suffix becomes part of both the cache lookup name and the download key, so a photo
        // and a story from one url are kept apart.
        String fileName = outUrl + suffix;
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(fileName, mediaType, TAG);
        if (localFile.exists()) {
            return localFile.getPath();
        }
        ConcurrentHashMap<String, Long> downList = Iapplication.getInstance().getDownLoadList();
        // The download list is shared across the app and keyed by file name, so a file already
        // downloading is not requested twice.
        if (!downList.containsKey(fileName)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), fileName, downList, mediaType, "bat-cover");
        }
        // Returning the url lets the holder load the remote file until the cached copy exists.
        return outUrl;
    }

    @Override
    public void ResWithData(String code, Object data, Object targetImpl) {
        // The views are touched only on the UI thread.
        runOnUiThread(() -> {
            // Responses whose target does not name this screen are ignored, so requests sent from
            // other screens do not change this page.
            if (!targetImpl.toString().contains(TAG)) {
                return;
            }
            try {
                switch (code) {
                    case "a7778d19":
                        // This code carries a mod_detail whose inner mod fills the page.
                        showModel(((Modstage.mod_detail) data).getM());
                        break;
                    case "a8000023": {
                        UsersMid.GetCoverRes coverRes = (UsersMid.GetCoverRes) data;
                        showCovers(coverRes.getPicturesList(), coverRes.getStoresList());
                        break;
                    }
                    case "a7778d01":
                        // The add-friend fee was taken: the chat is open now.
                        TcpRequestHelper.getInstance().getBalance();
                        startChat();
                        break;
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
        LogUtil.d(TAG, "request error code:" + code + " text:" + errText);
        // Every request error, whichever request it came from, shows its text as a toast.
        ToastShow(errText);
    }
}
