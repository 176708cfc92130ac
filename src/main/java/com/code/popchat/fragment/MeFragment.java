/*
 * Shows the signed-in user's profile page: coin count, nickname, account number, membership time,
 * avatar, and two horizontal lists of stored photos and short videos. On each resume it reads the
 * profile from SPUserUtils, registers itself with MsgService and OssUpdateSuccessUtils, and asks
 * the server for covers when the storage client exists; otherwise ossUpdateSuccess sends that
 * request later. The reply reaches ResWithData, which turns each cover entry into a bean holding
 * either a cached local file path or a remote key whose download it starts. The adapters built in
 * onActivityCreated must exist before any reply arrives, and onDestroy releases the registered
 * listeners.
 */
package com.code.popchat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import batprotobuf.UsersMid;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.library.utils.AppManager;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.OssUpdateSuccessListener;
import com.code.popchat.R;
import com.code.popchat.UpdateRedListener;
import com.code.popchat.activity.ChatActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.activity.PlusActivity;
import com.code.popchat.activity.camera.BeautyCameraActivity;
import com.code.popchat.activity.camera.BeautyVideoShowActivity;
import com.code.popchat.activity.setting.CoverBrowserActivity;
import com.code.popchat.activity.setting.EditInfoActivity;
import com.code.popchat.activity.wallet.MyWalletActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.BaseFragment;
import com.code.popchat.bean.CoverBean;
import com.code.popchat.bean.StoryBean;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.holder.CoverChooseImgHolder;
import com.code.popchat.holder.contact.MeStoryHolder;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.CoverUtils;
import com.code.popchat.utils.DateTime;
import com.code.popchat.utils.OssUpdateSuccessUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.ToastUtil;
import com.code.popchat.utils.UiChangeControlUtils;
import com.code.popchat.utils.UserNameUtils;
import com.code.popchat.view.NewSettingItem;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.code.popchat.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements four callback interfaces: server replies and errors from MsgService, dialog timeouts,
 * storage transfer results, and the storage client becoming ready.
 */
public class MeFragment extends BaseFragment implements MsgService.ResDataListener, DialogUtils.IDialogTimeOut, S3OSSHelper.IOSSFileRquest, OssUpdateSuccessListener {
    public static final String TAG = "MeFragment";

    @BindView(R.id.plus_title)
    TextView plus_title;
    @BindView(R.id.avatar_edit)
    ImageView avatar_edit;
    @BindView(R.id.avatar_edit_host)
    ImageView avatar_edit_host;
    @BindView(R.id.tvId)
    TextView tvId;
    @BindView(R.id.wallet)
    ImageView wallet;
    @BindView(R.id.base_avatar)
    ImageView mAvatar;
    @BindView(R.id.base_nick_name)
    TextView mNickName;
    @BindView(R.id.my_coin_text)
    TextView my_coin_text;
    @BindView(R.id.plus_ll)
    LinearLayout plusLL;
    @BindView(R.id.nsv_root)
    NestedScrollView nsvRoot;
    @BindView(R.id.story_list)
    RecyclerView story_list;
    @BindView(R.id.photo_list)
    RecyclerView photo_list;
    @BindView(R.id.photo_ll)
    LinearLayout photo_ll;
    @BindView(R.id.plus_show_iv)
    ImageView plus_show_iv;
    /**
     * Video beans built from the latest cover reply; this list never holds the add-story
     * placeholder that loadStory puts in the adapter.
     */
    ArrayList<StoryBean> storyList = new ArrayList<>();
    /**
     * Photo beans built from the latest cover reply, in reply order, so a click position in the
     * adapter matches an index here.
     */
    ArrayList<CoverBean> photoList = new ArrayList<>();
    private RecyclerArrayAdapter<StoryBean> storyAdapter;
    private RecyclerArrayAdapter<CoverBean> photoAdapter;
    private MeStoryHolder storyHolder;
    private CoverChooseImgHolder photoHolder;
    /**
     * Set just before each cover request and cleared when the ack is handled, so an ack with no
     * pending request is ignored and only one ack per request fills the lists.
     */
    private boolean isRequest = false;

    @Override
    protected void injectIn(AppComponent appComponent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ButterKnife.bind(this, view);
        LogUtil.d(TAG, "onCreateView");
        return view;
    }

    @Override
    protected void initViewWithTheme() {

    }

    @Override
    public View initData() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment so a dialog timeout calls dialogTimeOut and closes the loading
        // dialog.
        DialogUtils.getInstence().setDialogTimeOutListener(this);
        // Builds both adapters once the views are bound; setPhotoData and setStoryData call clear
        // on them, so the reply must not arrive before this point.
        setPhotoShowView();
        setStoryShowView();
    }

    @Override
    public void onResume() {

        super.onResume();
        resumeItem();
    }

    private void resumeItem() {
        // Registration runs on every resume, and onDestroy closes it under the same TAG and class
        // keys.
        MsgService.setDataListener(this, TAG);
        OssUpdateSuccessUtils.Companion.setOssListener(MeFragment.class, this);

        // Every value shown here comes from locally stored user preferences, so the page reflects
        // them with no network round trip.
        my_coin_text.setText(SPUserUtils.getInstance().getCoin());
        String name = String.valueOf(SPUserUtils.getInstance().getNickName());
        boolean isBestNum = SPUserUtils.getInstance().isBestNum();
        mNickName.setText(name);
        tvId.setText(SPUserUtils.getInstance().getAccountNumber());

        // Applies the special nickname colour only when isBestNum is true.
        if (isBestNum) {
            UserNameUtils.getInstance().setTextColorStyles(mNickName);
        }

        // A plus step of 0 shows the purchase prompt; any other step shows the stored plus time
        // formatted as year-month-day.
        if (SPUserUtils.getInstance().getPlusStep() == 0) {
            plus_title.setText(getResources().getString(R.string.halo_buy_plus_msg));
        } else {
            long time = SPUserUtils.getInstance().getPlusTime();
            String showTime = DateTime.getInstens().formaTimeYMD(time);
            plus_title.setText(showTime);
        }

        // An empty stored avatar falls back to the string "5"; quote characters are stripped
        // before the value is used.
        String Head = SPUserUtils.getInstance().getAvatar();
        if (TextUtils.isEmpty(Head)) {
            Head = String.valueOf(5);
        }
        if (!TextUtils.isEmpty(Head)) {
            Head = Head.replaceAll("\"", "");
            LogUtil.d(TAG, "the head is: " + Head);
        }
        // The plus badge is visible exactly when the plus step is above zero.
        if (SPUserUtils.getInstance().getPlusStep() > 0) {
            plus_show_iv.setVisibility(View.VISIBLE);
        } else {
            plus_show_iv.setVisibility(View.GONE);
        }
        // Values containing "bat-cover" go through downLoadAvatar, which yields a local file path,
        // a remote key, or an empty string; any other value goes to showAvatar unchanged.
        if (Head.contains("bat-cover")) {
            UserNameUtils.getInstance().showAvatar(mAvatar, downLoadAvatar(Head), name, SPUserUtils.getInstance().getGender(), getActivity());
        } else {
            UserNameUtils.getInstance().showAvatar(mAvatar, Head, name, SPUserUtils.getInstance().getGender(), getActivity());
        }
        // Without a storage client the cover request is skipped here and sent later by
        // ossUpdateSuccess.
        if (Iapplication.getInstance().getOssClient() != null) {
            isRequest = true;
            TcpRequestHelper.getInstance().getCover(SPUserUtils.getInstance().getUid());
        }
        // Gender 2 or user type 3 shows the wallet and the host edit button; every other user gets
        // the plain edit button and no wallet.
        if (SPUserUtils.getInstance().getGender() == 2 || SPUserUtils.getInstance().getUserType() == 3) {
            wallet.setVisibility(View.VISIBLE);
            avatar_edit_host.setVisibility(View.VISIBLE);
            avatar_edit.setVisibility(View.GONE);
        } else {
            wallet.setVisibility(View.GONE);
            avatar_edit_host.setVisibility(View.GONE);
            avatar_edit.setVisibility(View.VISIBLE);
        }

    }

    @OnClick({R.id.privacy_btn, R.id.avatar_edit, R.id.avatar_edit_host, R.id.wallet, R.id.my_billing, R.id.plus_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_btn:
                AppManager.getAppManager().simpleStartActivity(mActivity, new Intent(mActivity, MeSettingActivity.class));
                break;
            case R.id.avatar_edit:
            case R.id.avatar_edit_host:
                AppManager.getAppManager().simpleStartActivity(mActivity, new Intent(mActivity, EditInfoActivity.class));
                break;
            case R.id.wallet:
                AppManager.getAppManager().simpleStartActivity(mActivity, new Intent(mActivity, MyWalletActivity.class));
                break;
            case R.id.my_billing:
                Intent intent = new Intent(mActivity, GoogleBillingActivity.class);
                AppManager.getAppManager().simpleStartActivity(mActivity, intent);
                break;
            case R.id.plus_ll:
                AppManager.getAppManager().simpleStartActivity(mActivity, new Intent(mActivity, PlusActivity.class));
                break;
            default:
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog and drops the message and storage-ready listeners registered in
        // resumeItem.
        DialogUtils.getInstence().dismiss();
        MsgService.closeListener(TAG);
        OssUpdateSuccessUtils.Companion.closeOssListener(MeFragment.class);
    }

    /**
     * Forwards the given show value with the fixed index 4 to the shared red-dot listener, and
     * does nothing when no listener is set.
     */
    public void RefreshSuperscript(int show) {
        //红点显示
        UpdateRedListener updateRedListener = UiChangeControlUtils.Companion.getUpdateRedListener();
        if (updateRedListener != null) {
            updateRedListener.updateRed(4, show);
        }
    }

    /**
     * The red dot shows while the stored security flag is false and hides once it is true.
     */
    private void showSettingRed(NewSettingItem newSettingItem) {
        if (!SPCommonUtils.getInstance().getShowSecurityRed()) {
            newSettingItem.showSettingRed(true);
        } else {
            newSettingItem.showSettingRed(false);
        }
    }

    /**
     * Same rule as showSettingRed, driven by the stored general flag.
     */
    private void showGeneralRed(NewSettingItem newSettingItem) {
        if (!SPCommonUtils.getInstance().getGeneralRed()) {
            newSettingItem.showSettingRed(true);
        } else {
            newSettingItem.showSettingRed(false);
        }
    }

    @Override
    public void ResWithData(String result, Object hander, Object obj) {
        this.getActivity().runOnUiThread(() -> {
            DialogUtils.getInstence().dismiss();
            switch (result) {
                // The log labels this code as the cover ack; hander is cast to GetCoverRes, whose
                // pictures feed the photo list and whose stores feed the story list.
                case "a8000023":
                    LogUtil.d(TAG, "CRC_GET_COVER_ACK");
                    if (isRequest) {
                        isRequest = false;
                        UsersMid.GetCoverRes data = (UsersMid.GetCoverRes) hander;
                        setPhotoData(data.getPicturesList());
                        setStoryData(data.getStoresList());
                    }
                    break;
                // A support-user reply with a non-zero uid opens a chat with that user; a zero uid
                // is treated as failure and shows the network error toast.
                case "a8000015":
                    UsersMid.ResSupportUser resSupportUser = (UsersMid.ResSupportUser) hander;

                    LogUtil.d(TAG, "---UsersMid.ResSupportUser---: " + resSupportUser);
                    if (resSupportUser.getUc().getUid() != 0) {
                        // The contact is saved locally with -1 as its second value before the chat
                        // opens.
                        UserFriendsInfoBean userFriendsInfoBean = new UserFriendsInfoBean(resSupportUser.getUc(), -1);
                        UserFriendsHelper.getSingleton().InsertData(userFriendsInfoBean);
                        // Any ChatActivity already open is finished first, so only the new
                        // conversation stays in the stack.
                        AppManager.getAppManager().finishActivity(ChatActivity.class);
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // The uid is narrowed to int for the QueryId extra.
                        intent.putExtra("QueryId", (int) resSupportUser.getUc().getUid());
                        intent.putExtra("avatar", resSupportUser.getUc().getAvatar());
                        intent.putExtra("nickName", resSupportUser.getUc().getNickName());
                        intent.putExtra("isSupport", true);
                        AppManager.getAppManager().simpleStartActivity(getActivity(), intent);
                    } else {
                        toastShow(getResources().getString(R.string.network_error_info));
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause is start");
    }

    @Override
    public void ResNoData(String result, boolean timeout, Object extras) {

    }

    @Override
    public void Error(int error_no, String error_msg, Object handler) {
        // Errors only close the loading dialog; the lists keep whatever they last showed.
        this.getActivity().runOnUiThread(() -> DialogUtils.getInstence().dismiss());
    }

    @Override
    public void dialogTimeOut() {
        DialogUtils.getInstence().dismiss();
    }

    /**
     * Clears both the adapter and storyList, then rebuilds storyList from the entries; entries
     * whose key resolves to "default" add nothing.
     */
    private void setStoryData(List<UsersMid.UserCover> items) {
        storyAdapter.clear();
        storyList.clear();
        LogUtil.d(TAG, "storyAdapter storyList size:" + items);
        for (UsersMid.UserCover userCover : items) {
            downloadVideoFile(userCover, storyList);
        }
        loadStory();
    }

    private void loadStory() {
        // Each call fully rebuilds the adapter and prepends a type 1 placeholder, so 3 stories
        // give 4 rows with the placeholder at position 0.
        storyAdapter.clear();
        storyAdapter.addAll(storyList);
        LogUtil.d(TAG, "loadStory storyList size:" + storyList.size());
        StoryBean storyBean = new StoryBean();
        storyBean.setType(1);
        storyAdapter.insert(storyBean, 0);
        storyAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one StoryBean per usable entry: with the local file's path when cached, otherwise with
     * the remote key while a download starts.
     */
    private void downloadVideoFile(UsersMid.UserCover urlPath, ArrayList<StoryBean> lists) {
        LogUtil.d(TAG, "downloadFile is start urlPath:" + urlPath);
        // Points storage callbacks at this fragment for each call; oss_success and oss_error
        // detach it again.
        S3OSSHelper.getInstance().setFileRquestLisener(this);
        String objectKey = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath.getUrl(), "bat-cover");
        // A key of "default" means there is no usable remote object, so the entry is skipped.
        if (objectKey.equals("default")) {
            return;
        }
        // The local lookup and the download use the key plus ".mp4", while a bean for an uncached
        // video keeps the bare key.
        String videoKey = objectKey + ".mp4";
        //先检查本地文件，没有则下载
        File file = S3CommonHelper.getInstance().findLocalMediaFileByUrl(videoKey, 1, TAG);
        if (file.exists()) {
            String path = file.getPath();
            LogUtil.d(TAG, "downloadFile::showView::local file is exist path is: $path");
            StoryBean storyBean = new StoryBean();
            storyBean.setType(0);
            storyBean.setPath(path);
            storyBean.setId(urlPath.getId());
            lists.add(storyBean);
            return;
        }
        LogUtil.d(TAG, "downloadFile::showView::to download");
        StoryBean storyBean = new StoryBean();
        storyBean.setType(0);
        storyBean.setPath(objectKey);
        storyBean.setId(urlPath.getId());
        lists.add(storyBean);
        // The app-wide map of active transfers is keyed by file key, so an entry already in it is
        // not downloaded a second time.
        ConcurrentHashMap<String, Long> downloadList = Iapplication.getInstance().getDownLoadList();
        if (!downloadList.containsKey(videoKey)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), videoKey, downloadList, 1, "bat-cover");
        } else {
            LogUtil.d(TAG, "downloadFile::showView::load video download cancel by task is exist");
        }
    }

    /**
     * Records whether the user has any cover and hides the photo section when the reply holds
     * none.
     */
    private void setPhotoData(List<UsersMid.UserCover> items) {
        photoAdapter.clear();
        photoList.clear();
        LogUtil.d(TAG, "setPhotoData storyList size:" + items);
        if (items.size() > 0) {
            SPUserUtils.getInstance().setHasCover(true);
            photo_ll.setVisibility(View.VISIBLE);
        } else {
            SPUserUtils.getInstance().setHasCover(false);
            photo_ll.setVisibility(View.GONE);
        }
        for (UsersMid.UserCover userCover : items) {
            downloadPictureFile(userCover, photoList);
        }
        loadPhoto();
    }

    /**
     * Only appends, relying on setPhotoData having cleared the adapter just before.
     */
    private void loadPhoto() {
        photoAdapter.addAll(photoList);
        LogUtil.d(TAG, "loadPhoto photoList size:" + photoList.size());
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the cached file path when the ".png" file exists, an empty string for a "default"
     * key, and otherwise the bare remote key while a download starts in the background.
     */
    private String downLoadAvatar(String Head) {
        String objectKey = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), Head, "bat-cover");
        if (objectKey.equals("default")) {
            return "";
        }
        String pictureKey = objectKey + ".png";
        //先检查本地文件，没有则下载
        File file = S3CommonHelper.getInstance().findLocalMediaFileByUrl(pictureKey, 0, TAG);
        if (file.exists()) {
            String path = file.getPath();
            LogUtil.d(TAG, "downloadPictureFile::showView::local file is exist path is: $path");
            return path;
        }
        LogUtil.d(TAG, "downloadPictureFile::showView::to download");
        ConcurrentHashMap<String, Long> downloadList = Iapplication.getInstance().getDownLoadList();
        if (!downloadList.containsKey(pictureKey)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), pictureKey, downloadList, 0, "bat-cover");
        } else {
            LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist");
        }

        return objectKey;
    }

    /**
     * Mirrors downloadVideoFile for pictures: ".png" suffix, flag 0 for lookup and download, and
     * the status, id and avatar flag copied from the entry into a CoverBean.
     */
    private void downloadPictureFile(UsersMid.UserCover urlPath, ArrayList<CoverBean> lists) {
        LogUtil.d(TAG, "downloadPictureFile is start urlPath:" + urlPath);
        String objectKey = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), urlPath.getUrl(), "bat-cover");
        if (objectKey.equals("default")) {
            return;
        }
        String pictureKey = objectKey + ".png";
        //先检查本地文件，没有则下载
        File file = S3CommonHelper.getInstance().findLocalMediaFileByUrl(pictureKey, 0, TAG);
        if (file.exists()) {
            String path = file.getPath();
            LogUtil.d(TAG, "downloadPictureFile::showView::local file is exist path is: $path");
            CoverBean storyBean = new CoverBean();
            storyBean.setType(0);
            storyBean.setImagePath(path);
            storyBean.setStatus(urlPath.getStatus());
            storyBean.setId(urlPath.getId());
            storyBean.setAvatar(urlPath.getIsAvatar());
            lists.add(storyBean);
            return;
        }
        LogUtil.d(TAG, "downloadPictureFile::showView::to download");
        CoverBean storyBean = new CoverBean();
        storyBean.setType(0);
        storyBean.setImagePath(objectKey);
        storyBean.setId(urlPath.getId());
        storyBean.setStatus(urlPath.getStatus());
        storyBean.setAvatar(urlPath.getIsAvatar());
        lists.add(storyBean);
        ConcurrentHashMap<String, Long> downloadList = Iapplication.getInstance().getDownLoadList();
        if (!downloadList.containsKey(pictureKey)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), pictureKey, downloadList, 0, "bat-cover");
        } else {
            LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist");
        }
    }

    @Override
    public void oss_success(boolean update, String key, int success_code) {
        LogUtil.d(TAG, "oss_success key:" + key);
        S3OSSHelper.getInstance().removeLisener();
    }

    @Override
    public void oss_error(boolean update, int error_code, String error_msg) {
        LogUtil.d(TAG, "oss_error upload:" + update + " error_code:" + error_code + " error_msg:" + error_msg);
        S3OSSHelper.getInstance().removeLisener();
    }

    /**
     * Called once the OSS client is ready (Iapplication.initAliOSSClient), which may be after
     * resumeItem skipped its request for want of a client. isRequest is set so the ack passes the
     * guard and fills the lists.
     */
    @Override
    public void ossUpdateSuccess() {
        isRequest = true;
        TcpRequestHelper.getInstance().getCover(SPUserUtils.getInstance().getUid());
    }

    /**
     * The story adapter's first row is always the add placeholder, and every other row opens its
     * video.
     */
    private void setStoryShowView() {
        storyAdapter = new RecyclerArrayAdapter<StoryBean>(this.getActivity()) {
            @Override
            public BaseViewHolder<StoryBean> OnCreateViewHolder(ViewGroup parent, int viewType) {
                storyHolder = new MeStoryHolder(parent);
                return storyHolder;
            }
        };
        storyAdapter.setOnItemClickListener(position -> {
            StoryBean storyBean = storyAdapter.getAllData().get(position);
            int type = storyBean.getType();
            // Type 1 is the placeholder from loadStory; any other type is a stored video.
            if (type == 1) {
                // The count includes the placeholder, so six stories give 7 rows and block adding;
                // five stories give 6 rows and open the camera.
                if (storyAdapter.getAllData().size() > 6) {
                    ToastUtil.showShort(getResources().getString(R.string.add_to_much_story));
                } else {
                    AppManager.getAppManager().simpleStartActivity(this.getActivity(), new Intent(this.getActivity(), BeautyCameraActivity.class));
                }
            } else {
                Intent intent = new Intent(this.getActivity(), BeautyVideoShowActivity.class);
                // Passes either a local file path or a remote key, whichever the bean holds.
                intent.putExtra("urlPath", storyBean.getPath());
                intent.putExtra("only_show", true);
                intent.putExtra("id", storyBean.getId());
                AppManager.getAppManager().simpleStartActivity(this.getActivity(), intent);
            }
        });
        LinearLayoutManager storyManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        story_list.setLayoutManager(storyManager);
        story_list.setAdapter(storyAdapter);
    }

    /**
     * Every click hands the whole photo list to the browser, which opens at the clicked position
     * in show-only mode.
     */
    private void setPhotoShowView() {
        photoAdapter = new RecyclerArrayAdapter<CoverBean>(this.getActivity()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                photoHolder = new CoverChooseImgHolder(parent);
                return photoHolder;
            }
        };
        photoAdapter.setOnItemClickListener(position -> {
            // The list goes through a static holder in CoverUtils rather than the intent; the
            // positions match because this adapter has no placeholder row.
            CoverUtils.setCoverList((ArrayList<CoverBean>) photoAdapter.getAllData());
            Intent intent = new Intent(this.getActivity(), CoverBrowserActivity.class);
            intent.putExtra("selectPosition", position);
            intent.putExtra("isOnlyShow", true);
            AppManager.getAppManager().simpleStartActivity(this.getActivity(), intent);
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photo_list.setLayoutManager(linearLayoutManager);
        photo_list.setAdapter(photoAdapter);
    }


}
