/*
 * Runs the main tabbed screen shown after login: it builds five tab fragments, swaps them with
 * hide/show transactions, and keeps badges, red points, the coin balance and a connection bar up
 * to date. It registers itself with the message service, the UI-change helper, the push-token
 * service and the network receiver in onCreate, and removes those listeners in onDestroy. Socket
 * results arrive through ResNoData, ResWithData and Error, are re-posted to the UI thread, and are
 * handled only when their extra contains this activity's tag. Startup either requests initial data
 * directly, reconnects with ConnectRunnable retrying every 6 s, or sends a time sync checked after
 * 9 s. A 4-second countdown hides the incoming-message banner, and a 60-second countdown
 * repeatedly offers a live prompt to one user category.
 */
package com.code.popchat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import batprotobuf.Charge;
import batprotobuf.Game;
import batprotobuf.Invite;
import batprotobuf.User;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlhelper.TempChatListHelper;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.data.sql.sqlhelper.UserSplitFileHelper;
import com.code.library.bean.requestbean.AwsBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.AvatarChangeListener;
import com.code.popchat.CallPageListener;
import com.code.popchat.R;
import com.code.popchat.TranslateHttpListener;
import com.code.popchat.UpdateRedListener;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.billing.utils.GoogleBillingUtils;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.fragment.ChatFragment;
import com.code.popchat.fragment.MatchFragment;
import com.code.popchat.fragment.MeFragment;
import com.code.popchat.fragment.history.HistoryFragment;
import com.code.popchat.netty.CheckServerConnectState;
import com.code.popchat.netty.ServiceHandler;
import com.code.popchat.receiver.NetworkChangeReceiver;
import com.code.popchat.service.GoogleMessageService;
import com.code.popchat.service.MsgService;
import com.code.popchat.tempchat.ui.fragment.LiveMainFragment;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.UiChangeControlUtils;
import com.code.popchat.utils.Utils;
import com.code.popchat.utils.msgutils.TranslateUtils;
import com.code.popchat.utils.notifyutils.NotifyUtils;
import com.code.popchat.view.TabItem;
import com.code.popchat.view.dialog.ForceUpdateDialog;
import com.code.popchat.view.dialog.GeneralDialog;
import com.code.popchat.view.dialog.InviteFriendTipsDialog;
import com.code.popchat.view.dialog.ModelTipsDialog;
import com.code.popchat.view.dialog.StartLiveDialog;
import com.code.popchat.widget.GifTextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class HaloMainActivity extends MvpActivity
    implements View.OnClickListener, MsgService.ResDataListener, AvatarChangeListener,
    UpdateRedListener, NetworkChangeReceiver.INetworkChange, GoogleMessageService.IGtokenComplete,
    CallPageListener {
  public static final String TAG = "HaloMainActivity";
  /**
   * Connection states for changeNetStatus, which picks which of the three connection-bar views is
   * visible; refreshConnectState receives the same values but only logs them.
   */
  private static final int CONNECTING = 1, SUCCESS = 2, FAIL = 3;
  @BindView(R.id.pony_coin_text) TextView ponyCoinText;
  @BindView(R.id.addTab) LinearLayout addTab;
  @BindView(R.id.msg_textView) GifTextView msgTextView;
  @BindView(R.id.userNikeName) TextView userNikeName;
  @BindView(R.id.headImage) ImageView headImage;
  @BindView(R.id.llCoin) CardView llCoin;
  @BindView(R.id.rlItem) RelativeLayout rlItem;
  @BindView(R.id.net_rl) RelativeLayout net_rl;
  @BindView(R.id.re_img) ProgressBar re_img;
  @BindView(R.id.neterror_Re) TextView neterror_Re;
  /**
   * Tab items in a fixed order (0 matchFragment, 1 liveMainFragment, 2 history, 3 chat, 4 me);
   * switchContent, updateMsgCount and showRedPoint index into it, and it is null after onDestroy.
   */
  private List<TabItem> mFragmentList;
  private GeneralDialog mGeneralDialog;
  private HistoryFragment matchHistoryFragment;
  private LiveMainFragment liveMainFragment;
  private ChatFragment mChatFragment;
  private MatchFragment matchFragment;
  private MeFragment meFragment;
  /**
   * Time of the last back press, compared by onKeyDown against a 2000 ms double-press window.
   */
  private long mLastBackTime = 0;
  /**
   * Index of the tab currently shown, or -1 before the first switchContent call; used to hide the
   * previous fragment and to keep the selection across initViewWithTheme.
   */
  private int oldIndex = -1;
  /**
   * Delay in milliseconds before CheckServerConnectState runs after a time-sync request, unless
   * the sync acknowledgement cancels it first.
   */
  private final int REQUEST_TIME_OUT = 9000;
  private boolean isChatLongClick = false;
  private float downY = 0f;
  private int times = 4;
  /**
   * Value of the "from" extra, default 1; 0 shows the diamond tip and skips the first-charge
   * query, and 2 skips getFaceT in onCreate.
   */
  private int from = 1;
  /**
   * Reconnect attempt counter shared by the 499 error branch and ConnectRunnable; attempts are
   * made while it is 0 to 4, it is passed as startNewApiService's second argument, and the
   * "success" callback resets it to 0.
   */
  private int connect_timeout_time;
  /**
   * Soft reference to the retry runnable posted on the application's delay handler; onDestroy
   * nulls it, and ConnectRunnable treats null as the signal to stop.
   */
  private SoftReference<ConnectRunnable> softConnectRunnable;
  private ForceUpdateDialog updateDialog;
  /**
   * Keeps the notification prompt to at most one check per activity instance.
   */
  private boolean checkNotifyShow;
  /**
   * Listener for the force-update dialog: quit with from 1 finishes every activity and kills the
   * process, while any other value only dismisses the dialog.
   */
  private ForceUpdateDialog.OnForceUpdateListener updateListener =
      new ForceUpdateDialog.OnForceUpdateListener() {
        @Override
        public void update() {}

        @Override
        public void quit(int from) {
          if (from == 1) {
            AppManager.getAppManager().finishAllActivity();
            Process.killProcess(Process.myPid());
          } else {
            if (updateDialog != null) {
              updateDialog.dismissDialog();
            }
          }
        }
      };
  /*
   * 接受消息显示的动画
   * */
  private TranslateAnimation mHideAnimation = null, mShowAnimation = null;
  private TimerTask messengerTask;
  private Timer messengerTimer;
  /**
   * Countdown of one-second ticks for the message banner, reset to 4 by destroyMessengerTimer.
   */
  private int messengerTime = 4;
  private TimerTask seeTimerTask;
  private Timer seeTimer;
  /**
   * Countdown of one-second ticks before the live prompt, reset to 60 by destroySeeTimer and by
   * the task itself.
   */
  private int seeTime = 60;
  /**
   * Result of the time-sync request sent from checkInitIntent; the "success" callback resends the
   * sync when it is false and otherwise clears it, so a later success sends a fresh sync.
   */
  private boolean mSyncTimeResult;

  /** 校验初始化数据 */
  private void checkInitIntent(Intent intent) {
    // With no intent, the failed-message check and the crash-report user key at the end are
    // skipped too.
    if (intent == null) {
      LogUtil.d(TAG, "checkInitIntent::intent is null");
      return;
    }
    boolean isCheckPasswd = intent.getBooleanExtra("check_pass_code", false);
    boolean autoLogin = intent.getBooleanExtra("need_auto_login", false);
    LogUtil.d(TAG, "checkInitIntent::check passcode is: "
        + isCheckPasswd
        + " and need_auto_login is: "
        + autoLogin);
    if (NetworkUtils.isConnected()) {
      refreshConnectState(CONNECTING, "HaloMainActivity_checkInitIntent_1");
      // With a passcode check requested or auto-login off, the connection is treated as ready at
      // once: the welcome flag is cleared, notifications are checked, and initial data is fetched
      // unless the stored need-auto-login flag is set.
      if (isCheckPasswd || !autoLogin) {
        /*设置消息推送*/
        SPCommonUtils.getInstance().putWelcomeInit(false);
        refreshConnectState(SUCCESS, "HaloMainActivity_checkInitIntent_1");
        checkNotificationState();
        boolean needLogin = SPCommonUtils.getInstance().getNeedAutoLogin(false);
        LogUtil.d(TAG, "checkInitIntent::needAutoLogin:" + needLogin);
        if (!needLogin) {
          LogUtil.d(TAG, "checkInitIntent::request contact list");
          TcpRequestHelper.getInstance().getDialogInfo();
          TcpRequestHelper.getInstance().getChoosePrice();
          TcpRequestHelper.getInstance().getPlusInfo();
          TcpRequestHelper.getInstance().getInviteUrl();
        } else {
          LogUtil.d(TAG, "checkInitIntent::no need request contact list");
        }
      } else {
        // Auto-login path: when the socket is down, reconnect first; when it is up, start with a
        // time sync.
        boolean tcpServerOk =
            ServiceHandler.getInstance().tcpServerIsOk("HaloMainActivity_checkInitIntent");
        if (!tcpServerOk) {
          LogUtil.d(TAG, "need reconnect tcp server");
          // Reconnects with the stored server index and schedules ConnectRunnable in 6000 ms; the
          // "success" callback removes it if the connection comes up first.
          int ipIndex = SPCommonUtils.getInstance().getCurrentConnectIPIndex();
          ServiceHandler.getInstance().startNewApiService("HaloMainActivity_begin login", ipIndex);
          LogUtil.d(TAG, "startApp::network ok and wait connect and currentConnectIPIndex is: " + ipIndex);
          Iapplication.getInstance().getDelyHander().postDelayed(softConnectRunnable.get(), 6000);
        } else {
          LogUtil.d(TAG, "checkInitIntent::begin request init time");
          /**
           * 避免网络连接失败 此处等待DC回发
           */
          LogUtil.d(TAG, "double check connect state in p three");
          // The result is kept so the "success" callback can resend the sync if this send failed.
          mSyncTimeResult = TcpRequestHelper.getInstance().syncTime();
          // Removing before posting leaves a single pending check, which runs after
          // REQUEST_TIME_OUT unless the sync acknowledgement calls
          // CheckServerConnectState.cancelRunable.
          Iapplication.getInstance().getDelyHander().removeCallbacks(CheckServerConnectState.getInstance());
          Iapplication.getInstance().getDelyHander().postDelayed(CheckServerConnectState.getInstance(),REQUEST_TIME_OUT);
        }
      }
    } else {
      LogUtil.d(TAG, "checkInitIntent::no network");
      // Without network the match and live fragments stop their loading and the bar shows the
      // error view.
      networkChange(false);
      refreshConnectState(SUCCESS, "HaloMainActivity_checkInitIntent_2");
    }
    // Runs for any non-null intent, whatever the network state, so unsent messages get their state
    // checked on every start.
    handleSendFailMsg();
    FirebaseCrashlytics.getInstance().setCustomKey("userid", SPUserUtils.getInstance().getUid());
  }

  /** 跳转到注册界面 */
  private void startRegisterActivity() {
    // Opens the login screen with code 3, finishes this activity through AppManager, and only then
    // detaches it from the message service.
    Intent mIntent = new Intent(this, HaloLoginActivity.class);
    mIntent.putExtra("code", 3);
    AppManager.getAppManager().simpleStartActivity(this, mIntent);
    AppManager.getAppManager().simpleFinishActivity(this);
    LogUtil.d(TAG, "startRegisterActivity is end!");
    MsgService.closeListener("HaloMainActivity");
  }

  private void handleSendFailMsg() {
    try {
      LogUtil.d(TAG, "======handleSendFailMsg======");
      // Exceptions are printed and swallowed so a database error here cannot abort startup.
      TempChatMessageHelper.getSingleton().checkSendFailMsgState();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Must run after ButterKnife.bind, because toggleTabItemIcon adds tab views to addTab and then
   * selects tab 0.
   */
  private void initTabItemData() {
    mFragmentList = new ArrayList<>();
    this.mChatFragment = new ChatFragment();
    this.matchHistoryFragment = new HistoryFragment();
    this.liveMainFragment = new LiveMainFragment();
    this.matchFragment = new MatchFragment();
    this.meFragment = new MeFragment();
    toggleTabItemIcon(0);
  }

  /** 控制金额显示 */
  public void showCoinItem(boolean isShow) {
    if (isShow) {
      llCoin.setVisibility(View.VISIBLE);
    } else {
      llCoin.setVisibility(View.GONE);
    }
  }

  /** fragment的转换 */
  public void switchContent(int index) {
    try {
      // The coin card is hidden only on the me tab (index 4) and shown on every other tab.
      if (index==4) {
        showCoinItem(false);
      } else {
        showCoinItem(true);
      }

      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      // Three cases: on the first call (oldIndex -1) the target is only shown; moving from, say, 1
      // to 3 hides fragment 1, shows 3 and unchecks tab 1; selecting the current tab again changes
      // no fragment and only re-checks it.
      if (index != oldIndex && oldIndex != -1) {
        fragmentTransaction.hide(mFragmentList.get(oldIndex).getFragment());
        fragmentTransaction.show(mFragmentList.get(index).getFragment());
        mFragmentList.get(oldIndex).setChecked(false);
      } else if (oldIndex == -1) {
        fragmentTransaction.show(mFragmentList.get(index).getFragment());
      }
      mFragmentList.get(index).setChecked(true);
      // commitAllowingStateLoss avoids an exception when a switch happens after state is saved, at
      // the cost of that change possibly not being restored.
      fragmentTransaction.commitAllowingStateLoss();
      oldIndex = index;
      LogUtil.d(TAG, "switchContent::index is:" + index);
      switchTitle(index);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void switchTitle(int index) {
    // Leaving the chat tab while isChatLongClick is set clears the chat selection and resets its
    // list.
    if (!(mFragmentList.get(index).getFragment() instanceof ChatFragment)
        && isChatLongClick
        && mChatFragment != null) {
      mChatFragment.clearCheckedList();
      mChatFragment.resetList();
    }
  }

  public void updateMsgCount(final int index, final int count) {
    LogUtil.d(
        TAG, "updateMsgCount tabIndex:" + index + " msgCount:" + count);
    // Posted to the UI thread because callers include socket callbacks on other threads; the list
    // is re-checked inside the runnable since onDestroy may have nulled it by then.
    runOnUiThread(() -> {
      if (mFragmentList != null && mFragmentList.get(index) != null) {
        mFragmentList.get(index).setNewMsgCount(count);
      }
    });
    // While the application reports running in the background, the launcher badge is reset through
    // setBadgeCount(0, false).
    if (Iapplication.getInstance().isRunInBackground) {
      Utils.getInstance().setBadgeCount(0, false);
    }
  }

  /**
   * 是否显示红点
   *
   * @param tabIndex 哪一个标签页
   * @param isShow ture显示，false消除
   */
  public void showRedPoint(final int tabIndex, final boolean isShow) {
    runOnUiThread(() -> {
      // The empty check covers the moment in initViewWithTheme when the list has been cleared but
      // not yet refilled.
      if (mFragmentList != null && !mFragmentList.isEmpty()) {
        if (mFragmentList.get(tabIndex) != null)
          mFragmentList.get(tabIndex).showRedPoint(isShow);
      }
    });
  }

  private void checkNotificationState() {
    try {
      boolean isShowOpenNotify = SPCommonUtils.getInstance().isShowOpenNotify();
      LogUtil.d(TAG, "checkNotificationState::showOpenNotify is: " + isShowOpenNotify);
      // Skipped once the user has pressed cancel on an earlier prompt (the stored flag at the
      // cancel button) or when this instance has already checked.
      if (isShowOpenNotify || checkNotifyShow) {

        return;
      }
      checkNotifyShow = true;
      /*通知信息*/
      HashMap<String, Object> hashMap = NotifyUtils.getInstance().getNotifyStatus();
      // Unboxing a missing "is_enable" or "import_value" entry throws, which the outer catch
      // swallows so no prompt is shown.
      boolean enable = (boolean) hashMap.get("is_enable");
      int importance = (int) hashMap.get("import_value");
      LogUtil.d(TAG, "Build.VERSION.SDK_INT is: "
          + Build.VERSION.SDK_INT
          + " and enable is: "
          + enable
          + " and importance is: "
          + importance);
      if (!enable) {
        // The dialog cannot be cancelled, so it closes only through its buttons; "open" sends the
        // user to notification settings without storing any flag, so a later instance asks again,
        // while "cancel" stores the flag that ends the prompts.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.open_notify_view, null);
        TextView open = view.findViewById(R.id.open);
        TextView cancel = view.findViewById(R.id.cancel);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog gift_dialog = builder.create();
        if (open != null) {
          open.setOnClickListener(v -> {
            try {
              NotifyUtils.getInstance().goToSetNotifyToShow(this);
              gift_dialog.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }
          });
        }
        if (cancel != null) {
          cancel.setOnClickListener(v -> {
            SPCommonUtils.getInstance().putIsShowOpenNotify(true);
            gift_dialog.dismiss();
          });
        }
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        Objects.requireNonNull(gift_dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        gift_dialog.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chatmain);
    // Binding must happen before any @BindView field is touched, including by initTabItemData and
    // checkInitIntent below.
    ButterKnife.bind(this);
    if (getWindow() != null) getWindow().setBackgroundDrawable(null);
    /*set listener*/
    MsgService.setDataListener(this, "HaloMainActivity");
    UiChangeControlUtils.Companion.setCallPageListener(this);
    UiChangeControlUtils.Companion.setAvatarChangeListener(this);
    UiChangeControlUtils.Companion.setUpdateRedListener(this);
    // a host whose match call ended matches on, on the host's own match screen
    UiChangeControlUtils.Companion.setMatchGoonListener(() -> startActivity(new Intent(this, ModelMatchVideoChatActivity.class)));
    GoogleMessageService.setGtokenLisenter(this);
    NetworkChangeReceiver.setmINetworkChange(this);
    // Created before checkInitIntent, which may post softConnectRunnable.get() to the delay
    // handler.
    softConnectRunnable = new SoftReference<>(new ConnectRunnable());
    initTabItemData();
    // Resets the stored ping state and the go-out flag and marks the user as registered before the
    // login screen is finished and the startup checks run.
    SPCommonUtils.getInstance().setPingState(0);
    SPCommonUtils.getInstance().putWhetherToGoOut(false);
    SPCommonUtils.getInstance().putIsRegisted(true);
    Intent intent_activity = getIntent();
    AppManager.getAppManager().finishActivity(HaloLoginActivity.class);
    UserSplitFileHelper.getInstence().deleteAllFile();
    checkInitIntent(intent_activity);

    Intent intent = getIntent();
    if (intent != null) {
      // Read after checkInitIntent, so checkInitIntent runs with the default from value of 1.
      from = intent.getIntExtra("from", 1);
      if (from == 0) {
        showTip();
      }
      if (from != 2) {
        TranslateUtils.Companion.getFaceT(this);
      }
    }

    // Starts the chat tab's badge from the stored missed count until the login acknowledgement
    // replaces it.
    updateMsgCount(3, SPUserUtils.getInstance().getMissNum());
    //Billing
    Objects.requireNonNull(GoogleBillingUtils.Companion.getInstance())
        .initBillingClient(this, new GoogleBillingUtils.InitListener() {
      @Override
      public void success() {
        LogUtil.d(TAG, "initBillingClient Success");
        GoogleBillingUtils.Companion.getInstance().checkFailOrder();
      }

      @Override
      public void error(String code) {
        ToastShow(code);
      }

      @Override
      public void disconnect() {
        ToastShow(getResources().getString(R.string.connect_google_pay_error));
      }
    });
    // The auto-match timer is stopped before the billing screen opens; if matchFragment is null
    // the exception is swallowed and the screen still opens.
    llCoin.setOnClickListener(v -> {
      try {
        matchFragment.destroyAutoMatchTimer();
      } catch (Exception e) {
        e.printStackTrace();
      }
      Intent goog = new Intent(mActivity, GoogleBillingActivity.class);
      AppManager.getAppManager().simpleStartActivity(mActivity, goog);
    });
    Utils.getInstance().checkAutoTime();
    /**监听下滑手势*/
    rlItem.setOnTouchListener((v, event) -> {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          downY = event.getY();
          break;
        case MotionEvent.ACTION_UP:
          if (event.getY() < downY) {
            destroyMessengerTimer();
            if (rlItem != null) {
              try {
                setHideAnimation(rlItem);
                rlItem.setVisibility(View.GONE);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
          break;
      }
      return true;
    });
    /*翻译信息*/
    TranslateUtils.Companion.getTranslate(this,
        new TranslateHttpListener() {
          @Override
          public void success(Object obj) {
            AwsBean awsBean = (AwsBean) obj;
            String awsAccessKeyId = awsBean.getAccessKeyId();
            String awsSecretKey = awsBean.getAccessKeySecret();
            String awsSessionToken = awsBean.getSecurityToken();
            LogUtil.d(TAG, "getTranslate FeedSuccess AccessKeyId:"
                + awsAccessKeyId);


            HashMap<String,String> hashMap = Iapplication.getInstance().awsTranslateMap;
            hashMap.put("AccessKeyId",awsAccessKeyId);
            hashMap.put("SecretAccessKey",awsSecretKey);
            hashMap.put("SessionToken",awsSessionToken);

          }

          @Override
          public void error(int status, String message) {
          }
        });
    /*直播引导*/
    if (SPUserUtils.getInstance().getUserType()
        == 3
        && SPUserUtils.getInstance().getGender()
        == 2) {
      startSeeTimer();
    }
    /*首次是否已显示封面设置*/
    if (TextUtils.isEmpty(SPUserUtils.getInstance().getNickName())
        || SPUserUtils.getInstance().getGender() == 0
        || SPUserUtils.getInstance().getAge()  == 0) {
      Intent addCover = new Intent(HaloMainActivity.this, FirstAddCoverActivity.class);
      addCover.putExtra("from",1);
      AppManager.getAppManager().simpleStartActivity(HaloMainActivity.this,addCover);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    LogUtil.d(TAG, "onNewIntent");
    // Only chat_type 1 with the reshow flag set does any work; chat_type 2 and a missing flag do
    // nothing beyond logging.
    boolean showUnreadNum = intent.getBooleanExtra("reshow_unread_num", false);
    int chatType = intent.getIntExtra("chat_type", 0);
    int offlineNum = intent.getIntExtra("unread_offline_msg_num", 0);
    int queryid = intent.getIntExtra("fid", -1);
    LogUtil.d(TAG, "onCreate::reshow_unread_num is: "
        + showUnreadNum
        + " and offline num is: "
        + offlineNum
        + " and chat_type is: "
        + chatType
        + " and queryid is : "
        + queryid);

    if (showUnreadNum && chatType != 2) {
      if (chatType == 1) {
        int unreadNum = ChatActivity.mRecevierMsgNum;
        LogUtil.d(TAG, "show unread num is: " + unreadNum);
        // Example: 2 messages counted by ChatActivity plus 3 offline gives 5, written as the
        // unread count for fid, and the static counter is reset; the notification for fid is
        // cleared even when the sum is 0.
        unreadNum += offlineNum;
        if (unreadNum > 0) {
          TempChatListHelper.getSingleton().SetUnreadToCount(queryid, unreadNum);
          ChatActivity.mRecevierMsgNum = 0;
        }
        NotifyUtils.getInstance().clearNotification(queryid);
      }
    }
  }

  @Override
  public void networkChange(boolean isConnect) {
    // Any network change closes match state and live loading whichever way it goes; only the bar
    // differs between SUCCESS and FAIL.
    if (matchFragment != null) {
      matchFragment.closeMatchState();
    }

    if (liveMainFragment != null) {
      liveMainFragment.closeLoad();
    }

    changeNetStatus(isConnect ? SUCCESS : FAIL);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        long mCurrentTime = System.currentTimeMillis();
        // Example: a first press at 10000 ms stores the time and shows a toast, and a second at
        // 11500 ms (1500 < 2000) sends the user to the home screen instead of finishing this
        // activity.
        if ((mCurrentTime - mLastBackTime) < 2000) {
          Intent mHome = new Intent(Intent.ACTION_MAIN);
          /*应用可运行状态下均在后台进行*/
          mHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          mHome.addCategory(Intent.CATEGORY_HOME);
          AppManager.getAppManager().simpleStartActivityNotSetFlag(this, mHome);
          AppManager.isStartActivity = false;
          return true;
        }
        mLastBackTime = mCurrentTime;
        toastShow(getResources().getString(R.string.two_exit));
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void injectIn(AppComponent mAppComponent) {

  }

  /**
   * Unregisters every listener set in onCreate, stops both timers and closes the dialogs; nulling
   * softConnectRunnable makes any ConnectRunnable that still runs log and stop.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    NotifyUtils.getInstance().destroyNotify();
    MsgService.closeListener("HaloMainActivity");
    NetworkChangeReceiver.removeListener();
    GoogleMessageService.removeGtokenLisenter();
    destroyMessengerTimer();
    destroySeeTimer();
    if (updateDialog != null) {
      updateDialog.dismissDialog();
      updateDialog = null;
    }
    if (softConnectRunnable != null && softConnectRunnable.get() != null) {
      Iapplication.getInstance().getDelyHander().removeCallbacks(softConnectRunnable.get());
      softConnectRunnable = null;
    }
    if (mGeneralDialog != null) {
      mGeneralDialog.dismiss();
      mGeneralDialog = null;
    }
    // Fragment fields are dropped here, and the UI-thread callbacks check mFragmentList for null
    // before touching tabs.
    if (mFragmentList!=null){
      mFragmentList.clear();
    }
    mFragmentList=null;
    mChatFragment=null;
    matchHistoryFragment=null;
    liveMainFragment=null;
    matchFragment=null;
    meFragment=null;
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  protected void onResume() {
    super.onResume();
    // The balance request's acknowledgement rewrites the coin text later; until then the stored
    // coin value is shown.
    TcpRequestHelper.getInstance().getBalance();
    ponyCoinText.setText(SPUserUtils.getInstance().getCoin());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 399 comes from onRequestPermissionsResult opening the unknown-sources settings;
    // any result other than RESULT_OK shows a toast and, one second later, closes every activity
    // and kills the process.
    if (requestCode == 399) {
      if (resultCode == RESULT_OK) {
        return;
      }
      LogUtil.d(TAG, "cancel install");
      ToastShowLongTime(getResources().getString(R.string.install_cancel));
      new Handler(getMainLooper()).postDelayed(() -> {
        AppManager.getAppManager().finishAllActivity();
        Process.killProcess(Process.myPid());
      }, 1000);
    }
  }

  @Override
  public void ResNoData(String mCommend, boolean mTips, Object extra) {
    runOnUiThread(() -> {
          // extra is dereferenced without a null check, so the message service must always pass
          // it; events for other screens are ignored.
          if (extra.toString().contains("HaloMainActivity")) {
          switch (mCommend) {
          case "56789012":
            // Triggers auto-login again and only logs the result.
            boolean result = TcpRequestHelper.getInstance().autoLogin("HaloMainActivity_CRC_SET_SESSION_INFO");
            LogUtil.d(TAG, "do request auto login by reset DC and result is: " + result);
                break;
          case "66678a0f":
            LogUtil.d(TAG,"===CRC_SYNC_TIME_ACK===");
            // The sync arrived, so the 9-second connection check is cancelled; the auto-login flag
            // is cleared before autoLogin is called, and if that request cannot be sent the code
            // falls back to requestDC.
            CheckServerConnectState.cancelRunable();
            LogUtil.d(TAG, "CRC_SYNC_TIME_ACK::sync time success");
            TcpRequestHelper.getInstance().setAutoLogin(false);
            boolean autologinResult = TcpRequestHelper.getInstance().autoLogin("HaloMainActivity_CRC_SYNC_TIME_ACK");
            if (!autologinResult){
              LogUtil.d(TAG, "CRC_SYNC_TIME_ACK::do request auto login error after request sync time");
              TcpRequestHelper.getInstance().requestDC("HaloMainActivity_CRC_SYNC_TIME_ACK");
            }
            break;
          case "success":
            // Connected, so the pending reconnect retry is dropped and the attempt count restarts.
            Iapplication.getInstance().getDelyHander().removeCallbacks(softConnectRunnable.get());
            connect_timeout_time = 0;
            try {
              LogUtil.d(TAG, "CONNECT_TCP_SUCCESS");
              // The bar is changed only while the tab list exists, which is not the case after
              // onDestroy.
              if (mFragmentList != null) {
                changeNetStatus(SUCCESS);
              }
              // Resends the sync when the first one could not be sent and restarts the 9-second
              // check; otherwise the flag is cleared so the next successful connect sends a fresh
              // sync.
              if (!mSyncTimeResult){
              /**
               * 避免发送的同步时间请求消息无法发送　再次发送一遍相应的消息
               */
              TcpRequestHelper.getInstance().syncTime();
              Iapplication.getInstance().getDelyHander().removeCallbacks(CheckServerConnectState.getInstance());
              Iapplication.getInstance().getDelyHander().postDelayed(CheckServerConnectState.getInstance(),REQUEST_TIME_OUT);
              }else {
                mSyncTimeResult=false;
              }
            }catch (Exception e){
              e.printStackTrace();
            }
            break;
          case "reconnect_server":
            // Ignored while the activity is finishing; otherwise the bar shows the connecting
            // spinner.
            if (isFinishing()) {
              return;
            }
            if (mFragmentList != null) {
              changeNetStatus(CONNECTING);
            }
            refreshConnectState(CONNECTING, "HaloMainActivity_ResNoData_1");
            break;
          default:
            break;
        }
      }
    });
  }

  @Override
  public void ResWithData(String mCommend, Object mData, Object extra) {
    runOnUiThread(() -> {
      if (extra.toString().contains("HaloMainActivity")) {
        switch (mCommend) {
          case "a7778d22":
            LogUtil.d(TAG, "CRC_GET_FIRST_CHARGE_INFO_ACK");
            break;
          case "98888c2b":
            // Login acknowledged: unless need-auto-login is stored, the initial data is fetched,
            // plus the own price for type 3, gender 2 users, the cover only when an OSS client
            // exists, and first-charge info only when from is not 0 and the user has not recharged
            // yet.
            refreshConnectState(SUCCESS, "HaloMainActivity_ResNoData_2");
            if (!SPCommonUtils.getInstance().getNeedAutoLogin(false)) {
              TcpRequestHelper.getInstance().getDialogInfo();
              TcpRequestHelper.getInstance().getChoosePrice();
              TcpRequestHelper.getInstance().getPlusInfo();
              TcpRequestHelper.getInstance().getInviteUrl();
              if (SPUserUtils.getInstance().getUserType()
                  == 3
                  && SPUserUtils.getInstance().getGender()
                  == 2) {
                SPCommonUtils.getInstance().setPriceFrom(true);
                TcpRequestHelper.getInstance().getModelPrice(SPUserUtils.getInstance().getUid());
              }
              /*cost and gift info*/
              TcpRequestHelper.getInstance().getOnOffProducts(1);
              /*pull cover*/
              if (Iapplication.getInstance().getOssClient() != null) {
                TcpRequestHelper.getInstance().getCover(SPUserUtils.getInstance().getUid());
              }
              if (from != 0) {
                LogUtil.d(TAG, "from:" + from + " firstRecharge:" + SPUserUtils.getInstance().isFirstRecharge());
                if (!SPUserUtils.getInstance().isFirstRecharge()) {
                  TcpRequestHelper.getInstance().getFirstChargeInfo();
                }
              }
            }
            /* 消息后台未读 */
            User.Res_auto_login_ok_v2 mAutoLogin = (User.Res_auto_login_ok_v2) mData;
            updateMsgCount(3, mAutoLogin.getMissedAgora());
            SPCommonUtils.getInstance().putWelcomeInit(false);

            TranslateUtils.Companion.getFaceT(this);
            break;
          case "a5678a03":
            LogUtil.d(TAG, "CRC_RES_DIALOGS:dialog is obtained");
            // The payload's two counts are only logged; the chat tab badge is set one second later
            // to the total read from Utils before the payload was handled.
            int oldUnreadMsgCount = Utils.getInstance().getAllUnReadMsgCount();
            HashMap<String, Integer> unreadMsgMap = (HashMap<String, Integer>) mData;
            int unreadNotifyMsgCount = unreadMsgMap.get("notify_unread");
            int unreadMsgCount = unreadMsgMap.get("msg_unread");
            LogUtil.d(TAG, "init bottom unread msg count msg unread is "
                + unreadMsgCount
                + " notify unread is: "
                + unreadNotifyMsgCount);
            LogUtil.d(TAG, "old_unreadmsg_count: " + oldUnreadMsgCount);
            /*拉取数据*/
            Iapplication.getInstance().getDelyHander().postDelayed(() -> updateMsgCount(3, oldUnreadMsgCount), 1000);
            break;
          case "a8000009":
            TempChatMessageBean messageBean = (TempChatMessageBean) mData;
            // Payload is a message bean shown in the top banner.
            showMessengerDialog(messageBean);
            break;
          case "a8000031":
            Invite.Invite_gen_url_ack urlAck = (Invite.Invite_gen_url_ack) mData;
            String shareUrl = urlAck.getUrl();
            LogUtil.d(TAG, "CRC_INVITE_GEN_URL_ACK shareUrl:" + shareUrl);
            SPUserUtils.getInstance().setShareUrl(shareUrl);
            break;
          case "a7778c9e":
            double myPrice = (double) mData;
            // The price arrives as a double and is stored as its String.valueOf text.
            SPUserUtils.getInstance().setMyPrice(String.valueOf(myPrice));
            break;
          case "a7778c6e":
            Game.get_balance_ack get_balance_ack = (Game.get_balance_ack) mData;
            double coin = get_balance_ack.getDiamond();
            LogUtil.d(TAG, "CRC_GET_BALANCE_ACK diamond:" + coin);
            // The stored coin is updated and the header shows it formatted with two decimals by
            // doubleToString.
            SPUserUtils.getInstance().setCoin(coin);
            if (!TextUtils.isEmpty(String.valueOf(coin))) {
              ponyCoinText.setText(
                  Utils.getInstance().doubleToString(coin, 2));
            } else {
              ponyCoinText.setText("0");
            }
            break;
          case "a7778c3e":
            LogUtil.d(TAG, "checkChargeOrder success start");
            Charge.check_charge_order_ack orderAck = (Charge.check_charge_order_ack) mData;
            // Adds the order's coins to the stored balance, e.g. "12.5" plus 30 stores 42.5; a
            // stored coin that Double.parseDouble cannot read throws inside the runnable.
            double originCoin = Double.parseDouble(SPUserUtils.getInstance().getCoin());
            int addCoin = orderAck.getCoins();
            double coins = originCoin + addCoin;
            SPUserUtils.getInstance().setCoin(coins);

            String msg = SPCommonUtils.getInstance().getTempleGoodSku();
            // A pending product SKU is moved into the order info and then cleared so it is
            // recorded once.
            if (!TextUtils.isEmpty(msg)) {
              SPCommonUtils.getInstance().setOrderInfo("", msg);
              SPCommonUtils.getInstance().setTempleGoodSku("");
            }
            LogUtil.d(TAG, "checkChargeOrder success end");
        }
      }
    });
  }

  @Override
  public void Error(int errCode, String msg, Object extra) {
    // Codes 503, 504 and 505 are dropped on the caller's thread without any UI work.
    if (errCode==503||errCode==504||errCode==505)
      return;
      runOnUiThread(() -> {
        try {
          LogUtil.d(TAG, "request error: " + msg);
          if (errCode == 201) {
            LogUtil.d(TAG, "user no found!");
          } else if (errCode == 500 && LogUtil.getLogLevel() == LogUtil.Level.Level_HIGH.ordinal()) {
            /*force update dialog */
            updateDialog = new ForceUpdateDialog(HaloMainActivity.this, msg, 500);
            updateDialog.showDialog();
            updateDialog.setOnForceUpdateListener(updateListener);
          } else if (errCode == 205) {
            // no toast for this code
          }  else if (errCode == 499) {
            LogUtil.d(TAG, "CONNECT_SERVER_ERROR::" + msg);
            // Same retry rule as ConnectRunnable: counts 0 to 4 reconnect and reschedule the
            // runnable in 6000 ms; at 5 and above the stored server index is reset to 0 and no
            // retry is scheduled, while the counter keeps growing.
            if (connect_timeout_time <= 4) {
              ServiceHandler.getInstance().startNewApiService("HaloMainActivity_reconnect", connect_timeout_time);
              Iapplication.getInstance().getDelyHander().removeCallbacks(softConnectRunnable.get());
              Iapplication.getInstance().getDelyHander().postDelayed(softConnectRunnable.get(), 6000);
            } else {
              LogUtil.d(TAG, "CONNECT_SERVER_ERROR show proxy notify");
              SPCommonUtils.getInstance().putCurrentConnectIPIndex(0);
            }
            connect_timeout_time++;
          }  else {
            ToastShow(msg);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      });
  }

  @Override
  public void jump(boolean isNeedMatch) {
    LogUtil.d(TAG, "jump is start isNeedMatch:" + isNeedMatch);
    // isNeedMatch is only logged; the first tab is always selected.
    switchContent(0);
  }

  @Override
  public void avatarChange() {
    LogUtil.d(TAG, "change is start");
    if (matchFragment != null) {
      matchFragment.updateAvatar();
    }
  }

  @Override
  public void updateRed(int count, int isClear) {
    // The first argument is passed on as the tab index and the second as the badge count.
    updateMsgCount(count, isClear);
  }

  @Override
  public void changeRed(int index, boolean isOpen) {
    // The flag is inverted: isOpen false shows the red point and true hides it.
    if (!isOpen) {
      showRedPoint(index, true);
    } else {
      showRedPoint(index, false);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // When request 10001 is denied or returns no results, the unknown-app-sources settings page
    // for this package opens with request code 399, which onActivityResult handles.
    if (requestCode == 10001) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      } else {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        AppManager.getAppManager().simpleStartActivityForResult(this, intent, 399);
      }
    }
  }

  /**
   * Only logs the state and its source; the visible bar is driven by changeNetStatus.
   */
  public void refreshConnectState(int statu, String source) {
    LogUtil.d(TAG, "refreshConnectState::state is: " + statu + " and tag is: " + source);
  }

  @Override
  protected void initViewWithTheme() {
    try {
      // Rebuilds the tabs when the theme changes: fragments are created only if the list is gone,
      // then the list and tab views are emptied so toggleTabItemIcon can refill them without
      // doubling entries.
      if (mFragmentList == null) {
        mFragmentList = new ArrayList<>();
        this.mChatFragment = new ChatFragment();
        this.matchHistoryFragment = new HistoryFragment();
        this.liveMainFragment = new LiveMainFragment();
        this.matchFragment = new MatchFragment();
        this.meFragment = new MeFragment();
      }
      /*清空数据*/
      mFragmentList.clear();
      /*重布局*/
      Objects.requireNonNull(addTab).removeAllViews();
      /* 刷新布局 */
      toggleTabItemIcon((oldIndex == -1) ? 0 : (oldIndex));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void toggleTabItemIcon(int newNum) {
    // Appends five items, so the list must be empty on entry or every tab index shifts.
    mFragmentList.add(new TabItem(R.mipmap.halo_live_off, R.mipmap.halo_live_on, matchFragment));
    mFragmentList.add(new TabItem(R.mipmap.halo_match_off, R.mipmap.halo_match_on, liveMainFragment));
    mFragmentList.add(new TabItem(R.mipmap.halo_history_off, R.mipmap.halo_history_on, matchHistoryFragment));
    mFragmentList.add(new TabItem(R.mipmap.halo_chat_off, R.mipmap.halo_chat_on, mChatFragment));
    mFragmentList.add(new TabItem(R.mipmap.halo_me_off, R.mipmap.halo_me_on, meFragment));
    // Each tab gets its own transaction; fragments already in the FragmentManager are not added
    // again, and new ones are added hidden so only switchContent shows one.
    for (int i = 0; i < mFragmentList.size(); i++) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if (!mFragmentList.get(i).getFragment().isAdded()) {
        transaction.add(R.id.main_tab_frame,mFragmentList.get(i).getFragment());
        transaction.hide(mFragmentList.get(i).getFragment());
      }
      transaction.commitAllowingStateLoss();
      TabItem item = mFragmentList.get(i);
      View view = item.getTabView(HaloMainActivity.this);
      // The view's tag holds its index, which the click listener passes to switchContent.
      view.setTag(i);
      addTab.addView(view);
      view.setOnClickListener(v -> switchContent((int) v.getTag()));
      item.setChecked(false);
    }
    /*从新创建是先选择一个*/
    switchContent(newNum);
  }

  @Override
  public void tokenComplete() {
    LogUtil.d(TAG, "tokenComplete::google token is ok");
    // Sends the push token to the server once the messaging service reports it ready.
    TcpRequestHelper.getInstance().pushToken();
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    // Each null field takes the first attached fragment of its type; fields already set are left
    // alone.
    if (mChatFragment == null && fragment instanceof ChatFragment) {
      mChatFragment = (ChatFragment) fragment;
    } else if (liveMainFragment == null && fragment instanceof LiveMainFragment) {
      liveMainFragment = (LiveMainFragment) fragment;
    } else if (matchHistoryFragment == null && fragment instanceof HistoryFragment) {
      matchHistoryFragment = (HistoryFragment) fragment;
    } else if (matchFragment == null && fragment instanceof MatchFragment) {
      matchFragment = (MatchFragment) fragment;
    } else if (meFragment == null && fragment instanceof MeFragment) {
      meFragment = (MeFragment) fragment;
    }
  }

  /*
   * 动画的隐藏
   * */
  private void setHideAnimation(View view) {
    // The view is set GONE before the slide-out animation starts; the animation still plays on it,
    // and callers set GONE again afterwards.
    view.setVisibility(View.GONE);
    mHideAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.message_out);
    view.startAnimation(mHideAnimation);
  }

  /*
   * 动画的显示
   * */
  private void setShowAnimation(View view) {
    view.setVisibility(View.VISIBLE);
    mShowAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.message_in);
    view.startAnimation(mShowAnimation);
  }

  /*
   * 显示翻译好的信息 顶部
   * */
  private void showMessengerDialog(TempChatMessageBean messageBean) {
    // Restarting the timer gives every new message a full 4-second display; a banner already shown
    // replays its hide animation before the show animation.
    startMessengerTimer();
    if (rlItem.isShown()) {
      setHideAnimation(rlItem);
      rlItem.setVisibility(View.GONE);
    }
    setShowAnimation(rlItem);
    rlItem.setVisibility(View.VISIBLE);
    String url = messageBean.getAvatar();
    String nikename = messageBean.getNickName();
    String message = messageBean.getContent();
    // Statuses 1, 3 and 8 replace the content with a localized picture, video or gift label; any
    // other status shows the content text itself.
    switch (messageBean.getStatus()) {
      case 1:
        message = getResources().getString(R.string.picture);
        break;
      case 3:
        message = getResources().getString(R.string.get_video);
        break;
      case 8:
        message = getResources().getString(R.string.get_gift);
        break;
      default:
        break;
    }
    msgTextView.setText(message);
    userNikeName.setText(nikename);
    // The avatar is circle-cropped, cached on disk, and replaced by the default head image when
    // loading fails.
    Glide.with(this)
    .load(url)
    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
    .thumbnail(0.5f)
    .error(R.mipmap.me_user_head_default_female)
    .diskCacheStrategy(DiskCacheStrategy.ALL)
    .into(headImage);
  }

  /*
   * 创建Timer
   * */
  private void initMessengerTime() {
    LogUtil.d(TAG, "initMessengerTime");
    messengerTask = new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(
        () -> {
          LogUtil.d(TAG,"messenger match time out time:" + messengerTime);
          if (0==messengerTime) {
            destroyMessengerTimer();
            setHideAnimation(rlItem);
            rlItem.setVisibility(View.GONE);
          } else {
            messengerTime--;
          }
        });
      }
    };
    messengerTimer = new Timer();
  }

  /*
   * 销毁Timer
   * */
  private void destroyMessengerTimer() {
    LogUtil.d(TAG, "destroyMessengerTimer");
    // Resetting the countdown here means every start, and every swipe-up dismissal, begins again
    // from 4.
    messengerTime = 4;
    if (messengerTimer != null) {
      messengerTimer.cancel();
      messengerTimer = null;
    }
    if (messengerTask != null) {
      messengerTask.cancel();
      messengerTask = null;
    }
  }

  /*
   * 开启Timer
   * */
  private void startMessengerTimer() {
    LogUtil.d(TAG, "startMessengerTimer");
    // Cancels any previous timer first, since a cancelled Timer cannot be reused and a new one is
    // made in initMessengerTime.
    destroyMessengerTimer();
    initMessengerTime();
    // First run is immediate, then one run per second.
    messengerTimer.schedule(messengerTask, 0L, 1000L);
  }

  private void showInviteTips() {
    LogUtil.d(TAG, "showInviteTips is start");
    InviteFriendTipsDialog inviteFriendTipsDialog = new InviteFriendTipsDialog(HaloMainActivity.this, false);
    inviteFriendTipsDialog.show();
    inviteFriendTipsDialog.setOnGeneralDialogListener(new InviteFriendTipsDialog.OnGeneralDialogListener() {
      @Override
      public void onEnsure() {
        // Both buttons only close the dialog.
        inviteFriendTipsDialog.dismiss();
      }

      @Override
      public void onCancel() {
        inviteFriendTipsDialog.dismiss();
      }
    });
  }

  private void startLiveTips() {
    LogUtil.d(TAG, "startLiveTips is start");
    // No dialog is shown once the activity is finishing, since the timer can fire late.
    if (!isFinishing()) {
      StartLiveDialog startLiveDialog = new StartLiveDialog(HaloMainActivity.this, false);
      startLiveDialog.show();
      startLiveDialog.setOnGeneralDialogListener(new StartLiveDialog.OnGeneralDialogListener() {
        @Override
        public void onEnsure() {
          // Confirming moves to the first tab; both buttons restart the 60-second countdown, so
          // the prompt keeps coming back.
          switchContent(0);
          startSeeTimer();
          startLiveDialog.dismiss();
        }

        @Override
        public void onCancel() {
          startSeeTimer();
          startLiveDialog.dismiss();
        }
      });
    }
  }

  private void showTip() {
    LogUtil.d(TAG, "showTip is start:" + SPCommonUtils.getInstance().hasDiamond());
    String coin = SPUserUtils.getInstance().getCoin();
    // Nothing is shown when the stored coin text is exactly "0"; otherwise the coin value is put
    // into both the title and the content.
    if (coin.equals("0")) {
      return;
    }
    ModelTipsDialog modelTipsDialog = new ModelTipsDialog(HaloMainActivity.this, false);
    modelTipsDialog.show();
    modelTipsDialog.setTitle(String.format(getResources().getString(R.string.register_add_diamond), coin));
    modelTipsDialog.setContent(String.format(getResources()
        .getString(R.string.register_congratulations), coin), coin);
    modelTipsDialog.setOnGeneralDialogListener(new ModelTipsDialog.OnGeneralDialogListener() {
      @Override
      public void onEnsure() {
        modelTipsDialog.dismiss();
      }

      @Override
      public void onCancel() {
        modelTipsDialog.dismiss();
      }
    });
  }

  private void initSeeTimer() {
    LogUtil.d(TAG, "initSeeTimer");
    seeTimerTask = new TimerTask() {
      @Override
      public void run() {
        // Counts on the timer thread and moves to the UI thread only to show the dialog; from 60
        // the count reaches 0 at 60 s and the prompt appears on the tick at 61 s.
        if (seeTime==0) {
          seeTime = 60;
          destroySeeTimer();
          runOnUiThread(() -> startLiveTips());
        } else {
          seeTime--;
        }
      }
    };
    seeTimer = new Timer();
  }

  /*
   * 销毁Timer
   * */
  private void destroySeeTimer() {
    LogUtil.d(TAG, "destroySeeTimer");
    // Resetting to 60 means a restart always waits the full minute.
    seeTime = 60;
    if (seeTimer != null) {
      seeTimer.cancel();
      seeTimer = null;
    }
    if (seeTimerTask != null) {
      seeTimerTask.cancel();
      seeTimerTask = null;
    }
  }

  /*
   * 开启Timer
   * */
  private void startSeeTimer() {
    LogUtil.d(TAG, "startSeeTimer");
    // Cancels any running timer before making a new one, since a cancelled Timer cannot be
    // scheduled again.
    destroySeeTimer();
    initSeeTimer();
    seeTimer.schedule(seeTimerTask, 0L, 1000L);
  }

  /**
   * 联网状态
   */
  private void changeNetStatus(int state) {
    // CONNECTING shows the bar with the spinner, FAIL shows the bar with the error text, and
    // SUCCESS hides all three views.
    switch (state) {
      case CONNECTING:
        net_rl.setVisibility(View.VISIBLE);
        re_img.setVisibility(View.VISIBLE);
        neterror_Re.setVisibility(View.GONE);
        break;
      case SUCCESS:
        net_rl.setVisibility(View.GONE);
        re_img.setVisibility(View.GONE);
        neterror_Re.setVisibility(View.GONE);
        break;
      case FAIL:
        net_rl.setVisibility(View.VISIBLE);
        re_img.setVisibility(View.GONE);
        neterror_Re.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Retry step posted on the application's delay handler: it reconnects and reschedules itself
   * every 6000 ms while connect_timeout_time is 0 to 4, and after that resets the stored server
   * index to 0 and stops.
   */
  class ConnectRunnable implements Runnable {
    @Override
    public void run() {
      if (softConnectRunnable == null) {
        LogUtil.d(TAG, "ConnectRunnable::no net work");
      } else {
        if (connect_timeout_time <= 4) {
          LogUtil.d(TAG, "ConnectRunnable::connect time out");
          ServiceHandler.getInstance().startNewApiService("HaloMainActivity_reconnect", connect_timeout_time);
          Iapplication.getInstance().getDelyHander().removeCallbacks(softConnectRunnable.get());
          Iapplication.getInstance().getDelyHander().postDelayed(softConnectRunnable.get(), 6000);
        } else {
          LogUtil.d(TAG, "ConnectRunnable::show proxy notify");
          SPCommonUtils.getInstance().putCurrentConnectIPIndex(0);
        }
        connect_timeout_time++;
      }
    }
  }
}
