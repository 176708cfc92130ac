/*
 * Runs the stranger-matching screen: it asks the server through TcpRequestHelper for a random
 * peer, shows the matched peer's card with a 15-second accept countdown, and opens a video call
 * once both sides have joined the room. Server replies arrive through the MsgService listener
 * callbacks, which post to the UI thread and switch among five page states via
 * changeMatchStatePage. A match id stored in SPCommonUtils decides which replies count: a
 * matched-peer message is shown only when its id equals the stored one, and skip and timeout
 * replies compare it before searching again. Three java.util.Timer loops (accept countdown,
 * peer-left tip, background cycle) and a 100 ms handler loop for the video seek bar run alongside,
 * and destroy_2 stops them when the screen finishes.
 */
package com.code.popchat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import batprotobuf.Game;
import batprotobuf.StrangerFinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3CommonHelper;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.TimeUtils;
import com.code.popchat.CallSuccessListener;
import com.code.popchat.R;
import com.code.popchat.activity.setting.UploadCoverSuccessActivity;
import com.code.popchat.activity.video.MatchVideoActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.billing.ui.GoogleBillingDialogActivity;
import com.code.popchat.service.MsgService;
import com.code.popchat.service.RtcEngineManager;
import com.code.popchat.utils.CountryUtils;
import com.code.popchat.utils.MatchUtils;
import com.code.popchat.utils.SoundUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.UiChangeControlUtils;
import com.code.popchat.utils.UserNameUtils;
import com.code.popchat.view.CustomVideoView;
import com.code.popchat.view.RoundProgressBar;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered with MsgService under TAG, so server replies for this screen land in ResNoData,
 * ResWithData or Error; each of those posts its work to the UI thread because the work touches
 * views and timers.
 */
public class MatchActivity extends MvpActivity implements View.OnClickListener, MsgService.ResDataListener {

    //匹配状态静默阶段
    private static final int WAIT = 0;
    //匹配成功，等待确认
    private static final int CONNECT = 1;
    //连接匹配上点击同意过程
    private static final int LOADING = 2;
    //连接匹配上点击超时
    private static final int TIMEOUT = 3;

    /**
     * Incoming-card page, used when the screen opens with a match already made (the isMatchSuccess
     * extra); it shows the answer/refuse layout instead of the confirm layout.
     */
    private static final int AUTOCONNECT = 4;



    /**
     * Also the key under which the MsgService listener is registered in initListener and closed in
     * destroy_2, so both must use this same value.
     */
    public final static String TAG = "MatchActivity";
    private ImageView iv_loading_exit;
    private LottieAnimationView load_lav;
    private LinearLayout genderLL, matchTimeOut, confirmLL;
    private ImageView iv_back;
    private TextView leaveInfo,tvOtherExitTips,tvKnown;
    private TextView pass_iv;
    private ImageView mImageViewCover;
    private RoundProgressBar time_pb;
    private TextView mTextViewHostName,mTextViewHostAge,tvAge,modelPriceTv,price_tv,pony_coin_text_2;
    private ImageView mImageViewHostGenderIcon,ivGender;
    private TextView ponyCoinText;
    private LinearLayout llHost,gender_ll_r;
    private RelativeLayout rl_popup_window,loadRl,matchingRl,waitConnectRl;
    /**
     * Set only when the confirm button dials a room type 5 or 6 peer; the back key combines it
     * with roomType 5 to choose rejecting the dial over cancelling the match, and beginMatch
     * clears it.
     */
    private boolean isCalling;
    private CustomVideoView video_view,bg_cv;
    private RelativeLayout llJz;

    private RelativeLayout llVideo;
    private ImageView ivHead,ivRefuse;
    private TextView tvName,tvAddress;
    private LottieAnimationView ivAnswer;
    private SeekBar seekBar;

    /**
     * Room of the current match; for room type 5 it is not taken from the matched-peer message but
     * filled later by the dial ack, and destroy_2 empties it.
     */
    private String roomId = "";
    /**
     * Peer id of the current match, -1 before any; beginMatch(true, ...) sends it along with
     * roomId to identify the peer being passed.
     */
    private int uid = -1;
    /**
     * Peer avatar and name, copied in matchSuccess and passed as extras to whichever call screen
     * opens.
     */
    private String avatar = "";
    private String name = "";
    private String token = "";
    private String videoUrl = "";
    private int userType = -1;
    private boolean isWebRtcModerator = false;
    /**
     * Both join flags must be true before joinToRoom runs; each join reply sets its own flag and
     * checks the other, so the second to arrive opens the call whichever order they come in.
     */
    private boolean remoteIsJoin = false;
    private boolean selfIsJoin = false;
    //倒计时时间
    private int pgTime = 15;
    /**
     * Accept countdown: pgTime starts at 15 and this timer ticks once per second after a
     * one-second delay, with time_pb mirroring pgTime.
     */
    private Timer pgTimer;
    private TimerTask pgTimerTask;
    /**
     * Peer's per-minute price; compared against the stored coin balance before answering and
     * handed to RtcEngineManager as an int, so a fractional part is dropped.
     */
    private double modelPrice = 0;
    private UserFriendsInfoBean userFriendsInfoBean;
    /**
     * Read by matchRunnable when it fires, not when it is posted: the pass button sets it true so
     * the delayed request names the current peer, while the delayed start in onCreate sets it
     * false for a fresh random match.
     */
    private boolean isOr = false;
    /**
     * Two seconds between a pass (or a delayed start) and the next match request.
     */
    private final int DELAY_TIMR = 2 * 1000;
    /**
     * True from a pass click until the next matched-peer message; while set, skip replies, busy
     * dial acks and error 807 neither show the peer-left tip nor start another search, since the
     * pass already queued one.
     */
    private boolean isClickPass;
    /**
     * Room kind from the matched peer: 4 opens MatchVideoActivity, 5 and 6 dial the peer from the
     * confirm button, anything else joins roomId directly.
     */
    private int roomType;
    /**
     * Reused buffer holding the current peer's name; startAutoExitTimer formats it into the
     * peer-left tip, so it still holds the last peer's name after the page returns to waiting.
     */
    private StringBuffer hostName;
    private ImageView ivAddress;

    /**
     * Copied from the launch intent; when true the end of the countdown closes the screen instead
     * of searching again, and matchSuccess shows the incoming-card page.
     */
    private boolean isMatchSuccess;
    private String countryCode;
    private long birth;
    private int gender;
    private boolean goodId;

    /**
     * Views must be bound (initView, initViews) before initListener sets a listener on tvKnown and
     * before any path changes pages. The intent then picks the start: show the stored match at
     * once, or after a random 1 to 5 s wait either request a match immediately or post
     * matchRunnable two seconds later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏系统状态栏
        Window window = getWindow();
        // The full-screen flag hides the status bar; immersive below also makes it transparent and
        // lays content out behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_match);


        LogUtil.d(TAG, "---userId---" + SPUserUtils.getInstance().getUid());
        hostName = new StringBuffer();
        initView();
        initViews();
        immersive();
        initListener();
        initData();
        Intent intent = getIntent();
        boolean isNeedMatch = intent.getBooleanExtra("isNeedMatch", false);
        boolean isNeedMatchDelay = intent.getBooleanExtra("isNeedMatchDelay", false);
        isMatchSuccess = intent.getBooleanExtra("isMatchSuccess",false);
        LogUtil.d(TAG, "onCreate isNeedMatch:" + isNeedMatch + " isNeedMatchDelay:" + isNeedMatchDelay+" isMatchSuccess:"+isMatchSuccess);
        // An already-made match skips searching; matchSuccess(..., true) still shows nothing
        // unless its match id equals the stored one.
        if (isMatchSuccess) {
            matchSuccess(MatchUtils.Companion.getInstance().getMatchSuccessInfo(),true);
        } else {
          if (isNeedMatch) {
            SoundUtils.getInstance().startSound(R.raw.match);
            // Example: random() returns 3000, so the match request goes out after 3 s, or at 5 s
            // when isNeedMatchDelay adds DELAY_TIMR.
            Iapplication.getInstance()
                    .getDelyHander()
                    .postDelayed(() -> {
                        clickMatchWindow();
                        if (isNeedMatchDelay) {
                            // Sets the field, not a parameter: matchRunnable reads it when it
                            // fires, so the delayed request becomes a fresh random match.
                            isOr = false;
                            Iapplication.getInstance()
                                    .getDelyHander()
                                    .postDelayed(matchRunnable, DELAY_TIMR);
                        } else {
                            beginMatch(false, "");
                        }
                    }, random());
        }
        }
        String.valueOf(SPUserUtils.getInstance().getNickName());
        String myAvatar = SPUserUtils.getInstance().getAvatar();
        if (TextUtils.isEmpty(myAvatar)) {
            myAvatar = String.valueOf(5);
        }

        if (!TextUtils.isEmpty(myAvatar)) {

            myAvatar = myAvatar.replaceAll("\"", "");
            LogUtil.d(TAG, "the head is: " + myAvatar);
        }
        myAvatar.contains("bat-cover");
        // Loads the answer button's animation and starts the background cycle that runs while
        // waiting.
        animationClick();
        setRandomBg();
        startChangeBg();
    }

    /**
     * Posted on the application's delay handler; destroy_2 removes it so a pending request does
     * not fire after the screen finishes.
     */
    private Runnable matchRunnable = () -> beginMatch(isOr, "");

    /**
     * The cast binds before the multiply, giving a whole second from 1000 to 5000 ms; e.g.
     * Math.random() = 0.73 gives 0.73*5+1 = 4.65, cast to 4, then 4000.
     */
    private int random() {
        return (int)(Math.random()*5 +1 )*1000;
    }

    private void animationClick() {
        ivAnswer.setAnimation("video_answer.zip");

    }

    /**
     * Makes this activity the receiver of server replies until destroy_2 closes the listener under
     * the same TAG. The known button dismisses the timed-out page by returning to waiting; it
     * sends no new match request.
     */
    private void initListener() {
        MsgService.setDataListener(this, TAG);
        tvKnown.setOnClickListener(v -> {
            changeMatchStatePage(WAIT);
        });
    }


    /**
     * Binds the header coin label, exit button and popup container; the remaining views are bound
     * in initViews.
     */
    private void initView() {
        ponyCoinText = findViewById(R.id.pony_coin_text);
        findViewById(R.id.iv_exit).setOnClickListener(this);
        rl_popup_window = findViewById(R.id.rl_popup_window);
    }

    private String downLoadAvatar(String mPath) {
        String avatarUrl = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), mPath, "bat-cover");
        return avatarUrl;
    }


    /**
     * Last background index picked, 0 meaning none; stopChangeBg resets it so the next pick has no
     * restriction.
     */
    private int lastIndex = 0;

    /**
     * Picks 1 to 20 and recurses while the pick equals lastIndex, so two successive picks differ;
     * with lastIndex 0 the first pick is always kept because nextInt(20)+1 is never 0.
     */
    private void setRandomBg() {
        int index = new Random().nextInt(20) + 1;
        if (lastIndex == index) {
            setRandomBg();
        } else {
            lastIndex = index;
        }
    }

    /**
     * Maps background indices 1 to 10 to the drawables image1 to image10.
     */
    private Drawable getDrawableByIndex(int index){
        int resId = 0;
        switch (index){
            case 1:
                resId = R.drawable.image1;
                break;
            case 2:
                resId = R.drawable.image2;
                break;
            case 3:
                resId = R.drawable.image3;
                break;
            case 4:
                resId = R.drawable.image4;
                break;
            case 5:
                resId = R.drawable.image5;
                break;
            case 6:
                resId = R.drawable.image6;
                break;
            case 7:
                resId = R.drawable.image7;
                break;
            case 8:
                resId = R.drawable.image8;
                break;
            case 9:
                resId = R.drawable.image9;
                break;
            case 10:
                resId = R.drawable.image10;
                break;
        }
        return getResources().getDrawable(resId,null);
    }


    /**
     * Every accept path first stops the countdown so it cannot start a new search or close the
     * screen while the join is under way.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.confirm_ll:
                destroyPgTimer();
                // Type 4 opens MatchVideoActivity at once with no server join; types 5 and 6 dial
                // the peer, and the dial ack later supplies roomId and token and sends the join.
                if (roomType == 4){
                    joinToVestRoom();
                }else if (roomType == 5){
                    isCalling = true;
                    changeMatchStatePage(LOADING);
                    LogUtil.d(TAG, "--call--");
                    TcpRequestHelper.getInstance().SfDialAgora(uid, 0,5);
                }else if (roomType == 6){
                    isCalling = true;
                    changeMatchStatePage(LOADING);
                    LogUtil.d(TAG, "--call--");
                    TcpRequestHelper.getInstance().SfDialAgora(uid, 0,6);

                }else {
                    changeMatchStatePage(LOADING);
                    TcpRequestHelper.getInstance().joinRoom(roomId);

                }
                break;

            // Checks balance first: if the peer's price is above the stored coin balance (e.g.
            // price 60, coin "45"), the billing dialog opens and the countdown keeps running.
            // Unlike confirm, room types 5 and 6 join roomId directly here.
            case R.id.ivAnswer:
                SoundUtils.getInstance().stopSound();
                if (modelPrice > Double.parseDouble(SPUserUtils.getInstance().getCoin())) {
                    AppManager.getAppManager().simpleStartActivity(this, new Intent(this, GoogleBillingDialogActivity.class));
                    overridePendingTransition(R.anim.bottom_dialog_in, 0);
                } else {
                    destroyPgTimer();
                    if (roomType == 4){
                        joinToVestRoom();
                    }else {
                        changeMatchStatePage(LOADING);
                        TcpRequestHelper.getInstance().joinRoom(roomId);

                    }

                }
                break;
            // Refuse and back stop the ringtone and then fall through to the exit case, so all
            // three clear the saved match info, cancel the match and close the screen.
            case R.id.ivRefuse:
            case R.id.iv_back:
                SoundUtils.getInstance().stopSound();
            case R.id.iv_exit:
                SPCommonUtils.getInstance().setMatchInfo("");
                TcpRequestHelper.getInstance().cancelMatch(roomId);
                AppManager.getAppManager().finishActivity(this);
                break;
            // Only leaves the room on the server; the screen stays open and a later reply decides
            // what follows. Skipped while no room is known.
            case R.id.iv_loading_exit:
                if (!TextUtils.isEmpty(roomId)) {
                    TcpRequestHelper.getInstance().quitRoom(roomId);
                }
                break;

            // Restarts the search sound, sets isClickPass so pending skip and busy replies are
            // ignored, and after two seconds matchRunnable requests a new match naming this uid
            // and room.
            case R.id.pass_iv:
                SoundUtils.getInstance().stopSound();
                SoundUtils.getInstance().startSound(R.raw.match);
                isClickPass = true;
                destroyPgTimer();
                changeMatchStatePage(WAIT);
                isOr = true;
                Iapplication.getInstance().getDelyHander().postDelayed(matchRunnable, DELAY_TIMR);
                break;

            default:
                break;
        }
    }

    /**
     * Clears both join flags and isCalling so state left from the previous peer cannot open a
     * call. With isOr true the current uid and roomId are sent; otherwise -1 and an empty room ask
     * for any peer. matchType passes through unchanged, e.g. "timeOut" after a room timeout.
     */
    private void beginMatch(boolean isOr, String matchType) {
        LogUtil.d(TAG, "beginMatch isOr:" + isOr);
        remoteIsJoin = false;
        selfIsJoin = false;
        isCalling = false;
        if (isOr) { //点击放弃
            TcpRequestHelper.getInstance().beginMatch(uid, roomId, matchType);
        } else { //本地随机匹配
            TcpRequestHelper.getInstance().beginMatch(-1, "", matchType);
        }

    }

    private void clickMatchWindow() {

    }

    /**
     * Only one flag is handled, cancelling the match and closing the screen; other flags are
     * ignored.
     */
    @Override
    public void ResNoData(String flag, boolean isOn, Object msg) {
        runOnUiThread(() -> {
            switch (flag) {
                case "a7778c94":
                    TcpRequestHelper.getInstance().cancelMatch(roomId);
                    AppManager.getAppManager().finishActivity(this);


                    break;
            }
        });

    }


    /**
     * Fills both the confirm card and the incoming-card layout from the same peer, so either is
     * ready whichever page changeMatchStatePage shows.
     */
    private void updateHostInfo(StrangerFinder.matched_peer matched_peer) {
        LogUtil.d(TAG, "---StrangerFinder.matched_peer---" + matched_peer);
        CountryUtils.Companion.getCountryName(this, matched_peer.getCountry());


        // User type 3 shows the price row with the peer's price; others hide it.
        if (matched_peer.getUserType() == 3) {
            llHost.setVisibility(View.VISIBLE);
            price_tv.setText(String.format(getResources().getString(R.string.price_coin_min), String.valueOf(matched_peer.getPrice())));
        } else {
            llHost.setVisibility(View.GONE);
        }

        // Cleared before appending so the buffer never holds two names.
        hostName.setLength(0);
        hostName.append(matched_peer.getName());
        mTextViewHostName.setText(matched_peer.getName());
        mTextViewHostAge.setText("," + TimeUtils.getAge(matched_peer.getBirth()));
        // Default cover used when no image loads: genders 1 and 2 pick their own icons, pill
        // background and gray cover; any other value keeps the female cover and leaves the icons
        // as set by the previous peer.
        int cover = R.mipmap.cover_default_female;
        if (matched_peer.getGender() == 1) {
            mImageViewHostGenderIcon.setImageResource(R.mipmap.pony_ic_boy);
            ivGender.setImageResource(R.mipmap.pony_ic_boy);
            gender_ll_r.setBackgroundResource(R.drawable.round_corner_60_blue);
            cover = R.mipmap.cover_default_male_gray;
        } else if (matched_peer.getGender() == 2) {
            mImageViewHostGenderIcon.setImageResource(R.mipmap.pony_ic_girl);
            ivGender.setImageResource(R.mipmap.pony_ic_girl);
            gender_ll_r.setBackgroundResource(R.drawable.round_corner_60_pink);
            cover = R.mipmap.cover_default_female_gray;
        }

        LogUtil.d(TAG, "MATCHED_PEER.getCCoverUrl()" + matched_peer.getCCoverUrl() + "--matched_peer.getCCoverType()" + matched_peer.getCCoverType());

        // Cover type 2 is a video, played twice from the same path: centred in llJz at 720x1280
        // and full-screen behind as bg_cv, both looping.
        if (matched_peer.getCCoverType() == 2) {
            mImageViewCover.setVisibility(View.GONE);
            llJz.setVisibility(View.VISIBLE);
            bg_cv.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            // Returns a local file path when the video is already cached, otherwise the remote URL
            // while a download starts, so a first view plays from the network and later ones from
            // disk.
            String local = downloadFile(matched_peer.getCCoverUrl(), 2);
            // A fresh view is built for each video match; removeVideoView stops it, clears llJz
            // and nulls the field.
            video_view = new CustomVideoView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            video_view.setWH(720, 1280);
            llJz.addView(video_view, layoutParams);
            video_view.setVideoPath(local);
            bg_cv.setVideoPath(local);
            video_view.start();
            bg_cv.start();
            // Starts the 100 ms seek bar loop; removeVideoView and destroy_2 stop it.
            handler.postDelayed(runnable, 0);
            //监听：视频开始到结束
            video_view.setOnCompletionListener(mp -> {

                video_view.start();

            });
            bg_cv.setOnCompletionListener(mp -> {

                bg_cv.start();

            });
            // Returning true marks the error handled, so the player shows no error dialog and
            // skips the completion listener, which would otherwise restart playback.
            video_view.setOnErrorListener((mp, what, extra) -> {
                video_view.stopPlayback();
                return true;
            });
            bg_cv.setOnErrorListener((mp, what, extra) -> {
                bg_cv.stopPlayback();
                return true;
            });
        } else {
            // Image covers first tear down any video left from an earlier match.
            removeVideoView();
            // Source order: custom cover URL (through downloadFile, local when cached), then the
            // plain cover, then the gender default; the first two fall back to the default on a
            // load error.
            if (!TextUtils.isEmpty(matched_peer.getCCoverUrl())) {
                LogUtil.d(TAG, "matched_peer.getCover()" + matched_peer.getCCoverUrl());
                String local = downloadFile(matched_peer.getCCoverUrl(), 1);
                Glide.with(this)
                        .asBitmap()
                        .load(local)
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(new RequestOptions().error(cover))
                        .into(mImageViewCover);
            } else if (!TextUtils.isEmpty(matched_peer.getCover())) {
                LogUtil.d(TAG, "matched_peer.getCover()" + matched_peer.getCover());
                Glide.with(this)
                        .asBitmap()
                        .load(matched_peer.getCover())
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(new RequestOptions().error(cover))
                        .into(mImageViewCover);
            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(cover)
                        .centerCrop()
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mImageViewCover);
            }
        }

        // Fills the incoming-card layout with the peer's avatar, name and age.
        UserNameUtils.getInstance().showAvatar(ivHead,matched_peer.getAvatar(),matched_peer.getName(),matched_peer.getGender(),this);
        tvName.setText(matched_peer.getName());
        tvAge.setText("," + TimeUtils.getAge(matched_peer.getBirth()));

        // A nonzero price replaces the location line with a coin icon and "price/min", e.g. 60
        // shows "60/min"; a free peer shows the country name instead.
        if (matched_peer.getPrice()!=0){
            ivAddress.setImageResource(R.mipmap.pony_ic_coin);
            tvAddress.setText(matched_peer.getPrice()+"/min");
        }else {
            ivAddress.setImageResource(R.mipmap.pony_ic_location);
            tvAddress.setText(CountryUtils.Companion.getCountryName(this, matched_peer.getCountry()));
        }


    }

    /**
     * Works with no video showing: bg_cv is stopped either way and the dynamic view is only
     * touched when present. Clearing llJz drops the CustomVideoView added in updateHostInfo.
     */
    private void removeVideoView() {
        llJz.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        bg_cv.setVisibility(View.GONE);
        bg_cv.stopPlayback();
        handler.removeCallbacks(runnable);
        if (video_view != null) {
            video_view.stopPlayback();
            video_view = null;
            llJz.removeAllViews();
        }
    }


    /**
     * Each state sets the visibility of every page view, so the result does not depend on the
     * previous state. All states but CONNECT stop the accept countdown (matchSuccess starts it
     * right after CONNECT), and only WAIT runs the background cycle.
     */
    private void changeMatchStatePage(int matchState) {
        switch (matchState) {
            // WAIT also removes the video cover and stops the ringtone; it sends no match request,
            // so callers follow it with beginMatch when they want a new search.
            case WAIT:
                SoundUtils.getInstance().stopSound();
                removeVideoView();
                matchingRl.setVisibility(View.VISIBLE);

                startChangeBg();
                setRandomBg();
                waitConnectRl.setVisibility(View.GONE);
                loadRl.setVisibility(View.GONE);
                matchTimeOut.setVisibility(View.GONE);
                mImageViewCover.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                destroyPgTimer();
                break;
            case CONNECT:
                stopChangeBg();
                matchingRl.setVisibility(View.GONE);
                // A new match hides the earlier peer-left tip and stops its timer.
                if (timerTaskAuto != null || timerAuto != null) {
                    tvOtherExitTips.setVisibility(View.GONE);
                    destroyAutoExitTimer();
                }
                waitConnectRl.setVisibility(View.VISIBLE);
                loadRl.setVisibility(View.GONE);
                matchTimeOut.setVisibility(View.GONE);
                mImageViewCover.setVisibility(View.VISIBLE);
                llVideo.setVisibility(View.GONE);
                break;


            case LOADING:
                stopChangeBg();
                matchingRl.setVisibility(View.GONE);
                waitConnectRl.setVisibility(View.GONE);
                loadRl.setVisibility(View.VISIBLE);
                matchTimeOut.setVisibility(View.GONE);
                mImageViewCover.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                destroyPgTimer();
                break;
            case TIMEOUT:
                stopChangeBg();
                matchingRl.setVisibility(View.GONE);
                waitConnectRl.setVisibility(View.GONE);
                loadRl.setVisibility(View.GONE);
                matchTimeOut.setVisibility(View.VISIBLE);
                mImageViewCover.setVisibility(View.GONE);
                llVideo.setVisibility(View.GONE);
                destroyPgTimer();
                break;
            case AUTOCONNECT:
                stopChangeBg();
                matchingRl.setVisibility(View.GONE);
                waitConnectRl.setVisibility(View.GONE);
                loadRl.setVisibility(View.GONE);
                matchTimeOut.setVisibility(View.GONE);
                mImageViewCover.setVisibility(View.VISIBLE);
                llVideo.setVisibility(View.VISIBLE);
                destroyPgTimer();
                break;
        }


    }

    /**
     * Ignored unless the message's match id equals the one stored in SPCommonUtils, which drops
     * replies for a match this screen no longer follows (destroy_2 and a busy timeout empty it).
     * isClickPass is cleared first so replies about the new peer are handled again.
     */
    private void matchSuccess(StrangerFinder.matched_peer matched_peer, boolean isMatchSuccess) {
        isClickPass = false;
        String matchId = matched_peer.getMatchId();
        String oldMatchId = SPCommonUtils.getInstance().getMatchId();
        LogUtil.d(TAG, "CRC_MATCHED_PEER matchId:" + matchId + " oldMatchId:" + oldMatchId + " isWebRtcModerator:" + matched_peer.getWebrtcModerator() + " host price " + matched_peer.getPrice());
        if (matchId.equals(oldMatchId)) {
            // Opened with a match already made: incoming-card page with ringtone; otherwise the
            // silent confirm card.
            if (isMatchSuccess){
                changeMatchStatePage(AUTOCONNECT);
                SoundUtils.getInstance().startSound();
            }else {
                changeMatchStatePage(CONNECT);
                SoundUtils.getInstance().stopSound();
            }


            countryCode = matched_peer.getCountry();
            birth = matched_peer.getBirth();
            gender = matched_peer.getGender();
            roomType = matched_peer.getRoomType();
            // Type 5 keeps the previous token and roomId; the dial ack sets them later.
            if (roomType != 5) {
                token = matched_peer.getToken();
                roomId = matched_peer.getRoomId();
            }
            goodId = matched_peer.getGoodId();
            userType= matched_peer.getUserType();

            LogUtil.d(TAG, "CRC_MATCHED_PEER roomId:" + roomId);
            uid = matched_peer.getUid();
            avatar = matched_peer.getAvatar();
            name = matched_peer.getName();
            if (matched_peer.getDummyUrl() != null) {
                videoUrl = matched_peer.getDummyUrl();

            }

            // The price goes through a string to become a double, e.g. 60 becomes 60.0.
            modelPrice = Double.parseDouble(String.valueOf(matched_peer.getPrice()));
            updateHostInfo(matched_peer);

            // User type 0 stores the peer as a friend entry in MatchUtils and records the
            // moderator flag; type 3 pushes the price into RtcEngineManager now. Both leave the
            // button reading Accept.
            switch (userType) {
                case 0:
                    userFriendsInfoBean = new UserFriendsInfoBean();
                    userFriendsInfoBean.setFid(matched_peer.getUid());
                    userFriendsInfoBean.setBat_id(String.valueOf(matched_peer.getBid()));
                    userFriendsInfoBean.setNickname(matched_peer.getName());
                    userFriendsInfoBean.setAvatar(matched_peer.getAvatar());
                    userFriendsInfoBean.setIsBestNum(matched_peer.getGoodId());
                    userFriendsInfoBean.setPlus(matched_peer.getVipGrade());
                    MatchUtils.Companion.getInstance().setMatchUserInfo(userFriendsInfoBean);
                    isWebRtcModerator = matched_peer.getWebrtcModerator();
                    modelPriceTv.setText(String.valueOf(matched_peer.getPrice()));
                    modelPriceTv.setText(getResources().getString(R.string.Accept));
                    break;
                case 3:
                    RtcEngineManager.getRtcEngineManager().setModelPrice((int) modelPrice);
                    modelPriceTv.setText(getResources().getString(R.string.Accept));
                    break;
                default:
                    break;
            }
            // Starts the 15 s accept window; when it runs out, initPgTime either searches again or
            // closes the screen.
            startPgTimer();

        } else {
            LogUtil.d(TAG, "match id is different");
        }
    }

    /**
     * Replies are told apart by fixed flag strings and cast to the protobuf type each flag
     * carries; flags not listed are ignored.
     */
    @Override
    public void ResWithData(String flag, Object msg, Object dest) {
        runOnUiThread(() -> {
            switch (flag) {

                case "a7778c86":
                    matchSuccess((StrangerFinder.matched_peer)msg,false);
                    break;
                case "a7778c6e":
                    Game.get_balance_ack getBalanceAck = (Game.get_balance_ack) msg;
                    SPUserUtils.getInstance().setCoin(getBalanceAck.getDiamond());
                    break;
                // Each join reply sets its own flag and opens the call only if the other arrived:
                // remote first sets remoteIsJoin and waits; self then sets selfIsJoin, sees
                // remoteIsJoin and calls joinToRoom.
                case "a7778c89":
                    LogUtil.d(TAG, "====CRC_SFJOINED_ROOM_INFO======me " + remoteIsJoin);
                    selfIsJoin = true;
                    if (remoteIsJoin) {
                        joinToRoom();
                    }
                    break;
                case "a7778c98":
                    LogUtil.d(TAG, "====CRC_SFJOINED_ROOM_INFO======" + selfIsJoin);
                    remoteIsJoin = true;
                    if (selfIsJoin) {
                        joinToRoom();
                    }
                    break;
                // Insufficient balance reported by the match request ends the search: the billing
                // dialog opens and this screen closes.
                case "a7778c83":
                    StrangerFinder.begin_match_ack begin_match_ack = (StrangerFinder.begin_match_ack) msg;
                    boolean insBalance = begin_match_ack.getInsBalance();
                    if (insBalance) {
                        AppManager.getAppManager().simpleStartActivity(this, new Intent(this, GoogleBillingDialogActivity.class));
                        overridePendingTransition(R.anim.bottom_dialog_in, 0);
                        finish();
                    }
                    break;
                // Unless the user just passed, the peer-left tip shows and the page returns to
                // waiting; a new search, carrying the reply's matchType, starts only when the
                // skipped match is the stored one.
                case "a7778c95":
                    LogUtil.d(TAG, "====CRC_JUMP_MATCHED_PEER======");
                    StrangerFinder.match_skip match_skip = (StrangerFinder.match_skip) msg;
                    String jumpOldMatchId = SPCommonUtils.getInstance().getMatchId();
                    String jumpMatchId = match_skip.getMatchId();
                    String matchType = match_skip.getMatchType();
                    LogUtil.d(TAG, "jumpOldMatchId:" + jumpOldMatchId + " jumpMatchId:" + jumpMatchId + " matchType:" + matchType);
                    if (!isClickPass) {
                        startAutoExitTimer();
                        changeMatchStatePage(WAIT);
                        if (jumpOldMatchId.equals(jumpMatchId)) {
                            beginMatch(false, matchType);
                        }
                    }
                    break;
                // Always restarts the search with the peer-left tip, and clears the call-video
                // self-join flag in RtcEngineManager.
                case "a7778c99":
                    startAutoExitTimer();
                    changeMatchStatePage(WAIT);
                    beginMatch(false, "");
                    RtcEngineManager.getRtcEngineManager().setCallVideoSelfIsJoin(false);
                    break;
                // roomId and token are stored before the busy check, so dialed rooms use the room
                // this ack names. A busy peer restarts the search unless passing; otherwise the
                // join request goes out and the join replies above finish the handshake.
                case "a7778c93":
                    StrangerFinder.dial_agora_ack dial_agora_ack = (StrangerFinder.dial_agora_ack) msg;
                    boolean peerBusy = dial_agora_ack.getPeerBusy();
                    roomId = dial_agora_ack.getRoomId();
                    token = dial_agora_ack.getToken();
                    if (peerBusy) {
                        if (!isClickPass) {
                            startAutoExitTimer();
                            changeMatchStatePage(WAIT);
                            beginMatch(false, "");
                        }
                    } else {
                        TcpRequestHelper.getInstance().joinRoom(roomId);
                    }
                    break;

                // For the stored match and current room, a busy timeout clears the stored match id
                // and shows the timed-out page, while a non-busy one searches again with matchType
                // "timeOut". A timeout for another match only matters for room type 5, which
                // resets and searches again.
                case "a7778c90":
                    StrangerFinder.room_start_timedout room_start_timedout = (StrangerFinder.room_start_timedout) msg;
                    String resRoomId = room_start_timedout.getRoomId();
                    boolean isBusy = room_start_timedout.getBusy();
                    String timeOutOldMatchId = SPCommonUtils.getInstance().getMatchId();
                    String timeOutMatchId = room_start_timedout.getMatchId();
                    LogUtil.d(TAG, "====CRC_SFROOM_TIMED_OUT======resRoomId:" + resRoomId + " roomId:" + roomId + " isBusy:" + isBusy+" timeOutOldMatchId:"+timeOutOldMatchId+" timeOutMatchId:"+timeOutMatchId);
                    if (timeOutOldMatchId.equals(timeOutMatchId)) {
                        if (resRoomId.equals(roomId)) {
                            if (isBusy) {
                                SPCommonUtils.getInstance().setMatchId("");
                                changeMatchStatePage(TIMEOUT);
                            } else {
                                SoundUtils.getInstance().startSound(R.raw.match);
                                beginMatch(false, "timeOut");
                            }
                        }
                    }else {
                        if (roomType == 5){
                            changeMatchStatePage(WAIT);
                            //重置本次匹配，重新随机匹配
                            SPCommonUtils.getInstance().setMatchId("");
                            SoundUtils.getInstance().startSound(R.raw.match);
                            beginMatch(false, "timeOut");
                        }
                    }

                    break;
                // Answer to the dial rejection sent by the back key; on success the screen closes.
                case "a7778c97":
                    StrangerFinder.reject_agora_ack reject_agora_ack = (StrangerFinder.reject_agora_ack) msg;
                    boolean suc = reject_agora_ack.getSuc();
                    if (suc) {
                        AppManager.getAppManager().finishActivity(this);

                    }
                    break;
                // This reply closes the screen with no further requests.
                case "a7778c8b":
                    finish();
                    break;

            }
        });
    }

    /**
     * Runs once both join flags are set. Room types 5 and 6 open the call with isMatch false, all
     * others true, and isGoodfriend is always false. Peer age, country, gender and price go to
     * RtcEngineManager before the call screen starts and the match flag after; then any registered
     * CallSuccessListener is told and this screen closes.
     */
    private void joinToRoom() {

        boolean gradeMatch;
        boolean gradeVip = false;
        if (roomType == 5 || roomType == 6) {
            gradeMatch = false;
        } else {
            gradeMatch = true;
        }
        Intent intent = new Intent(MatchActivity.this, AgoraVideoChatActivity.class);
        intent.putExtra("isJoin", true);
        intent.putExtra("room_id", roomId);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        intent.putExtra("userType", userType);
        intent.putExtra("uid", uid);
        intent.putExtra("token", token);
        intent.putExtra("isGoodfriend", gradeVip);
        intent.putExtra("isBestNum",goodId );
        intent.putExtra("modelPrice",modelPrice );
        intent.putExtra("isMatch", gradeMatch);
        LogUtil.d(TAG, "joinToRoomPrice:" + modelPrice);
        RtcEngineManager.getRtcEngineManager().setAge(birth);
        RtcEngineManager.getRtcEngineManager().setCountry_code(countryCode);
        RtcEngineManager.getRtcEngineManager().setGender(gender);
        RtcEngineManager.getRtcEngineManager().setModelPrice((int)modelPrice);
        startActivity(intent);
        RtcEngineManager.getRtcEngineManager().setMatch(true);
        CallSuccessListener listener =UiChangeControlUtils.Companion.getCallSuccessListener();
        if (listener!=null){
            listener.callSuccess();
        }
        AppManager.getAppManager().finishActivity(MatchActivity.this);
    }



    /**
     * Opens MatchVideoActivity for room type 4 without waiting for join replies, adding the peer's
     * gender and videoUrl; unlike joinToRoom it sets no match flag and tells no listener.
     */
    private void joinToVestRoom() {
        Intent intent = new Intent(MatchActivity.this, MatchVideoActivity.class);
        intent.putExtra("isJoin", true);
        intent.putExtra("room_id", roomId);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        intent.putExtra("userType", userType);
        intent.putExtra("uid", uid);
        intent.putExtra("token", token);
        intent.putExtra("isGoodfriend", false);
        intent.putExtra("isBestNum", goodId);
        intent.putExtra("modelPrice", modelPrice);
        intent.putExtra("gender", gender);
        intent.putExtra("videoUrl", videoUrl);
        LogUtil.d(TAG, "joinToRoomPrice:" + modelPrice);
        RtcEngineManager.getRtcEngineManager().setAge(birth);
        RtcEngineManager.getRtcEngineManager().setCountry_code(countryCode);
        RtcEngineManager.getRtcEngineManager().setGender(gender);
        RtcEngineManager.getRtcEngineManager().setModelPrice((int) modelPrice);
        startActivity(intent);
        AppManager.getAppManager().finishActivity(MatchActivity.this);
    }

    /**
     * Code 801 searches again naming the current peer; 807 is handled like a busy peer unless
     * passing; 224 opens UploadCoverSuccessActivity with type 4 under request code 1569, whose
     * result then opens billing.
     */
    @Override
    public void Error(int msgType, String msg, Object o) {
        runOnUiThread(() -> {
            switch (msgType) {
                case 801:
                    SoundUtils.getInstance().startSound(R.raw.match);
                    beginMatch(true, "");
                    break;
                case 807:
                    if (!isClickPass) {
                        startAutoExitTimer();
                        changeMatchStatePage(WAIT);
                        beginMatch(false, "");
                    }
                    break;
                case 224:
                    Intent intent = new Intent(this, UploadCoverSuccessActivity.class);
                    intent.putExtra("type", 4);
                    AppManager.getAppManager().simpleStartActivityForResult(MatchActivity.this, intent, 1569);

                    break;
            }
        });

    }

    /**
     * Any result for request 1569, cancel included, opens the billing dialog; other request codes
     * do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1569) {
            AppManager.getAppManager().simpleStartActivity(this, new Intent(this, GoogleBillingDialogActivity.class));
            overridePendingTransition(R.anim.bottom_dialog_in, 0);


        }
    }

    /**
     * Requests a fresh balance each time the screen shows; the labels show the stored value at
     * once and the balance reply only updates storage. Matching is marked active until destroy_2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TcpRequestHelper.getInstance().getBalance();
        ponyCoinText.setText(SPUserUtils.getInstance().getCoin());
        pony_coin_text_2.setText(SPUserUtils.getInstance().getCoin());
        SPCommonUtils.getInstance().setIsMatching(true);
    }

    /**
     * Stops the ringtone whenever the screen leaves the foreground; when finishing, cleanup runs
     * here so timers and the listener stop before the next screen resumes instead of waiting for
     * onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SoundUtils.getInstance().stopSound();
        if (isFinishing()) {
            destroy_2();
        }
    }


    /**
     * Runs from onPause when finishing and again from onDestroy; timers and the video view are
     * null-checked and removing unqueued callbacks does nothing, so the second run finds nothing
     * left to stop.
     */
    private void destroy_2() {
        Iapplication.getInstance().getDelyHander().removeCallbacks(matchRunnable);
        removeVideoView();
        SPCommonUtils.getInstance().setMatchId("");
        MsgService.closeListener(TAG);
        destroyPgTimer();
        destroyChangeBgTimer();
        SoundUtils.getInstance().stopSound();
        SPCommonUtils.getInstance().setIsMatching(false);
        handler.removeCallbacks(runnable);
        roomId = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy_2();
    }

    /**
     * From API 21 the status bar turns transparent with content laid out behind it; older versions
     * only get a translucent bar.
     */
    private void immersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int option = window.getDecorView().getSystemUiVisibility();
            option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /**
     * Only builds the task and timer; startPgTimer schedules them. Each tick runs on the UI
     * thread: pgTime 15 reaches 0 on the 15th tick (15 s), and the 16th tick, at 16 s, acts.
     * Without a launch-time match it returns to waiting and searches again naming this peer; with
     * one it closes the screen.
     */
    private void initPgTime() {
        LogUtil.d(TAG, "initPgTime");
        pgTimerTask = new TimerTask() {
            @Override
            public void run() {
                MatchActivity.this.runOnUiThread(() -> {
                    if (pgTime == 0) {
                        time_pb.setProgress(0);
                        destroyPgTimer();
                        if (!isMatchSuccess) {
                            changeMatchStatePage(0);
                            beginMatch(true, "");
                        }else {
                            AppManager.getAppManager().finishActivity(MatchActivity.this);
                        }
                    } else {
                        pgTime--;
                        time_pb.setProgress(pgTime);
                    }
                });
            }
        };
        pgTimer = new Timer();

    }

    /**
     * Resets pgTime and the ring to 15 even when no timer runs, so the next countdown starts full.
     * It touches time_pb, so callers run it on the UI thread.
     */
    public void destroyPgTimer() {
        LogUtil.d(TAG, "destroyPgTimer");
        pgTime = 15;
        time_pb.setProgress(15);
        if (pgTimer != null) {
            pgTimer.cancel();
            pgTimer = null;
        }
        if (pgTimerTask != null) {
            pgTimerTask.cancel();
            pgTimerTask = null;
        }
    }

    /**
     * Cancels any running countdown first so two timers never decrement pgTime together, then
     * schedules the first tick one second out.
     */
    public void startPgTimer() {
        LogUtil.d(TAG, "startPgTimer");
        destroyPgTimer();
        initPgTime();
        pgTimer.schedule(pgTimerTask, 1000, 1000);
    }


    /**
     * Back always stops the ringtone, clears the saved match info and closes the screen. While a
     * type 5 dial is out (isCalling) the dial is rejected, otherwise the match is cancelled; the
     * event still goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SoundUtils.getInstance().stopSound();
            SPCommonUtils.getInstance().setMatchInfo("");
            if (roomType == 5 && isCalling)
                TcpRequestHelper.getInstance().SfRejectAgora(roomId);
            else
                TcpRequestHelper.getInstance().cancelMatch(roomId);
            AppManager.getAppManager().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Peer-left tip countdown: with a 0 ms start and 1 s period it goes 2 to 1 at once, 1 to 0 at
     * 1 s, and hides the tip at 2 s.
     */
    private int timeAuto = 2;

    private TimerTask timerTaskAuto;
    private Timer timerAuto;

    /**
     * Only builds the task and timer; startAutoExitTimer shows the tip and schedules them.
     */
    private void initAutoExitTimer() {
        timerTaskAuto = new TimerTask() {
            @Override
            public void run() {
                MatchActivity.this.runOnUiThread(() -> {
                    if (timeAuto == 0) {
                        tvOtherExitTips.setVisibility(View.GONE);
                        destroyAutoExitTimer();
                    } else {
                        timeAuto--;
                    }
                });

            }
        };
        timerAuto = new Timer();


    }

    /**
     * Resets timeAuto so a restarted tip gets the full two seconds. CONNECT checks these two
     * fields for non-null to learn the tip is still up.
     */
    public void destroyAutoExitTimer() {
        timeAuto = 2;
        if (timerAuto != null) {
            timerAuto.cancel();
            timerAuto = null;
        }
        if (timerTaskAuto != null) {
            timerTaskAuto.cancel();
            timerTaskAuto = null;
        }
    }

    /**
     * Shows the tip with the last peer's name at once; the timer hides it. Pages changed to
     * afterwards leave the tip alone except CONNECT, which hides it early.
     */
    public void startAutoExitTimer() {
        destroyAutoExitTimer();
        initAutoExitTimer();
        tvOtherExitTips.setVisibility(View.VISIBLE);
        tvOtherExitTips.setText(String.format(getResources().getString(R.string.initiative_exit), hostName));
        timerAuto.schedule(timerTaskAuto, 0, 1000);

    }


    /**
     * Every 100 ms copies bg_cv's duration and position into the seek bar while it plays, and
     * always reposts itself, so only removeCallbacks ends the loop. It reads handler, declared
     * below, only when run, so the field order is fine.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (bg_cv.isPlaying()) {
                seekBar.setMax(bg_cv.getDuration());
                seekBar.setProgress(bg_cv.getCurrentPosition());
            }
            handler.postDelayed(this, 100);

        }
    };
    /**
     * The nested Handler class, created while the activity is constructed on the main thread, so
     * runnable runs there and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Ticks before the background changes: with a 0 ms start and 1 s period, one change every 2 s.
     */
    private int changeBgTime = 2;

    /**
     * Restarts rather than adds a cycle, since startChangeBgTimer cancels the previous timer
     * first.
     */
    private void startChangeBg() {
        startChangeBgTimer();

    }

    /**
     * Stops the cycle and forgets the last pick, so the next setRandomBg may choose any index.
     */
    private void stopChangeBg() {
        lastIndex = 0;
        destroyChangeBgTimer();

    }
    private TimerTask changeBgTimerTask;
    private Timer changeBgTimeTimer;


    /**
     * At 0 the tick picks a new background and restarts the whole timer, which resets changeBgTime
     * to 2: ticks at 0 s and 1 s, change at 2 s, then again at 4 s.
     */
    private void initChangeBgTimer() {
        changeBgTimerTask = new TimerTask() {
            @Override
            public void run() {
                MatchActivity.this.runOnUiThread(() -> {
                    if (changeBgTime == 0) {
                        setRandomBg();
                        startChangeBg();
                    } else {
                        changeBgTime--;
                    }
                });

            }
        };
        changeBgTimeTimer = new Timer();


    }

    /**
     * Resets the counter so a restart waits the full two ticks.
     */
    public void destroyChangeBgTimer() {
        changeBgTime = 2;
        if (changeBgTimeTimer != null) {
            changeBgTimeTimer.cancel();
            changeBgTimeTimer = null;
        }
        if (changeBgTimerTask != null) {
            changeBgTimerTask.cancel();
            changeBgTimerTask = null;
        }
    }

    public void startChangeBgTimer() {
        destroyChangeBgTimer();
        initChangeBgTimer();
        changeBgTimeTimer.schedule(changeBgTimerTask, 000, 1000);

    }

    /**
     * Resolves path to a remote URL, adds .mp4 for type 2 or .png otherwise, and looks for a
     * cached copy with media kind type - 1 (0 images, 1 video). A cached file's path is returned;
     * otherwise a download starts and the remote URL without extension is returned for this
     * display. Example: type 2 and URL u checks u.mp4 with kind 1.
     */
    private String downloadFile(String path,int type) {

        LogUtil.d(TAG, "downloadFile is start urlPath:" + path);
        String mPath = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(), path, "bat-cover");

        if (mPath == "default") {
            return "default";
        }
        String filePath;
        if (type == 2) {
            filePath = mPath + ".mp4";
        } else {
            filePath = mPath + ".png";
        }
        File file = S3CommonHelper.getInstance().findLocalMediaFileByUrl(filePath, type - 1, TAG);

        if (file.exists()) {
            String path_local = file.getPath();
            LogUtil.d(TAG, "downloadFile::showView::local file is exist path is:" + path_local);
            return path_local;
        }
        LogUtil.d(TAG, "downloadFile::showView::to download");
        // Checking this application-wide map by file path stops a second download of a file
        // already queued.
        ConcurrentHashMap<String, Long> downLoadList = Iapplication.getInstance().getDownLoadList();

        if (!downLoadList.containsKey(filePath)) {
            S3OSSHelper.getInstance().downloadWithTransferUtility(Iapplication.getInstance().getOssClient(), filePath, downLoadList, type - 1, "bat-cover");
        } else {
            LogUtil.d(TAG, "downloadFile::showView::load video download cancel by task is exist");
        }


        return mPath;
    }
    private void getVideoWH() {
        video_view.setWH(720 , 1280);
    }

    private void initData() {
    }


    /**
     * Being static, it holds no reference to the activity; handleMessage only delegates, so the
     * instance serves just to post runnables.
     */
    static class Handler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Binds the page containers and card views and makes this activity the click listener of
     * confirm, pass, loading-exit, answer, refuse and back; onClick switches on their ids.
     */
    private void initViews() {

        matchingRl=findViewById(R.id.matching_rl);
        waitConnectRl=findViewById(R.id.wait_connect_rl);
        loadRl=findViewById(R.id.rl_load);

        iv_loading_exit = findViewById(R.id.iv_loading_exit);
        iv_loading_exit.setOnClickListener(this);

        load_lav = findViewById(R.id.load_lav);
        matchTimeOut=findViewById(R.id.match_time_out);
        leaveInfo=findViewById(R.id.leave_info);
        confirmLL = findViewById(R.id.confirm_ll);
        confirmLL.setOnClickListener(this);

        gender_ll_r = findViewById(R.id.gender_ll_r);
        seekBar = findViewById(R.id.seekBar);
        modelPriceTv=findViewById(R.id.model_price);
        mTextViewHostName = findViewById(R.id.host_name);
        mImageViewHostGenderIcon = findViewById(R.id.host_gender_icon);
        genderLL = findViewById(R.id.gender_ll);
        mTextViewHostAge = findViewById(R.id.host_age);
        //倒计制时圆形进度
        time_pb = findViewById(R.id.pb_time);
        mImageViewCover = findViewById(R.id.iv_host_cover);
        pass_iv = findViewById(R.id.pass_iv);
        tvOtherExitTips = findViewById(R.id.tvOtherExitTips);
        tvKnown=findViewById(R.id.tvKnown);
        pass_iv.setOnClickListener(this);
        llVideo = findViewById(R.id.llVideo);
        ivHead = findViewById(R.id.ivHead);
        tvName = findViewById(R.id.tvName);
        tvAge = findViewById(R.id.tvAge);
        ivGender = findViewById(R.id.ivGender);
        tvAddress =findViewById(R.id.tvAddress);
        ivRefuse=findViewById(R.id.ivRefuse);
        ivAnswer = findViewById(R.id.ivAnswer);
        ivRefuse.setOnClickListener(this);
        ivAnswer.setOnClickListener(this);
        ivAddress = findViewById(R.id.ivAddress);
        llJz = findViewById(R.id.llJz);
        bg_cv = findViewById(R.id.bg_cv);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        llHost = findViewById(R.id.llHost);
        price_tv = findViewById(R.id.price_tv);
        pony_coin_text_2 = findViewById(R.id.pony_coin_text_2);
    }
}
