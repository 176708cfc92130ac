/*
 * Runs the one-to-one chat screen for the peer user whose id arrives in the "QueryId" intent
 * extra. Setup reads the extras and looks up the peer's record in the local database; if the
 * record is missing, a TCP request goes out and the same setup finishes later in ResWithData.
 * initWidget builds the input detector and adapter, then loads pages of stored messages through
 * loadData. New rows, state changes and upload progress reach the screen through the
 * TempChatMessageHelper callbacks. TCP replies arrive through the MsgService callbacks, file
 * transfers through MainFileTask callbacks, and bus events through EventBus. Each of these edits
 * myChatAdapter's list and the parallel mediaLists, and onDestroy removes what setup registered.
 */
package com.code.popchat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import batprotobuf.Modstage;
import batprotobuf.User;
import batprotobuf.UsersMid;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.lib.WheelView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.code.data.sql.sqlbean.LastChatTime;
import com.code.data.sql.sqlbean.TempChatListBean;
import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlbean.UserSplitFileBean;
import com.code.data.sql.sqlhelper.TempChatListHelper;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.data.sql.sqlhelper.UserSplitFileHelper;
import com.code.data.utils.ShowTimeUtils;
import com.code.library.bean.chatbean.chat.ChatBaseBean;
import com.code.library.bean.chatbean.chat.ChatImageBean;
import com.code.library.bean.chatbean.chat.ChatVideoBean;
import com.code.library.bean.nio.single.ChatMessageBean;
import com.code.library.bean.requestbean.BaseBean;
import com.code.library.bean.requestbean.RequestFileBean;
import com.code.library.bean.responsebean.SearchUserInfoBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.FileUtil;
import com.code.library.utils.ImgUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.ScreenShotManager;
import com.code.library.utils.TextVUtils;
import com.code.library.utils.TimeUtils;
import com.code.popchat.R;
import com.code.popchat.adapter.CommonFragmentPagerAdapter;
import com.code.popchat.adapter.SingleChatAdapter;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.bean.ZlFullMeidoInfo;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.fragment.ChatEmotionFragment;
import com.code.popchat.netty.MainFileTask;
import com.code.popchat.netty.TempChatSenderManagement;
import com.code.popchat.netty.TempMessageLoopThread;
import com.code.popchat.receiver.HeadsetReceiver;
import com.code.popchat.service.MsgService;
import com.code.popchat.service.RtcEngineManager;
import com.code.popchat.utils.BatFileUtils;
import com.code.popchat.utils.CountryUtils;
import com.code.popchat.utils.GlobalOnItemClickManagerUtils;
import com.code.popchat.utils.MediaManager;
import com.code.popchat.utils.MediaViewerUtil;
import com.code.popchat.utils.NettyFileUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.Transmission;
import com.code.popchat.utils.Utils;
import com.code.popchat.utils.msgutils.TempChatDataToInterfaceData;
import com.code.popchat.utils.notifyutils.NotifyUtils;
import com.code.popchat.view.VoiceRectView;
import com.code.popchat.view.dialog.GeneralDialog;
import com.code.popchat.view.pop.ChatFailPop;
import com.code.popchat.view.pop.ChatMessageClick;
import com.code.popchat.view.pop.HaloChatSetPop;
import com.code.popchat.view.uploadImageChatLodingView;
import com.code.popchat.widget.CustomProgressBarTwo;
import com.code.popchat.widget.EmotionInputDetector;
import com.code.popchat.widget.GifTextView;
import com.code.popchat.widget.NoScrollViewPager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements six listener interfaces so it can register itself with the matching
 * singletons during setup. onDestroy later detaches it from those singletons.
 */
public class ChatActivity extends MvpActivity implements GoogleApiClient.OnConnectionFailedListener,
        TempChatMessageHelper.GreenDaoDataListener, DialogUtils.IDialogTimeOut, MsgService.ResDataListener,
        BatFileUtils.SendErrorLinstener, MainFileTask.FileListener {
    /**
     * Peer user id read from the "QueryId" extra; -1 means it was missing, and init then finishes
     * the screen. Ids 0 and 1 get no item click listener and no typing-timeout status update.
     */
    int QueryId;
    @BindView(R.id.tvSend)
    ImageView tvSend;
    @BindView(R.id.bottom_function)
    LinearLayout mBottomFunction;
    @BindView(R.id.vp_item)
    ViewPager vpItem;
    @BindView(R.id.reply_index)
    View mReplyIndex;
    @BindView(R.id.voice_iv)
    ImageView voiceIv;
    @BindView(R.id.voice_text)
    TextView voiceText;
    @BindView(R.id.left_vola_iv)
    VoiceRectView volaLeftIv;
    @BindView(R.id.right_vola_iv)
    VoiceRectView volaRightIv;
    @BindView(R.id.voice_rl)
    RelativeLayout voiceRl;
    @BindView(R.id.voice_time_tv)
    TextView timeTv;
    @BindView(R.id.left_slide_iv)
    ImageView leftSlideIv;
    @BindView(R.id.del_up_iv)
    ImageView del;
    @BindView(R.id.del_on_iv)
    ImageView del1;
    @BindView(R.id.rl_time)
    RelativeLayout rlTime;
    @BindView(R.id.iv_time)
    ImageView ivTime;
    @BindView(R.id.emotion_add)
    ImageView emotionAdd;
    @BindView(R.id.emotion_layout)
    RelativeLayout emotionLayout;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.viewpager)
    NoScrollViewPager viewpager;
    @BindView(R.id.my_chat_list)
    RecyclerView mychatList;
    @BindView(R.id.more_list)
    RecyclerView moreList;
    @BindView(R.id.RefreshView)
    SmartRefreshLayout RefreshView;
    @BindView(R.id.more_ll)
    LinearLayout moreLl;
    @BindView(R.id.llreChat)
    LinearLayout llreChat;
    @BindView(R.id.llInfo)
    LinearLayout llInfo;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.tvNickName)
    TextView tvNickName;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.tvVipLabel)
    ImageView tvVipLabel;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.view_state)
    View viewState;
    @BindView(R.id.wheel)
    WheelView wheel;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.free_num_tv)
    TextView free_num_tv;
    @BindView(R.id.llNoMessage)
    LinearLayout llNoMessage;
    @BindView(R.id.giftButton)
    ImageView giftButton;
    @BindView(R.id.ivVideo)
    ImageView ivVideo;
    @BindView(com.code.popchat.R.id.ivBack)
    ImageView ivBack;
    /**
     * PageNumber and IndexNumber are the fixed last two arguments of every paged
     * TempChatMessageHelper.getData call.
     */
    private final int PageNumber = 0;
    private final int IndexNumber = 20;
    private int mSelfId;
    /**
     * Read from the "HistoryTime" extra. When it is not -1, the first load uses the time-based
     * getData overload and replaces the adapter data. loadData then resets it to -1 so later
     * refreshes use paging.
     */
    private long historyTime;
    /**
     * Written as the unread count by both the back arrow and the back key when the screen is left.
     */
    private int moreCount;
    private boolean isLogout;
    private EmotionInputDetector mDetector;
    private static final int MY_PERMISSION_REQUEST_CODE_1 = 10000;
    private static final int MY_PERMISSION_REQUEST_CODE_2 = 10001;
    public static final String TAG = "ChatActivity";
    /**
     * Static counter, reset to 0 by initWidget. DataChange increments it for each message with
     * sending mode 2 that arrives while the app runs in the background.
     */
    public static int mRecevierMsgNum;
    private UserFriendsInfoBean userFriendsInfoBean;
    /**
     * Image and video entries keyed by message fp, filled by insertImageAndVideoToViewList. The
     * whole list goes to MediaViewerUtil when an image is tapped. toDeletePosition removes the
     * entry of a deleted row.
     */
    private final List<ZlFullMeidoInfo> mediaLists = new ArrayList<>();
    private SingleChatAdapter myChatAdapter;
    /**
     * Paging cursor for older messages, passed to getData. It starts at twice the current time, a
     * bound above now, and each loaded page moves it to the time of its first displayed row.
     */
    private long mFirstMsgTime;
    /**
     * Time of the newest row in the adapter, saved through saveCurrentTime after every add or
     * load.
     */
    private long mLastMsgTime;
    private int userType = -1;
    private HeadsetReceiver headsetReceiver;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean isRunning = false;
    /**
     * permissionList1 goes with request code MY_PERMISSION_REQUEST_CODE_1 (location).
     * permissionList2 goes with MY_PERMISSION_REQUEST_CODE_2 (audio recording).
     * onRequestPermissionsResult re-requests the same array when the user picks the dialog's
     * positive button.
     */
    private String[] permissionList1 = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private String[] permissionList2 = new String[]{Manifest.permission.RECORD_AUDIO};
    private CustomProgressBarTwo openVoiceProgress;
    /**
     * Polling handler for voice playback progress. onDestroy detaches it and clears its queue.
     */
    private CustomHandler customHandler;
    private HaloChatSetPop haloChatSetPop;
    private SearchUserInfoBean searchUserInfoBean;
    private int freeNum;
    private boolean isSupport = false;
    /**
     * Cover kind and location pushed to the detector. The cover branch of ResWithData sets the
     * type to 2 for a video cover and 1 for a picture cover. It keeps 0 and "" when the reply has
     * neither.
     */
    private int cCover_type = 0;
    private String cCover_url = "";
    /**
     * User type passed to the detector. It stays -1 until a search-user reply or a stored
     * searchUserInfoBean supplies one.
     */
    private int tempUserType = -1;
    private Bitmap bgBitmap;//背景图片
    private GeneralDialog generalDialog;
    private ChatMessageClick chatMessageClick;

    @OnClick(R.id.ivVideo)
    public void onViewClicked(View view) {
        // Only ivVideo is bound to this handler.
        switch (view.getId()) {
            case R.id.ivVideo:
                // mDetector exists only after initWidget has run, which needs the peer record. A
                // tap before that does nothing.
                if (mDetector != null) {
                    mDetector.setOnClickSelect("video");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        // immersive ORs the layout flags into the existing decor flags. The next line then sets
        // the decor visibility to exactly those two flags, replacing any other bits.
        immersive(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // init must run before the requests below are answered, because it registers this activity
        // with MsgService under TAG.
        init();
        // These requests go out even when QueryId is -1. Their replies come back through the
        // MsgService callbacks and are handled in ResWithData.
        TcpRequestHelper.getInstance().getFreeMsg();
        TcpRequestHelper.getInstance().getUserOnlineState(QueryId);
        TcpRequestHelper.getInstance().getCover(QueryId);
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // isRunning is true only between onResume and onPause. DataChange relies on it to
            // decide whether an incoming row gets send state 5.
            isRunning = true;
            if (mDetector != null) {
                // The listener is removed before it is added so that repeated resumes never attach
                // it twice. It is attached only once the detector exists, because the drag handler
                // calls mDetector.
                mychatList.removeOnScrollListener(MyScrollListener);
                mychatList.addOnScrollListener(MyScrollListener);
            }
            // Clears this peer's notification while the conversation is visible.
            NotifyUtils.getInstance().clearNotification(QueryId);
            // Support chats and users of type 3 never see the upgrade entry or the video button.
            // For everyone else the upgrade entry shows only while the plus step is 0 or below.
            // This re-applies the init rule on every resume, adding the type 3 case.
            if (isSupport || SPUserUtils.getInstance().getUserType() == 3) {
                llreChat.setVisibility(View.GONE);
                ivVideo.setVisibility(View.GONE);
            } else {
                if (SPUserUtils.getInstance().getPlusStep() > 0) {
                    llreChat.setVisibility(View.GONE);
                } else {
                    llreChat.setVisibility(View.VISIBLE);
                }

                ivVideo.setVisibility(View.VISIBLE);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Any open long-press menu is dismissed and dropped. Its actions hold an adapter position
        // that may no longer match once new rows arrive.
        isRunning = false;
        if (chatMessageClick != null) {
            chatMessageClick.dismiss();
            chatMessageClick = null;
        }
        // The scroll listener is detached while paused; onResume reattaches it.
        mychatList.removeOnScrollListener(MyScrollListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FileUtil fileUtil = FileUtil.getInstance();
        // Deletes the "burn" directory under the app's external documents folder. requireNonNull
        // throws if that folder is unavailable.
        fileUtil.deleteFile(new File(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)).getPath() + "//burn/"));

        // Detaches MainFileTask listeners for every pending time-message and voice download key,
        // so those tasks stop calling back into this finished activity.
        ConcurrentLinkedQueue<String> mTimeMsgTaskList = Iapplication.getInstance().getmTimeMsgTaskList();
        if (mTimeMsgTaskList != null && !mTimeMsgTaskList.isEmpty()) {
            for (String fileKey : mTimeMsgTaskList) {
                MainFileTask.closeFileListener(fileKey);
            }
        }
        ConcurrentLinkedQueue<String> mSingleVoiceMsgTaskList = Iapplication.getInstance().getmSingleVoiceMsgTaskList();
        if (mSingleVoiceMsgTaskList != null && !mSingleVoiceMsgTaskList.isEmpty()) {
            for (String fileKey : mSingleVoiceMsgTaskList) {
                MainFileTask.closeFileListener(fileKey);
            }
        }
        // Removes a sticky event equal to this activity and unregisters from EventBus. This is
        // guarded because initData registers only when the peer record was found.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().removeStickyEvent(this);
            EventBus.getDefault().unregister(this);
        }

        // Each call below undoes a registration made in init, initData, initWidget or one of the
        // register methods. MsgService is detached by the same TAG used in init.
        BatFileUtils.getInstance().closeSendErrorLinstener();
        DialogUtils.getInstence().removeDialogTimeOutListener();
        Transmission.getInstance().removeTransmissionListener();
        GlobalOnItemClickManagerUtils.getInstance().ClearData();
        TempChatMessageHelper.getSingleton().removeGreenDaoDataListener();
        unRegisterScreenShot();
        unRegisterSensorListener();
        unRegisterHeadset();
        MediaManager.getInstance().release();
        MsgService.closeListener(TAG);
        if (mDetector != null) {
            mDetector.cancel();
        }
        if (onScreenShotListener != null) {
            onScreenShotListener = null;
        }
        if (sensorManager != null) {
            sensorManager = null;
        }
        if (sensor != null) {
            sensor = null;
        }
        if (generalDialog != null) {
            generalDialog.dismiss();
            generalDialog = null;
        }
        // The background bitmap is recycled only if it exists and has not already been recycled.
        if ((bgBitmap != null) && (!bgBitmap.isRecycled())) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        // detachHandler clears the weak references so any message still running returns early.
        // Removing callbacks then drops the queued 100 ms re-posts.
        if (customHandler != null) {
            customHandler.detachHandler();
            customHandler.removeCallbacksAndMessages(null);
            customHandler = null;
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
    }


    private void init() {
        // Registers under TAG. ResWithData and ResNoData act only when the request tag object's
        // text contains TAG.
        MsgService.setDataListener(this, TAG);
        getWindow().setBackgroundDrawable(null);
        BatFileUtils.getInstance().setSendErrorLinstener(this);
        Intent intent = getIntent();
        // All extras have defaults: QueryId -1, HistoryTime -1, friendtype 0, and false for the
        // two flags.
        QueryId = intent.getIntExtra("QueryId", -1);
        isLogout = intent.getBooleanExtra("isLogout", false);
        historyTime = intent.getLongExtra("HistoryTime", -1);
        userType = intent.getIntExtra("friendtype", 0);
        isSupport = intent.getBooleanExtra("isSupport", false);
        // Same visibility rule as onResume without the user type 3 check; onResume re-applies the
        // fuller rule afterwards.
        if (isSupport) {
            llreChat.setVisibility(View.GONE);
            ivVideo.setVisibility(View.GONE);
        } else {
            ivVideo.setVisibility(View.VISIBLE);
            if (SPUserUtils.getInstance().getPlusStep() > 0) {
                llreChat.setVisibility(View.GONE);
            } else {
                llreChat.setVisibility(View.VISIBLE);
            }
        }
        boolean aBoolean = intent.getBooleanExtra("isFromGame", false);
        LogUtil.d(TAG, "QueryId is: " + QueryId);
        // A missing id shows a toast and finishes the activity. The statements below still run and
        // attach listeners to the finishing screen.
        if (QueryId == -1) {
            LogUtil.e(TAG, "============QueryId is null============");
            ToastShow(getResources().getString(R.string.exit_failure));
            AppManager.getAppManager().simpleFinishActivity(this);
        } else {
            // The RTC manager is pointed at this activity only when a peer id is present.
            RtcEngineManager.getRtcEngineManager().setContext(this);
            // Looks up the peer's local record. When it is absent, the model detail request is
            // sent and the detail branch of ResWithData builds the record and performs the same
            // setup steps as the else branch.
            userFriendsInfoBean = UserFriendsHelper.getSingleton().getUserFriendsInfoBean(QueryId);
            if (userFriendsInfoBean == null) {
                LogUtil.e(TAG, "onCreate::user info is null");
                TcpRequestHelper.getInstance().getModelDetail(QueryId);
            } else {
                // A peer whose status is 7 forces support mode even when the extra did not ask for
                // it.
                if (isSupport || userFriendsInfoBean.getStatus() == 7) {
                    isSupport = true;
                }
                // initData runs first: it sets mSelfId, which saveCurrentTime writes during the
                // first load in initWidget, and it registers EventBus.
                initData();
                initWidget();
                registerScreenShot();
                registerSensorListener();
                registerHeadset();
                //显示草稿
                TempChatListBean tempChatListBean = TempChatListHelper.getSingleton().getTempChatListBean(QueryId);
                if (tempChatListBean != null) {
                    String draftStr = tempChatListBean.getDraftStr();
                    editText.setText(draftStr);
                }
            }
        }
        moreList.setVisibility(View.GONE);
        vpItem.setVisibility(View.VISIBLE);
        // The back arrow saves the draft and unread count before finishing, the same two steps
        // onKeyDown performs for the hardware back key.
        ivBack.setOnClickListener(view -> {
            TempChatListHelper.getSingleton().updateDraft(QueryId);
            TempChatListHelper.getSingleton().SetUnreadToCount(QueryId, moreCount);
            AppManager.getAppManager().simpleFinishActivity(this);
        });
        // Opens the peer's detail screen with the peer id and the current support flag.
        llInfo.setOnClickListener(view -> {
            Intent intent1 = new Intent(ChatActivity.this, ModelDetailActivity.class);
            intent1.putExtra("modelUid", QueryId);
            intent1.putExtra("isSupport", isSupport);
            AppManager.getAppManager().simpleStartActivity(ChatActivity.this, intent1);
        });
        // Opens the upgrade screen; this entry is hidden for support chats and upgraded users.
        llreChat.setOnClickListener(view -> AppManager.getAppManager().simpleStartActivity(mActivity, new Intent(mActivity, PlusActivity.class)));
        // The settings popup is created on the first tap and reused. Its listener is set again on
        // every tap.
        ivRight.setOnClickListener(view -> {
            LogUtil.d(TAG, "init burn state is: " + userFriendsInfoBean.getIsBurn());
            if (haloChatSetPop == null) {
                haloChatSetPop = new HaloChatSetPop(ChatActivity.this);
            }
            haloChatSetPop.setChatFailPopListener(new HaloChatSetPop.ChatSetPopListener() {
                @Override
                public void chatReport() {
                    Intent intent1 = new Intent(mActivity, ReportGroupActivity.class);
                    intent1.putExtra("guid", QueryId);
                    intent1.putExtra("fromType", "user");
                    AppManager.getAppManager().simpleStartActivity(mActivity, intent1);
                }

                @Override
                public void chartBlack() {
                    // The block request is sent first, then BlockDialogActivity is opened.
                    TcpRequestHelper.getInstance().blackForBoard(QueryId);
                    Intent intent1 = new Intent(ChatActivity.this, BlockDialogActivity.class);
                    AppManager.getAppManager().simpleStartActivity(ChatActivity.this, intent1);
                }
            });
        });
        // With "isFromGame" set, the image carried in the "albumFile" extra is queued for sending
        // right away.
        if (aBoolean) {
            //  发送分享过来的图片
            sendShareImage(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the id and logout flag are re-read; historyTime and isSupport keep their earlier
        // values. mediaLists is cleared before initWidget rebuilds the screen for the new peer.
        QueryId = intent.getIntExtra("QueryId", -1);
        isLogout = intent.getBooleanExtra("isLogout", false);
        if (QueryId != -1) {
            if ((userFriendsInfoBean = UserFriendsHelper.getSingleton().getUserFriendsInfoBean(QueryId)) == null) {
                LogUtil.d(TAG, "onNewIntent::user info is null");
                TcpRequestHelper.getInstance().getModelDetail(QueryId);
            }
            if (mediaLists != null) {
                mediaLists.clear();
            }
            if (userFriendsInfoBean != null) {
                initWidget();
            }
        }
    }

    private void initData() {
        mSelfId = SPUserUtils.getInstance().getUid();
        // Twice the current time is a bound above now. DataChange checks whether the cursor is
        // still at or above now to tell that no page has lowered it yet.
        mFirstMsgTime = TimeUtils.getCurrentTime() * 2;
        // Guarded because the detail branch of ResWithData can call initData again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ButterKnife.bind(this);

        DialogUtils.getInstence().setDialogTimeOutListener(this);
        // Debug mode is on whenever the KF flag is set. Otherwise it is on only for userType 7,
        // which comes from the "friendtype" extra or from the model detail status.
        boolean isDebug = SPCommonUtils.getInstance().isKF();
        LogUtil.d(TAG, "kf:" + isDebug);
        if (isDebug) {
            SPCommonUtils.getInstance().putIsDebug(true);
        } else {
            LogUtil.d(TAG, "userType:" + userType);
            if (userType == 7) {
                SPCommonUtils.getInstance().putIsDebug(true);
            } else {
                SPCommonUtils.getInstance().putIsDebug(false);
            }
        }
        // Opening the chat marks this peer's conversation as having no unread messages.
        TempChatListHelper.getSingleton().SetUnreadToCount(QueryId, 0);
    }

    /**
     * 设置头像
     *
     * @param avatar
     * @param imageView
     * @param nickname
     */
    private void setAvatar(String avatar, final ImageView imageView, String nickname) {
        // Picks the fallback avatar: female when there is no record or the gender is 2, male for
        // any other gender value. The fallback serves as both the error image and the image for
        // non-URL values.
        int errorImg = R.mipmap.me_user_head_default_female;
        if (userFriendsInfoBean != null && userFriendsInfoBean.getGender() != 2) {
            errorImg = R.mipmap.me_user_head_default_male;
        }
        // Only strings that match the web URL pattern or pass URLUtil's check are loaded from the
        // network; anything else shows the fallback directly.
        if (Patterns.WEB_URL.matcher(avatar).matches() || URLUtil.isValidUrl(avatar)) {
            RequestOptions options = new RequestOptions()
                    .error(errorImg);
            // Glide loads a half-size thumbnail first, crops to a circle, caches on disk and shows
            // the fallback on failure.
            Glide.with(ChatActivity.this).load(avatar).error(errorImg).apply(RequestOptions.bitmapTransform(new CircleCrop())).thumbnail(0.5f).apply(options).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } else {
            //本地图
            imageView.setImageResource(errorImg);
        }
    }

    private void initWidget() {
        // Both Transmission callbacks do nothing here; onDestroy removes the listener.
        Transmission.getInstance().setTransmissionListener(new Transmission.TransmissionListener() {
            @Override
            public void Transmission(String url) {
            }

            @Override
            public void IdentificationQRcode(String url) {
            }
        });
        if (userFriendsInfoBean != null) {
            String remark = userFriendsInfoBean.getRemark();
            LogUtil.d(TAG, "--plus-status--：" + userFriendsInfoBean.getPlus());
            // The VIP badge shows only when the plus value is above 0.
            if (userFriendsInfoBean.getPlus() > 0) {
                tvVipLabel.setVisibility(View.VISIBLE);
            } else {
                tvVipLabel.setVisibility(View.GONE);
            }
            String nickName = "";
            // The remark, when set, is the title. Otherwise the nickname is formatted with the
            // peer's status, so upName always equals the text shown in the title.
            if (TextUtils.isEmpty(remark)) {
                int status = userFriendsInfoBean.getStatus();
                nickName = TextVUtils.showNickName(this, userFriendsInfoBean.getNickname(), status);
                tvNickName.setText(nickName);
            } else {
                tvNickName.setText(remark);
            }
            String avatar = userFriendsInfoBean.getAvatar();
            String upName = TextUtils.isEmpty(remark) ? nickName : remark;
            CountryUtils.Companion.getCountryName(this, userFriendsInfoBean.getRegain());
            setAvatar(avatar, ivHead, upName);
        } else {
            LogUtil.d(TAG, "initWidget::==========================error to find user info");
        }
        LogUtil.d(TAG, "initWidget::uid is: " + QueryId);

        // The emotion pager has a single page holding ChatEmotionFragment.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new ChatEmotionFragment());
        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        mRecevierMsgNum = 0;
        if (searchUserInfoBean != null) {
            tempUserType = searchUserInfoBean.getUserType();
        }
        // Requires userFriendsInfoBean to be non-null. Every caller ensures this: init and
        // onNewIntent check it first, and the detail branch of ResWithData assigns it just before
        // calling.
        mDetector = EmotionInputDetector.with(this)
                .setEmotionView(emotionLayout)
                .setViewPager(viewpager)
                .setUid(QueryId)
                .setIsSupport(isSupport)
                .setAorgaUserType(tempUserType)
                .setAvatar(userFriendsInfoBean.getAvatar())
                .setUserName(userFriendsInfoBean.getNickname())
                .setFid(userFriendsInfoBean.getFid())
                .setVoicePager(vpItem, moreLl, voiceRl, voiceIv, timeTv, leftSlideIv, del, del1, volaLeftIv, volaRightIv)
                .setTimer(rlTime, ivTime)
                .setPlusCircle(userFriendsInfoBean.getPlusCircle())
                .bindToEditText(editText)
                .bindToSendButton(tvSend)
                .bindToAddButton(emotionAdd)
                .bindToGiftButton(giftButton)
                .build();
        GlobalOnItemClickManagerUtils.getInstance().attachToEditText(editText);
        // Ties the database helper's callbacks for this peer to DataChange, StateChange,
        // CallSateChange and DataProgress.
        TempChatMessageHelper.getSingleton().setGreenDaoDataListener(QueryId, this);
        // Pull-to-refresh loads the next older page bounded by mFirstMsgTime. loadData prepends it
        // and moves the cursor to the new first row.
        RefreshView.setOnRefreshListener(refreshlayout -> loadData(TempChatMessageHelper.getSingleton().getData(QueryId, mFirstMsgTime, PageNumber, IndexNumber)));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps a short conversation anchored to the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        mychatList.setLayoutManager(linearLayoutManager);
        mychatList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 10 pixel gap below every message row.
                outRect.bottom = 10;
            }
        });
        myChatAdapter = new SingleChatAdapter(this);
        mychatList.setAdapter(myChatAdapter);

        mychatList.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            LogUtil.d(TAG, "left: " + left + "top " + top + "right" + right + "bottom: " + bottom + "oldLeft " + oldLeft + "oldTop " + oldTop + "oldRight " + oldRight + "oldBottom " + oldBottom);
            // Fires when the list's bottom edge moves up or stays put, for example from 1800 to
            // 1100 when the keyboard opens. After 100 ms the list scrolls to the last row.
            if (bottom <= oldBottom) {
                mychatList.postDelayed(() -> {
                    if (myChatAdapter.getItemCount() > 0 && mychatList != null) {
                        LogUtil.d(TAG, "---ItemCount---OnLayout---: " + myChatAdapter.getItemCount());
                        try {
                            mychatList.smoothScrollToPosition(myChatAdapter.getItemCount() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        });
        // A history jump loads messages by historyTime; otherwise the newest page is loaded
        // through the cursor.
        if (historyTime != -1) {
            loadData(TempChatMessageHelper.getSingleton().getData(QueryId, historyTime));
        } else {
            loadData(TempChatMessageHelper.getSingleton().getData(QueryId, mFirstMsgTime, PageNumber, IndexNumber));
        }
        // Rows respond to taps and long presses only for peer ids other than 0 and 1.
        if (QueryId != 0 && QueryId != 1) {
            myChatAdapter.addItemClickListener(itemClickListener);
        }
        // Added here as well as in onResume; onResume removes it first so it is never attached
        // twice.
        mychatList.addOnScrollListener(MyScrollListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpData(BaseBean string) {
        // EventBus delivers every BaseBean to both this method and SetUpBeanEvent, and each
        // filters by code. Code 2222 carries an updated friend record. When it is this peer's, the
        // title follows the same remark-or-nickname rule as initWidget.
        if (string.getCode() == 2222) {
            UserFriendsInfoBean userFriendsInfoBean = (UserFriendsInfoBean) string.getData();
            if (userFriendsInfoBean.getFid() == QueryId) {
                if (TextUtils.isEmpty(userFriendsInfoBean.getRemark())) {
                    String nickName = TextVUtils.showNickName(this, userFriendsInfoBean.getNickname(), userFriendsInfoBean.getStatus());
                    tvNickName.setText(nickName);
                } else {
                    tvNickName.setText(userFriendsInfoBean.getRemark());
                }
                // Every row with sending mode 2 takes the new avatar, then the whole list is
                // redrawn.
                List<ChatBaseBean> mChatData = myChatAdapter.getData();
                for (ChatBaseBean chatBaseBean : mChatData) {
                    if (chatBaseBean.getSendingMode() == 2) {
                        chatBaseBean.setHeader(userFriendsInfoBean.getAvatar());
                    }
                }
                myChatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The draft and unread count are saved even when the detector later consumes the
                // back press in onBackPressed.
                TempChatListHelper.getSingleton().updateDraft(QueryId);
                TempChatListHelper.getSingleton().SetUnreadToCount(QueryId, moreCount);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes one row from three places: mediaLists, the database and the adapter. The code treats
     * `all` as the adapter's own list, so after remove(position) the row at `position` is the one
     * that followed. Example: with [A(time), B, C], deleting 0 leaves [B, C] and B takes over A's
     * time header.
     */
    private void toDeletePosition(int position) {
        if (myChatAdapter == null) {
            return;
        }
        List<ChatBaseBean> all = myChatAdapter.getData();
        ChatBaseBean chatBaseBean = all.get(position);
        //删除媒体
        int size = mediaLists.size();
        // Only the first media entry with a matching fp is removed.
        for (int i = 0; i < size; i++) {
            ZlFullMeidoInfo zlFullMeidoInfo = mediaLists.get(i);
            if (zlFullMeidoInfo.getFp().equalsIgnoreCase(chatBaseBean.getFp())) {
                mediaLists.remove(i);
                break;
            }
        }
        TempChatMessageHelper.getSingleton().deletOneMessage(chatBaseBean.getFp());
        myChatAdapter.remove(position);
        // Runs only when a row followed the deleted one; deleting the last row skips the header
        // hand-over.
        if (position <= all.size() - 1) {
            ChatBaseBean nextChatBaseBean = all.get(position);
            // The header moves only when the deleted row showed one and the following row did not.
            if (!nextChatBaseBean.isShowTime() && chatBaseBean.isShowTime()) {
                nextChatBaseBean.setShowTime(true);
                int setIndex = position;
                if (setIndex > myChatAdapter.getData().size()) {
                    setIndex = myChatAdapter.getData().size();
                }
                myChatAdapter.setData(setIndex, nextChatBaseBean);
                //Grendao
                TempChatMessageBean item = TempChatMessageHelper.getSingleton().getOneMessage(nextChatBaseBean.getFp());
                item.setIsShowTime(nextChatBaseBean.isShowTime());
                TempChatMessageHelper.getSingleton().upData(item);
            }
        }
        // When the adapter is empty, the "no message" view replaces the list; otherwise the list
        // is shown.
        if (myChatAdapter.getData().size() == 0) {
            llNoMessage.setVisibility(View.VISIBLE);
            mychatList.setVisibility(View.GONE);
        } else {
            llNoMessage.setVisibility(View.GONE);
            mychatList.setVisibility(View.VISIBLE);
        }

    }

    //  存库回调接口
    @Override
    public void DataChange(TempChatMessageBean bean) {
        // Database callbacks are moved to the UI thread before touching the adapter. Each stored
        // message is converted to its display bean and appended. A message that fails conversion
        // is not shown, but the empty-state view is still updated.
        runOnUiThread(() -> {
            LogUtil.d(TAG, "DataChange::content is: " + bean.getContent());
            int status = bean.getStatus();
            int sourceType = bean.getSourceType();

            ChatBaseBean msgBean = new TempChatDataToInterfaceData(bean).bulid();
            if (msgBean != null) {
                myChatAdapter.addData(msgBean);
                // The background counter counts only rows with sending mode 2.
                if (msgBean.getSendingMode() == 2) {
                    if (Iapplication.getInstance().isRunInBackground) {
                        mRecevierMsgNum++;
                    }
                    LogUtil.d(TAG, "DataChange::recevier msg num is: " + mRecevierMsgNum);
                }
                // Image and video rows are also added to mediaLists so the viewer can page through
                // them.
                insertImageAndVideoToViewList(msgBean);
                // While the screen is in the foreground, a row with status 0, 1 or 3 and source
                // type 2 is marked with send state 5 before display.
                if ((status == 0 || status == 1 || status == 3) && isRunning) {
                    if (sourceType == 2) {
                        msgBean.setSendState(5);
                        LogUtil.d(TAG, "DataChange::send read fp is: " + msgBean.getFp());
                    }
                }
                // If no page has been loaded, the cursor is still above now. It then moves to this
                // first message's time so the next refresh pages from there.
                if (mFirstMsgTime >= TimeUtils.getCurrentTime()) {
                    mFirstMsgTime = msgBean.getTime();
                }

                // The adapter's last row is the newest, so its time becomes mLastMsgTime and is
                // saved.
                mLastMsgTime = myChatAdapter.getData().get(myChatAdapter.getData().size() - 1).getTime();
                saveCurrentTime(mLastMsgTime);

                // Any open long-press menu is closed because a newly added row can change what its
                // stored position refers to.
                if (chatMessageClick != null) {
                    chatMessageClick.dismiss();
                    chatMessageClick = null;
                }
                if (mychatList != null) {
                    LogUtil.d(TAG, "---ItemCount---: " + myChatAdapter.getItemCount());
                    try {
                        // Scrolls to the new last row; exceptions from the scroll are logged and
                        // ignored.
                        mychatList.smoothScrollToPosition(myChatAdapter.getItemCount() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (myChatAdapter.getData().size() == 0) {
                llNoMessage.setVisibility(View.VISIBLE);
                mychatList.setVisibility(View.GONE);
            } else {
                llNoMessage.setVisibility(View.GONE);
                mychatList.setVisibility(View.VISIBLE);
            }
        });
    }

    //  数据库内数据状态更改回调后，更改列表
    @Override
    public void StateChange(TempChatMessageBean bean) {
        // Applies a database send-state change to the screen. It scans from the newest row
        // backwards and updates only the first row with sending mode 1 and the same fp. Changes
        // for other peers are ignored.
        try {
            runOnUiThread(() -> {
                if (myChatAdapter == null) {
                    return;
                }
                int fid = bean.getFid();
                String fp = bean.getFp();
                int state = bean.getState();
                List<ChatBaseBean> all = myChatAdapter.getData();
                if (QueryId == fid) {
                    LogUtil.d(TAG, "StateChange::all list size is ：" + all.size());
                    for (int i = all.size() - 1; i >= 0; i--) {
                        ChatBaseBean chatBaseBean = all.get(i);
                        if ((chatBaseBean.getSendingMode() == 1) && (chatBaseBean.getFp().equals(fp))) {
                            chatBaseBean.setSendState(state);
                            int setIndex = i;
                            // setData replaces the row at that index so the adapter redraws it
                            // with the new state.
                            if (setIndex > myChatAdapter.getData().size()) {
                                setIndex = myChatAdapter.getData().size();
                            }
                            myChatAdapter.setData(setIndex, chatBaseBean);
                            LogUtil.d(TAG, "StateChange::modify index is : " + i + " and state " + state);
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a call record change. It matches by fp without regard to case and in any sending
     * mode, copying call state, status and call time onto the first match found from the newest
     * end.
     */
    @Override
    public void CallSateChange(TempChatMessageBean bean) {
        try {
            runOnUiThread(() -> {
                if (myChatAdapter == null) {
                    return;
                }
                int fid = bean.getFid();
                String fp = bean.getFp();
                int callStatus = bean.getCall_state();
                int status = bean.getStatus();
                List<ChatBaseBean> all = myChatAdapter.getData();
                if (QueryId == fid) {
                    LogUtil.d(TAG, "CallSateChange::all list size is ：" + all.size());
                    for (int i = all.size() - 1; i >= 0; i--) {
                        ChatBaseBean chatBaseBean = all.get(i);
                        String dbFp = chatBaseBean.getFp();
                        if (!TextUtils.isEmpty(dbFp) && dbFp.equalsIgnoreCase(fp)) {
                            chatBaseBean.setCall_state(callStatus);
                            chatBaseBean.setStatus(status);
                            chatBaseBean.setCall_time(bean.getCall_time());
                            int setIndex = i;
                            if (setIndex > myChatAdapter.getData().size()) {
                                setIndex = myChatAdapter.getData().size();
                            }
                            myChatAdapter.setData(setIndex, chatBaseBean);
                            LogUtil.d(TAG, "CallSateChange::modify index is : " + i + " and state " + callStatus);
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Grendao接口回调
    @Override
    public void DataProgress(TempChatMessageBean bean) {
        // Upload progress arrives as a fraction and is turned into a whole percentage. Example:
        // 0.374 becomes 37, and a later 0.379 also gives 37, so it returns early without touching
        // the view. Only types 19 (handled as video) and 9 (handled as image) are updated; other
        // matches stop the loop unchanged.
        double progress = bean.getProgress();
        Log.d(TAG, bean.getFp() + " and progress is： " + progress);
        String fp = bean.getFp();
        List<ChatBaseBean> all = myChatAdapter.getData();
        for (int i = 0; i < all.size(); i++) {
            ChatBaseBean chatBaseBean = all.get(i);
            String dbFp = chatBaseBean.getFp();
            Log.d(TAG, "DataProgress ：" + dbFp);
            if (dbFp != null && dbFp.equals(fp)) {
                if (chatBaseBean.getType() == 19) {
                    ChatVideoBean chatBean = (ChatVideoBean) chatBaseBean;
                    int currentProgress = chatBean.getCurrentProgress();
                    int newProgress = (int) (progress * 100d);
                    if (currentProgress == newProgress) {
                        return;
                    }
                    chatBean.setCurrentProgress(newProgress);
                    // The new percentage is kept on the bean, then pushed to the on-screen loading
                    // view if that row is visible.
                    RefreshUploadLoading(i, newProgress);
                } else if (chatBaseBean.getType() == 9) {
                    ChatImageBean chatBean = (ChatImageBean) chatBaseBean;
                    int currentProgress = chatBean.getCurrentProgress();
                    int newProgress = (int) (progress * 100d);
                    if (currentProgress == newProgress) {
                        return;
                    }
                    chatBean.setCurrentProgress(newProgress);
                    RefreshUploadLoading(i, newProgress);
                }
                Log.d(TAG, "DataProgress ：" + i);
                break;
            }
        }
    }

    /**
     * Converts one page from the database into display rows and merges it into the adapter. It
     * stops the refresh spinner first so that every return path, including a null or empty page,
     * ends the pull-to-refresh.
     */
    private void loadData(List<TempChatMessageBean> list) {
        if (RefreshView != null)
            RefreshView.finishRefresh();

        if (list == null) {
            LogUtil.d(TAG, "loadData::get list is null");
            return;
        }

        int count = list.size();

        if (count == 0) {
            LogUtil.d(TAG, "loadData::get list is 0");
            return;
        }
        LogUtil.d(TAG, "loadData::get list size is: " + count);

        List<ChatBaseBean> loadList = new ArrayList<>();
        // The page is walked from its last element to its first, so the last element of `list`
        // becomes loadList's first row and the first row on screen.
        for (int i = count - 1; i >= 0; i--) {
            TempChatMessageBean bean = list.get(i);
            String content = bean.getContent();
            int call_state = bean.getCall_state();
            String call_time = bean.getCall_time();
            LogUtil.d(TAG, "loadData::call_state is: " + call_state + " and call_time is: " + call_time);
            // Call records with call state 4 and a call time of "0s" are left out of the display.
            if ((call_state == 4) && (call_time.equalsIgnoreCase("0s"))) {
                LogUtil.d(TAG, "loadData::invalid call state");
                continue;
            }
            int download_status = bean.getVoice_download_status();
            if (!TextUtils.isEmpty(content)) {
                bean.setContent(content);
            }

            ChatBaseBean msgBean = new TempChatDataToInterfaceData(bean).bulid();
            // A row that fails conversion ends the load at this point, and the adapter is left
            // unchanged.
            if (msgBean == null) {
                LogUtil.d(TAG, "loadData::build chatbean null");
                return;
            }
            String fp = msgBean.getFp();
            LogUtil.d(TAG, "msg time is: " + msgBean.getTime() + " and fp is: " + fp);

            //最后一条fp为未读标志
            if ((i == 0) && (QueryId != 1)) {
                LogUtil.d(TAG, "====loadData::add unread fp==== and fp is: " + fp);
            }
            loadList.add(msgBean);
            insertImageAndVideoToViewList(msgBean);
        }

        if (loadList.size() > 0) {
            // The first row of each page always shows its time header. Its time becomes the cursor
            // for the next older page.
            loadList.get(0).setShowTime(true);
            mFirstMsgTime = loadList.get(0).getTime();
        }
        // A history jump replaces the adapter content once, and historyTime is then reset.
        // Otherwise the first page replaces an empty adapter and scrolls down, and later pages are
        // inserted at index 0 above the existing rows.
        if (historyTime != -1) {
            historyTime = -1;
            myChatAdapter.replaceData(loadList);
        } else {
            if (myChatAdapter.getItemCount() == 0) {
                myChatAdapter.replaceData(loadList);
                if (mychatList != null) {
                    try {
                        mychatList.smoothScrollToPosition(myChatAdapter.getItemCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                myChatAdapter.addData(0, loadList);
            }
        }

        // After any merge, the newest row's time is saved again.
        if (myChatAdapter.getData().size() > 0) {
            mLastMsgTime = myChatAdapter.getData().get(myChatAdapter.getData().size() - 1).getTime();
            saveCurrentTime(mLastMsgTime);
        }
        if (myChatAdapter.getData().size() == 0) {
            llNoMessage.setVisibility(View.VISIBLE);
            mychatList.setVisibility(View.GONE);
        } else {
            llNoMessage.setVisibility(View.GONE);
            mychatList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The detector may consume the back press, for example to close its panel; only otherwise
        // does the activity go back.
        if (mDetector == null || !mDetector.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void sendError(String code) {
        ToastShow(code);
    }

    /**
     * Polls voice playback roughly every 100 ms. Each message sets the bar to current time divided
     * by total time times the bar's maximum. Example: 3000 of 12000 with a maximum of 100 gives
     * 25. It then re-posts itself through the activity's handler, so the loop runs until
     * detachHandler clears the references or the activity drops the handler.
     */
    private static class CustomHandler extends Handler {

        /**
         * Weak references let the activity and progress bar be collected even while messages are
         * still queued.
         */
        private WeakReference<ChatActivity> weakReference;
        private WeakReference<CustomProgressBarTwo> weakReference1;

        private CustomHandler(ChatActivity context, CustomProgressBarTwo openVoiceProgress) {
            weakReference = new WeakReference<>(context);
            weakReference1 = new WeakReference<>(openVoiceProgress);
        }

        /**
         * After this call, any message still delivered returns at the first check in
         * handleMessage.
         */
        void detachHandler() {
            if (null != weakReference) {
                weakReference.clear();
                weakReference = null;
            }
            if (null != weakReference1) {
                weakReference1.clear();
                weakReference1 = null;
            }

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops the loop once either reference has been detached or collected.
            if (null == weakReference || null == weakReference.get()) {
                return;
            }
            if (null == weakReference1 || null == weakReference1.get()) {
                return;
            }
            final ChatActivity activity = weakReference.get();
            final CustomProgressBarTwo openVoiceProgress = weakReference1.get();
            if (
                    null != openVoiceProgress) {
                openVoiceProgress.setProgress((int) (MediaManager.getInstance().getCurrentTime() / (float) MediaManager.getInstance().getTotalTime() * activity.openVoiceProgress.getMaxProgress()));
            }
            if (null == activity || null == activity.customHandler) {
                return;
            }
            // The next tick is queued only while the activity still holds this handler; onDestroy
            // clears it.
            activity.customHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.customHandler.sendEmptyMessage(0);
                }
            }, 100);
        }
    }

    //存时间
    private void saveCurrentTime(long currentTime) {
        // Records the newest message time for this conversation. The record holds chat type 1, the
        // peer id in the group field and mSelfId as the owner, and ShowTimeUtils stores it.
        LastChatTime lastChatTime = new LastChatTime();
        lastChatTime.setMGid(QueryId);
        lastChatTime.setMLastTime(currentTime);
        lastChatTime.setMChatType(1);
        lastChatTime.setMUid(mSelfId);
        ShowTimeUtils.putLastTime(lastChatTime);
    }

    /**
     * 开启选择地址
     */
    private void startPlacePicker(Activity activity) {
        // Opens the place picker with request code 205. If Google Play services cannot build its
        // intent, the exception is logged and nothing opens.
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            AppManager.getAppManager().simpleStartActivityForResult(activity, builder.build(activity), 205);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * 权限申请结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles both permission requests. A result array with no entries leaves isAllGranted
        // true. For location, all grants lead to a Play services check, then the place picker or
        // an error toast. A denial shows a dialog whose positive button requests the same
        // permissions again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE_1) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                int googlePlayStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
                try {
                    if (googlePlayStatus != ConnectionResult.SUCCESS) {
                        ToastShowLongTime(getResources().getString(R.string.google_map_error));
                    } else {
                        startPlacePicker(mActivity);
                    }
                } catch (Exception e) {
                    ToastShowLongTime(getResources().getString(R.string.google_map_error));
                }
            } else {
                // 弹出对话框告诉用户需要权限的原因, 并引导用户再次申请权限
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setMessage(getResources().getString(R.string.Permission_title_map));

                builder.setPositiveButton(getResources().getString(R.string.Set), (dialog, which) -> {
                    ActivityCompat.requestPermissions(ChatActivity.this, permissionList1, MY_PERMISSION_REQUEST_CODE_1);
                });
                builder.setNegativeButton(getResources().getString(R.string.Cancel), (dialog, which) -> {
                });
                builder.show();
            }
        } else if (requestCode == MY_PERMISSION_REQUEST_CODE_2) {
            // For audio recording, only a denial is handled: a dialog offers to request permission
            // again. A grant needs no further action here.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (!isAllGranted) {
                // 弹出对话框告诉用户需要权限的原因, 并引导用户再次申请权限
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setMessage(getResources().getString(R.string.Permission_title_record));

                builder.setPositiveButton(getResources().getString(R.string.Set), (dialog, which) -> {
                    ActivityCompat.requestPermissions(ChatActivity.this, permissionList2, MY_PERMISSION_REQUEST_CODE_2);
                });
                builder.setNegativeButton(getResources().getString(R.string.Cancel), (dialog, which) -> {
                });
                builder.show();
            }
        }
    }

    /**
     * Queues an image received through the "albumFile" extra. On Android Q and later the Q copy
     * path is used, otherwise the plain path. The name falls back to "image" and "png" when either
     * part is empty. The image dimensions and a thumbnail path go into the first send step, and
     * the resulting request is added to the sender's queue.
     */
    private void sendShareImage(Intent data) {
        LocalMedia localMedia = data.getParcelableExtra("albumFile");
        String fileName = localMedia.getFileName();
        String onlyfileName = Utils.getInstance().getFormatName(true, fileName);
        String fileext = Utils.getInstance().getFormatName(false, fileName);
        // 图片、视频、音频地址
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = localMedia.getAndroidQToPath();
        } else {
            path = localMedia.getPath();
        }
        LogUtil.d(TAG, "sendImage::file Path is: " + path);
        HashMap<String, Integer> imgInfo = ImgUtils.getImgInfo(path);
        // Height and width come from ImgUtils under the keys "h" and "w".
        int height = imgInfo.get("h");
        int width = imgInfo.get("w");

        LogUtil.d(TAG, "sendImage::file name is: " + fileName + " and onlyfileName is: " + onlyfileName + " and fileext is: " + fileext);
        if (TextUtils.isEmpty(onlyfileName) || TextUtils.isEmpty(fileext)) {
            onlyfileName = "image";
            fileext = "png";
        }
        // The thumbnail destination is derived from the source path and the chosen file name.
        String generateDestinatio = NettyFileUtils.getInstance().getImageThumbnailPath(Iapplication.getInstance(), path, onlyfileName);
        // The trailing arguments 0, false and 0 match those used for album images in
        // onActivityResult.
        ChatMessageBean taskRequest = TempChatSenderManagement.getInstance().sendImageStepOne(QueryId, width, height, path, generateDestinatio, onlyfileName, fileext, 0, false, 0);
        TempChatSenderManagement.getInstance().addRquestTask(taskRequest);
    }

    /**
     * 接受返回值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 208 carries picker results; only the first selected item is sent. The MIME type
        // decides between the image path and the video path.
        if (requestCode == 208 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                LocalMedia localMedia = PictureSelector.obtainMultipleResult(data).get(0);
                String fileName = localMedia.getFileName();
                String onlyfileName = Utils.getInstance().getFormatName(true, fileName);
                String fileext = Utils.getInstance().getFormatName(false, fileName);
                // 图片、视频、音频地址
                String path = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = localMedia.getAndroidQToPath();
                } else {
                    path = localMedia.getPath();
                }
                String pictureType = localMedia.getMimeType();
                if (PictureMimeType.isHasImage(pictureType)) {
                    LogUtil.d(TAG, "sendImage::file Path is: " + path);

                    HashMap<String, Integer> imgInfo = ImgUtils.getImgInfo(path);
                    int height = imgInfo.get("h");
                    int width = imgInfo.get("w");

                    LogUtil.d(TAG, "sendImage::file name is: " + fileName + " and onlyfileName is: " + onlyfileName + " and fileext is: " + fileext);
                    if (TextUtils.isEmpty(onlyfileName) || TextUtils.isEmpty(fileext)) {
                        onlyfileName = "image";
                        fileext = "png";
                    }
                    String generateDestinatio = NettyFileUtils.getInstance().getImageThumbnailPath(Iapplication.getInstance(), path, onlyfileName);
                    ChatMessageBean taskRequest = TempChatSenderManagement.getInstance().sendImageStepOne(QueryId, width, height, path, generateDestinatio, onlyfileName, fileext, 0, false, 0);
                    TempChatSenderManagement.getInstance().addRquestTask(taskRequest);
                } else if (PictureMimeType.isHasVideo(pictureType)) {
                    LogUtil.d(TAG, "send video: " + localMedia.toString());
                    // Videos with an incomplete name fall back to "video" and "mp4".
                    if (TextUtils.isEmpty(onlyfileName) || TextUtils.isEmpty(fileext)) {
                        onlyfileName = "video";
                        fileext = "mp4";
                    }
                    // Creates the external cache directory if it does not exist yet.
                    File videoTotalPath = mActivity.getExternalCacheDir();
                    if (!videoTotalPath.exists()) {
                        videoTotalPath.mkdirs();
                    }
                    // The size is divided by 1024, and the duration is cast to int before integer
                    // division by 1000. Example: a duration of 15400 becomes 15. Both the
                    // compressed path and the original path are passed.
                    ChatMessageBean taskRequest = TempChatSenderManagement.getInstance().sendVideoStepOne(QueryId, localMedia.getWidth(), localMedia.getHeight(), localMedia.getCompressPath(), path, onlyfileName, fileext, localMedia.getSize() / 1024, (int) localMedia.getDuration() / 1000, false);
                    TempChatSenderManagement.getInstance().addRquestTask(taskRequest);
                }
            }
        } else if (requestCode == 211 && data != null) {
            //gift发送
            String extra = data.getStringExtra("giftInfo");
            TempChatSenderManagement.getInstance().sendGift(QueryId, extra);
        }
    }

    /**
     * Appends one viewer entry for each image or video row: type 1 for images and type 2 for
     * videos. It is marked as self-sent when the row type is 9 for images or 19 for videos. Other
     * row kinds are ignored.
     */
    private void insertImageAndVideoToViewList(ChatBaseBean chatBaseBean) {
        int type = chatBaseBean.getType();
        LogUtil.d(TAG, "insertImageAndVideoToViewList::type is: " + type);
        if (chatBaseBean instanceof ChatImageBean) {
            ChatImageBean imageBean = (ChatImageBean) chatBaseBean;
            ZlFullMeidoInfo zlFullMeidoInfo = new ZlFullMeidoInfo();
            zlFullMeidoInfo.setType(1);
            zlFullMeidoInfo.setFp(imageBean.getFp());
            zlFullMeidoInfo.setEncry(imageBean.isEncry());
            zlFullMeidoInfo.setSelfSend(type == 9);
            LogUtil.d(TAG, "insertImageAndVideoToViewList::image fp is: " + zlFullMeidoInfo.getFp() + " and local path is: " + imageBean.getLocalPath());
            mediaLists.add(zlFullMeidoInfo);
        } else if (chatBaseBean instanceof ChatVideoBean) {
            ChatVideoBean videoBean = (ChatVideoBean) chatBaseBean;
            ZlFullMeidoInfo zlFullMeidoInfo = new ZlFullMeidoInfo();
            zlFullMeidoInfo.setType(2);
            zlFullMeidoInfo.setFp(videoBean.getFp());
            zlFullMeidoInfo.setEncry(videoBean.isEncry());
            zlFullMeidoInfo.setSelfSend(type == 19);
            LogUtil.d(TAG, "insertImageAndVideoToViewList::video local path is: " + videoBean.getVideoLocalpath());
            mediaLists.add(zlFullMeidoInfo);
        }
    }

    // 下载完成后刷新图片本地路径
    private void refreshTimeMsgItem(String fp, String newPath) {
        // After a download finishes, every row whose fp matches the given one, compared without
        // regard to case, is treated as an image row. Its local path is set to the new file and
        // the row is redrawn. The whole list is scanned without stopping at the first match.
        runOnUiThread(() -> {
            List<ChatBaseBean> all = myChatAdapter.getData();
            LogUtil.d(TAG, "refreshTimeMsgItem::all count is： " + all.size());
            for (int i = all.size() - 1; i >= 0; i--) {
                ChatBaseBean chatBaseBean = all.get(i);
                String receiverFp = fp;
                if (!TextUtils.isEmpty(receiverFp) && receiverFp.equalsIgnoreCase(chatBaseBean.getFp())) {
                    ChatImageBean localMessage = (ChatImageBean) chatBaseBean;
                    localMessage.setLocalPath(newPath);
                    myChatAdapter.notifyItemChanged(i);
                    LogUtil.d(TAG, "refreshTimeMsgItem::notify success");
                }
            }
        });
    }

    //    刷新loading进度
    private void RefreshUploadLoading(int index, int progress) {
        // Updates the progress view only for rows that currently have a view holder. Rows off
        // screen are skipped, and DataProgress has already stored their percentage on the bean.
        if ((mychatList != null)) {
            BaseViewHolder childViewHolder = (BaseViewHolder) mychatList.findViewHolderForAdapterPosition(index);
            if (childViewHolder != null) {
                uploadImageChatLodingView view = (uploadImageChatLodingView) childViewHolder.getView(R.id.uploadImage);
                if (view != null) {
                    runOnUiThread(() -> view.setCurrentProgress(progress));
                }
            }
        }
    }

    /**
     * Rebuilds the conversation from the database. The media list and adapter data are emptied and
     * the cursor returns to twice the current time. The adapter is then empty, so loadData takes
     * the replace-and-scroll branch for the newest page.
     */
    public void resetMessage() {
        LogUtil.d(TAG, "resetMessage::reset msg and refresh");
        mediaLists.clear();
        if (myChatAdapter != null) {
            myChatAdapter.getData().clear();
        }
        mFirstMsgTime = TimeUtils.getCurrentTime() * 2;
        loadData(TempChatMessageHelper.getSingleton().getData(QueryId, mFirstMsgTime, PageNumber, IndexNumber));
        myChatAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SetUpBeanEvent(BaseBean beaBeanStatus) {
        LogUtil.d(TAG, "SetUpBeanEvent stauts:" + beaBeanStatus.getCode());
        if (beaBeanStatus.getCode() == -2) {
            LogUtil.d(TAG, "Friends are typing");
            if (Integer.parseInt(beaBeanStatus.getMsg()) == QueryId) {
                tvStatus.setText(getResources().getString(R.string.inputing));
                Iapplication.getInstance().getDelyHander().removeCallbacks(mInputTimeout);
                Iapplication.getInstance().getDelyHander().postDelayed(mInputTimeout, 2000);
            }
        }
    }

    /**
     * Reverts the status to online text on the UI thread, except for peer ids 0 and 1.
     */
    private Runnable mInputTimeout = new Runnable() {
        public void run() {
            runOnUiThread(() -> {
                if (QueryId != 0 && QueryId != 1) {
                    tvStatus.setText(getString(R.string.online));
                }
            });
        }
    };

    @Override
    public void ResNoData(String code, boolean notice, Object mObject) {
        runOnUiThread(() -> {
            if (mObject.toString().contains(TAG) && "a8000002".equals(code)) {
                if (freeNum != 0) {
                    freeNum--;
                    free_num_tv.setText(String.valueOf(freeNum));
                }
            }
        });
    }

    @Override
    public void ResWithData(String code, Object object, Object mObject) {
        LogUtil.d(TAG, "----state---chat" + code);
        runOnUiThread(() -> {
            if (mObject.toString().contains(TAG)) {
                try {
                    switch (code) {
                        case "a7778c46": {
                            try {
                                // A search result updates the user type both on the detector and
                                // in tempUserType.
                                searchUserInfoBean = (SearchUserInfoBean) object;
                                int searchType = searchUserInfoBean.getUserType();
                                mDetector.setAorgaUserType(searchType);
                                tempUserType = searchUserInfoBean.getUserType();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        //模特是否在线
                        case "a8000017":
                            // The online-state reply sets the status text and the indicator
                            // background.
                            UsersMid.ResUserOnlineState mResUserState = (UsersMid.ResUserOnlineState) object;
                            setOnlineStatus(mResUserState.getOnline());
                            break;
                        case "a5678a03":
                            // When the reported id matches this peer, the conversation is reloaded
                            // from the database.
                            int offline_fid = (int) object;
                            LogUtil.d(TAG, "CRC_RES_DIALOGS::offline_fid is: " + offline_fid);
                            if (offline_fid == QueryId) {
                                resetMessage();
                            }
                            break;
                        case "a7778b7c":
                            User.res_user_last_time mResUserTime = (User.res_user_last_time) object;
                            long showTimeCode = mResUserTime.getLastTime();
                            int onlineStatus = mResUserTime.getStatus();
                            LogUtil.d(TAG, "CRC_RES_USER_LAST_TIME::lastTime is: " + showTimeCode + " and onlineStatus is: " + onlineStatus);
                            // Already on the UI thread here, so runOnUiThread runs the update
                            // right away.
                            ChatActivity.this.runOnUiThread(() -> setLastLoginTime(showTimeCode, onlineStatus, tvStatus));
                            break;
                        case "a7778c80":
                            String fp1 = (String) object;
                            LogUtil.d(TAG, "CRC_SEND_GIFT_ACK success fp:" + fp1);
                            // A confirmed gift removes its pending entry by fp from the loop
                            // thread, then requests the coin balance.
                            TempMessageLoopThread.getInstance().removeReceivedHz(fp1, 1);
                            //更新金币
                            TcpRequestHelper.getInstance().getBalance();
                            break;
                        //免费消息次数
                        case "a7778c11":
                            // The free message count is stored for ResNoData to decrement and
                            // shown right away.
                            freeNum = (int) object;
                            LogUtil.d(TAG, "--freeNum--: " + freeNum);
                            free_num_tv.setText(String.valueOf(freeNum));
                            break;
                        //封面
                        case "a8000023":
                            // A video cover takes precedence over a picture, and only the first
                            // entry of each list is used. The stored value is a local path when
                            // the file is cached, otherwise the remote URL or "". If both lists
                            // are empty, the previous cover values are still pushed to the
                            // detector.
                            UsersMid.GetCoverRes mCover = (UsersMid.GetCoverRes) object;
                            LogUtil.d(TAG, "---UsersMid.GetCoverRes---:" + mCover);
                            List<UsersMid.UserCover> mpictures = mCover.getPicturesList();
                            List<UsersMid.UserCover> mstores = mCover.getStoresList();
                            if (mstores != null && mstores.size() != 0) {
                                cCover_type = 2;
                                cCover_url = downloadVideoFile(mstores.get(0).getUrl());
                            } else if (mpictures != null && mpictures.size() != 0) {
                                cCover_type = 1;
                                cCover_url = downloadPictureFile(mpictures.get(0).getUrl());
                            }
                            mDetector.setcCover_type(cCover_type);
                            mDetector.setcCover_url(cCover_url);
                            break;
                        case "a7778d19":
                            // Builds the peer record from the model detail, saves it to the
                            // database, and takes userType from its status. It then repeats the
                            // setup that init performs when the record already exists, so initData
                            // sets the debug flag from this status.
                            Modstage.mod_detail mModDetail = (Modstage.mod_detail) object;
                            userType = mModDetail.getM().getStatus();
                            userFriendsInfoBean = new UserFriendsInfoBean(mModDetail.getM());
                            UserFriendsHelper.getSingleton().InsertData(userFriendsInfoBean);
                            if (isSupport || userFriendsInfoBean.getStatus() == 7) {
                                isSupport = true;
                            }
                            initData();
                            initWidget();
                            registerScreenShot();
                            registerSensorListener();
                            registerHeadset();
                            //显示草稿
                            TempChatListBean tempChatListBean = TempChatListHelper.getSingleton().getTempChatListBean(QueryId);
                            if (tempChatListBean != null) {
                                String draftStr = tempChatListBean.getDraftStr();
                                editText.setText(draftStr);
                            }
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * State 0 shows the formatted last-seen time, or "recently online" when the time is 0. State 1
     * shows online, and -1 hides the view. Any other state makes the view visible without changing
     * its text.
     */
    private void setLastLoginTime(long timeCode, int state, TextView timeView) {
        timeView.setVisibility(View.VISIBLE);
        if (state == 0) {
            if (timeCode != 0) {
                timeView.setText(Utils.getInstance().formatTime(mActivity, timeCode));
            } else {
                timeView.setText(getString(R.string.recently_online));
            }
        } else if (state == 1) {
            timeView.setText(getString(R.string.online));
        } else if (state == -1) {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the status text and the indicator drawable from the online flag.
     */
    private void setOnlineStatus(boolean isOnline) {
        LogUtil.d(TAG, "--online--status--" + isOnline);
        if (isOnline) {
            tvStatus.setText(getText(R.string.card_host_online));
            viewState.setBackground(ContextCompat.getDrawable(ChatActivity.this, R.drawable.back_shape_host_online));
        } else {
            tvStatus.setText(getText(R.string.card_host_offline));
            viewState.setBackground(ContextCompat.getDrawable(ChatActivity.this, R.drawable.back_shape_host_offline));
        }
    }


    //TCP返回
    @Override
    public void Error(int code, String msg, Object error) {
        // Handles TCP errors on the UI thread; any progress dialog is dismissed. Every code other
        // than 431 is shown as a toast. Code 431 instead clears the pending "temp" entry of kind
        // 17 in TempMessageLoopThread.
        runOnUiThread(() -> {
            LogUtil.d(TAG, "tcp request error: " + msg);
            DialogUtils.getInstence().dismiss();
            if (code != 431) {
                ToastShow(msg);
            } else if (code != 224) {
                TempMessageLoopThread.getInstance().removeReceivedHz("temp", 17);
            } else if (code == 430) {
                ToastShow(msg);
            }
        });
    }

    @Override
    public void dialogTimeOut() {
        // The dialog helper's timeout is reported as a missing network.
        ToastShow(getResources().getString(R.string.no_network));
    }

    //*********************截屏监听函数***********************//
    private void registerScreenShot() {
        // Starts screenshot monitoring and attaches onScreenShotListener; unRegisterScreenShot
        // closes the monitor in onDestroy.
        LogUtil.d(TAG, "register screen shot");
        ScreenShotManager.getInstance(this).openListener();
        ScreenShotManager.getInstance(this).setOnScreenShotListener(onScreenShotListener);
    }

    private void unRegisterScreenShot() {
        ScreenShotManager.getInstance(this).closeListener();
    }

    /**
     * Logs the screenshot path and reads the background flag, with no further action.
     */
    private ScreenShotManager.OnScreenShotListener onScreenShotListener = imagePath -> {
        LogUtil.d(TAG, "screen shot path is: " + imagePath);

        boolean runBackground = Iapplication.getInstance().isRunInBackground;
    };

    //监听听筒
    private void registerSensorListener() {
        // Registers for proximity readings at normal delay. Without a sensor service the method
        // returns and nothing is registered.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        //注册距离传感器监听
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unRegisterSensorListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        // Routes voice playback by proximity, ignoring readings while a headset is in use. During
        // playback, a reading at or above the sensor's maximum range switches to the speaker with
        // the screen on. A closer reading restarts playback on the earpiece with the screen off.
        // Example: with a maximum of 5.0, a reading of 0.0 selects the earpiece.
        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean headsetOpen = MediaManager.getInstance().isHeadsetOpen();
            if (headsetOpen) {
                return;
            }
            boolean playing = MediaManager.getInstance().isPlaying();
            if (playing) {
                if (event.values[0] >= sensor.getMaximumRange()) {
                    MediaManager.getInstance().changeToSpeaker();
                    MediaManager.getInstance().setScreenOn();
                } else {
                    MediaManager.getInstance().reStart();
                    MediaManager.getInstance().changeToEarpiece();
                    MediaManager.getInstance().setScreenOff();
                }
            } else {
                MediaManager.getInstance().changeToSpeaker();
                MediaManager.getInstance().setScreenOn();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * The receiver is created once and registered for headset plug broadcasts; onDestroy
     * unregisters it.
     */
    private void registerHeadset() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetReceiver();
        }
        //动态注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, intentFilter);
    }

    private void unRegisterHeadset() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * A failed file transfer is attached to its row through mediaDownloadFailChange.
     */
    @Override
    public void FileError(String success, Object error) {
        LogUtil.d(TAG, "FileError::error is: " + error + " and fp is: " + success);
        mediaDownloadFailChange(success, error);
    }

    /**
     * Stores the error object on the newest row whose fp matches without regard to case, then
     * redraws that row. Exceptions are logged and leave the list unchanged.
     */
    private void mediaDownloadFailChange(String fp, Object errorObject) {
        try {
            if (myChatAdapter == null) {
                return;
            }
            List<ChatBaseBean> all = myChatAdapter.getData();
            LogUtil.d(TAG, "mediaDownloadFailChange::all list size is ：" + all.size());
            for (int i = all.size() - 1; i >= 0; i--) {
                ChatBaseBean chatBaseBean = all.get(i);
                String dbFp = chatBaseBean.getFp();
                if (!TextUtils.isEmpty(dbFp) && dbFp.equalsIgnoreCase(fp)) {
                    chatBaseBean.setmErrorInfo(errorObject);
                    int setIndex = i;
                    if (setIndex > myChatAdapter.getData().size()) {
                        setIndex = myChatAdapter.getData().size();
                    }
                    myChatAdapter.notifyItemChanged(setIndex);
                    LogUtil.d(TAG, "mediaDownloadFailChange::modify index is : " + i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles file transfer progress on the UI thread. A finished voice file closes its listener.
     * An unfinished one adds up the byte lengths of its stored chunks for logging; for example,
     * chunks of 4096, 4096 and 1200 give 9392. A finished non-voice file updates the image row's
     * path, then closes its listener.
     */
    @Override
    public void Success(String success, Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "Success::tag is: " + success);
                if (result != null && result instanceof RequestFileBean) {
                    RequestFileBean requestFileBean = (RequestFileBean) result;
                    boolean voiceFile = requestFileBean.isVoiceFile();
                    boolean downLoadComplete = requestFileBean.isDownLoadComplete();
                    String filepath = requestFileBean.getFilepath();
                    LogUtil.d(TAG, "Success::voiceFile is: " + voiceFile + " and downLoadComplete is: " + downLoadComplete + " and file path is: " + filepath);
                    if (voiceFile) {
                        if (downLoadComplete) {
                            MainFileTask.closeFileListener(success);
                        } else {
                            String hash = requestFileBean.getLoadHash();
                            int count = 0;
                            UserSplitFileHelper userSplitFileHelper = UserSplitFileHelper.getInstence();
                            List<UserSplitFileBean> tempSplitList = userSplitFileHelper.qureyAllCompletePerFile(hash, 0);
                            if (tempSplitList != null) {
                                int size = tempSplitList.size();
                                int perLength = 0;
                                for (int i = 0; i < size; i++) {
                                    UserSplitFileBean userSplitFileBean = tempSplitList.get(i);
                                    if (userSplitFileBean != null) {
                                        byte[] data = userSplitFileBean.getData();
                                        if (data != null && data.length > 0) {
                                            perLength = perLength + data.length;
                                        }
                                    }
                                }
                                count = perLength;
                            }
                            LogUtil.d(TAG, "voiceSuccess::fileTotal is: " + requestFileBean.getFileTotal() + " and perLength is: " + count);
                        }
                    } else {
                        if (downLoadComplete) {
                            refreshTimeMsgItem(success, filepath);
                            MainFileTask.closeFileListener(success);
                        }
                    }
                }
            }
        });
    }

    //下载背景图片
    private String downloadPictureFile(String url) {
        // Resolves the cover's "bat-cover" URL and returns "" when the helper answers "default".
        // It appends ".png" and looks for a cached local file, returning its path if found.
        // Otherwise it starts a download unless the shared download map already holds that URL,
        // and returns the URL without the extension.
        LogUtil.d(TAG, "downloadPictureFile is start urlPath:" + url);
        String mUrl = "";
        String showUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), url, "bat-cover");
        String bgImage = "";
        if (showUrl.equals("default")) {
            return bgImage;
        }
        mUrl = showUrl + ".png";
        //查询本地是否存在，存在直接返回
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(mUrl, 0, TAG);
        if (localFile.exists()) {
            return localFile.getPath();
        } else {
            LogUtil.d(TAG, "downloadPictureFile::showView::to download");
            ConcurrentHashMap<String, Long> downLoadList = Iapplication.getInstance().getDownLoadList();
            if (!downLoadList.containsKey(mUrl)) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), mUrl, downLoadList, 0, "bat-cover");
            } else {
                LogUtil.d(TAG, "downloadPictureFile::showView::load image download cancel by task is exist");
            }
        }
        return showUrl;
    }

    //下载背景视频
    private String downloadVideoFile(String url) {
        // Same steps as downloadPictureFile for a video cover, using ".mp4" and media kind 1 for
        // both the local lookup and the download.
        LogUtil.d(TAG, "downloadFile is start urlPath:" + url);
        String mUrl = "";
        String showUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), url, "bat-cover");
        String bgVideo = "";
        if (showUrl.equals("default")) {
            return bgVideo;
        }
        mUrl = showUrl + ".mp4";
        //查询本地是否存在，存在直接返回
        File localFile = S3CommonHelper.getInstance().findLocalMediaFileByUrl(mUrl, 1, TAG);
        if (localFile.exists()) {
            return localFile.getPath();
        } else {
            ConcurrentHashMap<String, Long> downLoadList = Iapplication.getInstance().getDownLoadList();
            if (!downLoadList.containsKey(mUrl)) {
                S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), mUrl, downLoadList, 1, "bat-cover");
            } else {
                LogUtil.d(TAG, "downloadFile::showView::load video download cancel by task is exist");
            }
        }
        return showUrl;
    }

    /**
     * 沉浸式状态栏
     *
     * @param activity
     */
    public static void immersive(Activity activity) {
        // On API 21 and later, the status bar is opaque and colored #1F1936, and the layout
        // extends under it while keeping the existing decor flags. Older versions use a
        // translucent status bar instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            //清除半透明状态栏选
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加选项
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#1F1936"));
            //设置系统UI元素可见性
            int options = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(options);

        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void injectIn(AppComponent mainComponent) {
    }

    /**
     * Pauses Glide requests while the list moves and resumes them when it settles. The count
     * values read here are only logged.
     */
    private final RecyclerView.OnScrollListener MyScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int lastItemPosition = manager.findLastVisibleItemPosition();

                LogUtil.d(TAG, "---visibleItemCount---: " + visibleItemCount + "totalItemCount: " + totalItemCount + "lastItemPosition: " + lastItemPosition);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(mActivity).resumeRequests();
                if (isFinishing()) {
                    return;
                }
            } else {
                Glide.with(mActivity).pauseRequests();
            }
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:// 滑动停止
                    break;

                // Starting a drag hides the emotion panel and the keyboard. mDetector is set
                // whenever this listener is attached, since it is added only in initWidget or
                // after onResume's detector check.
                case RecyclerView.SCROLL_STATE_DRAGGING:// 被拖动

                    //收起输入系统
                    mDetector.hideEmotionLayout(false);
                    mDetector.hideSoftInput();

                    break;

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private final SingleChatAdapter.OnItemClickListener itemClickListener = new SingleChatAdapter.OnItemClickListener() {
        @Override
        public void onTextClick(String v) {

        }

        @Override
        public void onImageClick(ImageView view, String fp, int position) {
            LogUtil.d(TAG, "onImageClick::click fp is: " + fp);
            MediaViewerUtil.startShow(view, fp, ChatActivity.this, 1, mediaLists);
        }

        @Override
        public void onFailClick(int position, final ChatBaseBean chatBaseBean) {
            Utils.getInstance().closeJp(ChatActivity.this);
            new ChatFailPop(ChatActivity.this).setChatFailPopListener(new ChatFailPop.ChatFailPopListener() {
                @Override
                public void retransmission() {
                    try {
                        myChatAdapter.remove(position);
                        TempChatSenderManagement.getInstance().ResendMessage(chatBaseBean.getFp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deletePosition() {
                    try {
                        toDeletePosition(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onLongPressMessageClick(View parentView, int position, ChatBaseBean chatBaseBean, View contentView) {
            // The copy option appears only for row types 1 or 8 with call state 0; for example,
            // type 8 with call state 2 gets no copy. The popup is kept in chatMessageClick so that
            // onPause and DataChange can close it.
            int type = chatBaseBean.getType();
            int call_state = chatBaseBean.getCall_state();
            LogUtil.d(TAG, "onLongPressMessageClick::type is: " + type + " and call_state is: " + call_state + " and chat type is: " + chatBaseBean.getChat_type());
            chatMessageClick = new ChatMessageClick(ChatActivity.this);
            boolean showCopy = (type == 1) || (type == 8);
            showCopy = showCopy && (call_state == 0);
            chatMessageClick.setChatMessagePopListener(parentView, showCopy, new ChatMessageClick.ChatMessagePopListener() {
                @Override
                public void delete() {
                    try {
                        toDeletePosition(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void copy() {
                    // Copies the text shown in the content view, handled as a GifTextView. Empty
                    // text is not copied and gives no toast.
                    if (contentView != null) {
                        GifTextView contentTextView = (GifTextView) contentView;
                        String message = contentTextView.getText().toString();
                        if (!TextUtils.isEmpty(message)) {
                            Utils.getInstance().copy(message);
                            ToastShow(getResources().getString(R.string.Ok_copy_ti));
                        }
                    }

                }
            });
        }
    };
}
