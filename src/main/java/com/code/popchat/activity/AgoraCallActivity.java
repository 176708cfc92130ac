/*
 * Shows the ringing screen that comes before a one-to-one call, for both the caller and the person
 * being called. It reads the peer's details from the launching Intent, fills two sets of profile
 * views, and shows a cover behind them: a looping video, a cover image or a blurred gender
 * default. It also rings until the call is settled. Server replies reach ResWithData and Error
 * through the MsgService listener registered under TAG. Replies that confirm a join hand the call
 * data to the video or audio chat activity, chosen by mediaType, and end or reject replies close
 * the screen. Camera preview through the shared RtcEngineManager is switched on in onResume and
 * off in onPause. destroy_2 releases the sound, video, listener, join flags and both countdown
 * timers once, whichever of onPause or onDestroy reaches it first.
 */
package com.code.popchat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import batprotobuf.StrangerFinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.code.agora.util.UtilAnim;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.S3OSSHelper;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.TimeUtils;
import com.code.popchat.R;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.billing.ui.GoogleBillingDialogActivity;
import com.code.popchat.service.MsgService;
import com.code.popchat.service.RtcEngineManager;
import com.code.popchat.utils.CountryUtils;
import com.code.popchat.utils.SoundUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.view.CustomVideoView;
import com.code.popchat.view.RoundProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * One instance serves as click handler for the answer and hang-up buttons and as the MsgService
 * data listener, so user taps and server replies end up in the same fields and methods.
 */
public class AgoraCallActivity extends MvpActivity implements View.OnClickListener, MsgService.ResDataListener {
    public final static String TAG = "AgoraCallActivity";

    /**
     * Read from the "isOr" extra. True gives the caller layout: only the centre cancel button,
     * plus a 45-second countdown for users whose type is not 3. False gives answer and refuse
     * buttons.
     */
    private boolean isOr = false;
    private int uid = -1;
    /**
     * Sent with join and reject requests and forwarded to the chat activity. It stays empty only
     * when there is no Intent, because getStringExtra otherwise replaces it, with null if the
     * extra is absent.
     */
    private String roomId = "";
    private String token = "";
    private String peerName = "";
    private String plusCircle = "";
    private String avatar = "";
    private int userType = -1;
    /**
     * 0 selects the video panel and the video chat activity, and 1 selects the voice panel and the
     * audio chat activity. With any other value jumpActivity has no target and returns without
     * starting or finishing anything.
     */
    private int mediaType = -1;
    /**
     * Shown in the call tips after truncation to int, so 12.9 is displayed as 12.
     */
    private double modelPrice;
    /**
     * Formatted by TimeUtils.getAge for display and also stored in RtcEngineManager. It is -1 when
     * the extra is missing.
     */
    private long age;
    private int gender;
    private String country_code;
    private String cCover_url;
    /**
     * 2 marks cCover_url as a video and 1 as an image. Any other value, or a null or empty URL,
     * falls back to the gender default cover.
     */
    private int cCover_type;

    private TextView textViewAge;
    private TextView textViewAddress;
    private TextView textViewName;
    private TextView textViewCallState;
    private LottieAnimationView mImageViewAnswer;
    private ImageView imageView;
    private ImageView imageViewGender;
    private ImageView mImageViewHungUpCenter;
    private ImageView mImageViewHungUpRight;
    private boolean isBestNum;

    private RelativeLayout rl_popup_window; // 主窗口
    private ImageView iv_popup_window_back; // 背景
    private RelativeLayout rlBackground;
    private TextView tvCallTips;
    private RoundProgressBar timePb;
    private LinearLayout llCall;
    private RelativeLayout llVoice;
    private RelativeLayout llVideo;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvAge;
    private ImageView ivGender;
    private TextView tvAddress;
    private LinearLayout llVideoCall;
    private TextView tvVideoCallTips;
    private RoundProgressBar timePbVideo;
    private CustomVideoView jzVideo;
    private TextView tvAnswer;
    private TextView tvCancel;
    private TextView tvRefuse;
    private SurfaceView mLocalView;

    /**
     * Either the local cover path or the resolved remote URL. If it equals "default", the blurred
     * default image is shown in place of the video.
     */
    private String videoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData writes straight into the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agora_call);
        LogUtil.d(TAG, "onCreate");

        immersive();
        initView();
        initData();
        initListener();

        // The checks short-circuit. The first missing permission triggers a request for all three
        // and returns false, so the later ones are not checked. The engine setup runs only when
        // all three were already granted at creation.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initEngineAndJoinChannel();
        }

        // Closes a matching screen that is still open, so it is not left under this call screen.
        if (AppManager.getAppManager().getActivity(MatchActivity.class) != null) {
            AppManager.getAppManager().finishActivity(MatchActivity.class);
        }

        // The handler is created on the main thread, so the slide-up animation runs there 50 ms
        // after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickMatchWindow();
            }
        }, 50);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview state is tied to visibility. It is turned on each time the screen resumes and
        // off in onPause.
        Iapplication.getInstance().getRtcEngineManager().preview(true, mLocalView, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When finishing, resources are released here without waiting for onDestroy. The
        // isDestroyeds guard makes the later call from onDestroy do nothing.
        if (this.isFinishing()) {
            destroy_2();
        }
        Iapplication.getInstance().getRtcEngineManager().preview(false, mLocalView, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy_2();
    }

    private void initData() {
        Intent intent = getIntent();
        // A null Intent leaves every field at its default and the views as laid out, and the
        // ringtone is not started.
        if (intent == null) {
            return;
        }

        isOr = intent.getBooleanExtra("isOr", false);
        uid = intent.getIntExtra("uid", -1);
        roomId = intent.getStringExtra("roomId");
        token = intent.getStringExtra("token");
        peerName = intent.getStringExtra("peerName");
        plusCircle = intent.getStringExtra("plusCircle");
        avatar = intent.getStringExtra("avatar");
        userType = intent.getIntExtra("userType", -1);
        age = intent.getLongExtra("age", -1);
        mediaType = intent.getIntExtra("mediaType", -1);
        gender = intent.getIntExtra("gender", -1);
        country_code = intent.getStringExtra("country_code");
        RtcEngineManager.getRtcEngineManager().setAge(age);
        RtcEngineManager.getRtcEngineManager().setCountry_code(country_code);
        RtcEngineManager.getRtcEngineManager().setGender(gender);
        // The current field value, false, serves as the default when the extra is absent.
        isBestNum = intent.getBooleanExtra("isBestNum", isBestNum);
        modelPrice = intent.getDoubleExtra("modelPrice", 0.0);
        String address = CountryUtils.Companion.getCountryName(this, country_code);

        tvCallTips.setText(String.format(getResources().getString(R.string.call_tips),
                String.valueOf((int) modelPrice)));
        tvVideoCallTips.setText(String.format(getResources().getString(R.string.call_tips),
                String.valueOf((int) modelPrice)));

        // The comma is written first and the age text is appended, so both age views read as ","
        // followed by the formatted age.
        textViewAge.setText(",");
        tvAge.setText(",");
        textViewAge.append(TimeUtils.getAge(age));
        tvAge.append(TimeUtils.getAge(age));
        textViewAddress.setText(address);
        tvAddress.setText(address);

        // 封面设置
        cCover_url = intent.getStringExtra("cCover_url");
        cCover_type = intent.getIntExtra("cCover_type", 0);
        LogUtil.d(TAG, "---cCover_url---" + cCover_url + "---cCover_type---" + cCover_type);
        int defaultId = gender == 2 ? R.mipmap.cover_default_female : R.mipmap.cover_default_male;
        // Video cover: the image background is hidden and the video view shown, unless the path
        // resolves to "default".
        if (cCover_type == 2 && cCover_url != null && !cCover_url.isEmpty()) { // 视频

            rlBackground.setVisibility(View.GONE);
            jzVideo.setVisibility(View.VISIBLE);

            // A path starting with "/storage" is played as a local file. Anything else is turned
            // into a URL through the OSS helper using the "bat-cover" bucket.
            if (cCover_url.startsWith("/storage")) {
                videoPath = cCover_url;
            } else {
                videoPath = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(),
                        cCover_url, "bat-cover");
            }
            LogUtil.d(TAG, "---start_url---" + videoPath);
            if (!videoPath.equals("default")) {
                jzVideo.setVideoPath(videoPath);
                jzVideo.start();
                // Restarting on completion makes the cover video loop until stopPlayback in
                // destroy_2.
                jzVideo.setOnCompletionListener(mp -> jzVideo.start());
            } else {
                jzVideo.setVisibility(View.GONE);
                rlBackground.setVisibility(View.VISIBLE);
                Glide.with(this).asBitmap().load(defaultId)
                        .thumbnail(0.5f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(new RequestOptions().error(defaultId).centerCrop()) // 设置错误图片
                        .centerCrop()
                        .transform(new BlurTransformation(20, 2))
                        .into(iv_popup_window_back);
            }
        } else if (cCover_type == 1 && cCover_url != null && !cCover_url.isEmpty()) { // 封面图
            // Remote keys are resolved through the same helper as the video. If loading fails,
            // Glide shows the gender default cover.
            if (!cCover_url.startsWith("/storage")) {
                cCover_url = S3OSSHelper.getInstance().getOssUrl(Iapplication.getInstance().getOssClient(),
                        cCover_url, "bat-cover");
            }
            jzVideo.setVisibility(View.GONE);
            rlBackground.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(cCover_url)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(new RequestOptions().error(defaultId).centerCrop()) // 设置错误图片
                    .centerCrop()
                    .into(iv_popup_window_back);
        } else {
            jzVideo.setVisibility(View.GONE);
            rlBackground.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(defaultId)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(new RequestOptions().error(defaultId).centerCrop()) // 设置错误图片
                    .centerCrop()
                    .into(iv_popup_window_back);
        }


        // Only 1 and 2 change the gender icons. Any other value keeps the icon from the layout.
        if (gender == 1) {
            imageViewGender.setImageResource(R.mipmap.pony_ic_boy);
            ivGender.setImageResource(R.mipmap.pony_ic_boy);
        } else if (gender == 2) {
            imageViewGender.setImageResource(R.mipmap.pony_ic_girl);
            ivGender.setImageResource(R.mipmap.pony_ic_girl);
        }

        if (isOr) {
            mImageViewHungUpCenter.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            mImageViewAnswer.setVisibility(View.INVISIBLE);
            tvAnswer.setVisibility(View.INVISIBLE);
            mImageViewHungUpRight.setVisibility(View.INVISIBLE);
            tvRefuse.setVisibility(View.INVISIBLE);
            // On the caller side, any mediaType other than 0 uses the voice panel and its
            // countdown. The callee branch below handles only 0 and 1.
            if (mediaType == 0) {
                textViewCallState.setText(R.string.halo_audio);
                llVideo.setVisibility(View.VISIBLE);
                llVoice.setVisibility(View.GONE);
                if(SPUserUtils.getInstance().getUserType() != 3){
                    startVideoPgTimer(45);
                }
            } else {
                textViewCallState.setText(R.string.halo_audio);
                llVoice.setVisibility(View.VISIBLE);
                llVideo.setVisibility(View.GONE);
                if(SPUserUtils.getInstance().getUserType() != 3){
                    startPgTimer(45);
                }
            }
            // Users of type 3 never see the price tip panels, which matches their having no
            // countdown above.
            if (SPUserUtils.getInstance().getUserType() == 3) {
                llCall.setVisibility(View.GONE);
                llVideoCall.setVisibility(View.GONE);
            } else {
                llCall.setVisibility(View.VISIBLE);
                llVideoCall.setVisibility(View.VISIBLE);
            }
        } else {
            mImageViewHungUpCenter.setVisibility(View.INVISIBLE);
            tvCancel.setVisibility(View.INVISIBLE);
            mImageViewAnswer.setVisibility(View.VISIBLE);
            tvAnswer.setVisibility(View.VISIBLE);
            mImageViewHungUpRight.setVisibility(View.VISIBLE);
            tvRefuse.setVisibility(View.VISIBLE);
            // The answer button plays a different bundled animation for video and for audio calls.
            if (mediaType == 0) {
                textViewCallState.setText(R.string.halo_audio);
                mImageViewAnswer.setAnimation("video_answer.zip");
                llVideo.setVisibility(View.VISIBLE);
                llVoice.setVisibility(View.GONE);
            } else if (mediaType == 1) {
                textViewCallState.setText(R.string.halo_audio);
                mImageViewAnswer.setAnimation("audio_answer.zip");
                llVideo.setVisibility(View.GONE);
                llVoice.setVisibility(View.VISIBLE);
            }
            // The callee never sees the price tip panels.
            llCall.setVisibility(View.GONE);
            llVideoCall.setVisibility(View.GONE);
        }

        textViewName.setText(peerName);
        tvName.setText(peerName);
        // Both avatar loads fall back to this gender-based head image when the avatar URL fails.
        int default_icon = gender == 2 ? R.mipmap.me_user_head_default_female : R.mipmap.me_user_head_default_male;
        Glide.with(this)
                .load(avatar)
                // 圆形图片
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .thumbnail(0.5f)
                .error(default_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        Glide.with(this)
                .load(avatar)
                // 圆形图片
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .thumbnail(0.5f)
                .error(default_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivHead);

        // 开始响铃
        SoundUtils.getInstance().startSound();
    }

    private void initView() {
        textViewAge = findViewById(R.id.tv_agora_age);
        textViewAddress = findViewById(R.id.tv_match_user_address);
        imageViewGender = findViewById(R.id.iv_gender_state);
        imageView = findViewById(R.id.agora_iv);
        textViewName = findViewById(R.id.agora_tv_name);
        textViewCallState = findViewById(R.id.agora_tv_call_state);

        mImageViewAnswer = findViewById(R.id.agora_answer);
        mImageViewHungUpCenter = findViewById(R.id.agora_hung_up_center);
        mImageViewHungUpRight = findViewById(R.id.agora_hung_up_right);
        // Only the answer and the two hang-up views get click handling, which matches the cases in
        // onClick.
        mImageViewAnswer.setOnClickListener(this);
        mImageViewHungUpCenter.setOnClickListener(this);
        mImageViewHungUpRight.setOnClickListener(this);

        rl_popup_window = findViewById(R.id.rl_popup_window);
        iv_popup_window_back = findViewById(R.id.iv_popup_window_back);
        rlBackground = findViewById(R.id.rlBackground);
        tvCallTips = findViewById(R.id.tvCallTips);
        timePb = findViewById(R.id.timePb);

        llCall = findViewById(R.id.llCall);
        llVoice = findViewById(R.id.llVoice);
        llVideo = findViewById(R.id.llVideo);
        ivHead = findViewById(R.id.ivHead);
        tvName = findViewById(R.id.tvName);
        tvAge = findViewById(R.id.tvAge);
        ivGender = findViewById(R.id.ivGender);
        tvAddress = findViewById(R.id.tvAddress);
        llVideoCall = findViewById(R.id.llVideoCall);
        tvVideoCallTips = findViewById(R.id.tvVideoCallTips);
        timePbVideo = findViewById(R.id.timePbVideo);
        jzVideo = findViewById(R.id.jzVideo);
        tvAnswer = findViewById(R.id.tvAnswer);
        tvCancel = findViewById(R.id.tvCancel);
        tvRefuse = findViewById(R.id.tvRefuse);
    }

    private void initListener() {
        // Registered under TAG; destroy_2 and onKeyDown unregister it by the same key.
        MsgService.setDataListener(this, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agora_answer:
                // Answering only sends the join request. Moving to the chat screen waits for the
                // server reply handled in ResWithData.
                TcpRequestHelper.getInstance().joinRoom(roomId);
                break;
            case R.id.agora_hung_up_center:
            case R.id.agora_hung_up_right:
                // Hanging up sends the reject and closes at once, without waiting for the
                // acknowledgement that ResWithData also handles.
                TcpRequestHelper.getInstance().SfRejectAgora(roomId);
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }

    @Override
    public void ResNoData(String action, boolean result, Object tag) {

    }

    @Override
    public void ResWithData(String action, Object data, Object tag) {

        // The work is posted with runOnUiThread because each case touches views or starts or
        // finishes activities, whatever thread the callback arrives on.
        runOnUiThread(() -> {
            switch (action) {
                case "a7778c89": //被邀请后的 已在相应时间内接受才进入通话界面
                    // Opens the chat only if RtcEngineManager already records the remote side as
                    // joined. Otherwise the reply is ignored and the screen keeps ringing.
                    if (RtcEngineManager.getRtcEngineManager().isCallVideoRemoteIsJoin()) {
                        jumpActivity();
                    }
                    break;
                case "a7778c98":  // 用户加入房间响应
                    // Opens the chat only when the shared flag says this side has joined.
                    if (RtcEngineManager.getRtcEngineManager().isCallVideoSelfIsJoin()) {
                        jumpActivity();
                    }
                    break;

                case "a7778c97": //拒绝加入房间响应
                    // The payload is cast to the reject acknowledgement, and the screen closes
                    // only when it reports success.
                    if (((StrangerFinder.reject_agora_ack) data).getSuc()) {
                        AppManager.getAppManager().finishActivity(this);
                    }
                    break;
                case "a7778c95":
                case "a7778c99":

                    // Clears the self-join flag before closing, so later screens that read it do
                    // not see a stale join.
                    RtcEngineManager.getRtcEngineManager().setCallVideoSelfIsJoin(false);
                    AppManager.getAppManager().finishActivity(this);
                    break;

                case "a7778c90":
                    AppManager.getAppManager().finishActivity(this);
                    break;

            }
        });
    }

    /**
     * Turns the ringing screen into the chat screen. Some keys are renamed on the way: "roomId"
     * becomes "room_id" and "peerName" becomes "name". isJoin and isGoodfriend are always true and
     * isMatch always false. This screen finishes after starting the chat, so Back does not return
     * to it.
     */
    private void jumpActivity() {
        RtcEngineManager.getRtcEngineManager().setMatch(false);

        Intent intent = null;
        if (mediaType == 0) {
            intent = new Intent(this, AgoraVideoChatActivity.class);
        } else if (mediaType == 1) {
            intent = new Intent(this, AgoraAudioChatActivity.class);
        }
        if (intent == null)
            return;
        intent.putExtra("isJoin", true);
        intent.putExtra("room_id", roomId);
        intent.putExtra("name", peerName);
        intent.putExtra("avatar", avatar);
        intent.putExtra("token", token);
        intent.putExtra("userType", userType);
        intent.putExtra("isMatch", false);
        intent.putExtra("uid", uid);
        intent.putExtra("isGoodfriend", true);
        intent.putExtra("isBestNum", isBestNum);
        intent.putExtra("country_code", country_code);
        intent.putExtra("gender", gender);
        intent.putExtra("plusCircle", plusCircle);
        intent.putExtra("age", age);
        intent.putExtra("modelPrice", modelPrice);
        startActivity(intent);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void Error(int Error_No, String errString, Object tag) {
        runOnUiThread(() -> {
            switch (Error_No) {
                case 807:
                case 800:
                case 801:

                    toastShow(errString);
                    AppManager.getAppManager().finishActivity(this);
                    break;

                case 224:  //余额不足
                    AppManager.getAppManager().simpleStartActivity(this, new Intent(this, GoogleBillingDialogActivity.class));
                    overridePendingTransition(R.anim.bottom_dialog_in, 0);
                    break;
            }
        });
    }

    private void clickMatchWindow() {
        UtilAnim.showToUp(rl_popup_window);
    }

    /**
     * The request code passed to requestPermissions with all three permissions.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Reached only when all three permissions were granted at onCreate.
     */
    private void initEngineAndJoinChannel() {
        setupLocalVideo();
    }

    private void setupLocalVideo() {

    }

    /**
     * Private overload with a request code, distinct from the platform's single-argument check. It
     * returns true when granted. Otherwise it asks for the whole permission set and returns false;
     * the answer to that request arrives asynchronously and is not awaited here.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }

        return true;
    }

    /**
     * Set by destroy_2 so the teardown runs at most once per instance.
     */
    private boolean isDestroyeds = false;

    /**
     * Shared by onPause while finishing and by onDestroy. It resets the singleton's join flags so
     * the next call screen starts without stale state, and cancels both countdowns so their ticks
     * stop.
     */
    private void destroy_2() {
        if (isDestroyeds) return;

        SoundUtils.getInstance().stopSound();
        jzVideo.stopPlayback();
        MsgService.closeListener(TAG);
        RtcEngineManager.getRtcEngineManager().setCallVideoRemoteIsJoin(false);
        RtcEngineManager.getRtcEngineManager().setCallVideoSelfIsJoin(false);
        isDestroyeds = true;

        destroyPgTimer();
        destroyVideoPgTimer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back counts as a hang-up: the reject is sent, the screen closes and the listener is
            // unregistered before the key reaches the default handling.
            TcpRequestHelper.getInstance().SfRejectAgora(roomId);
            AppManager.getAppManager().finishActivity(this);
            MsgService.closeListener(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void immersive() {
        // Nothing is changed below KitKat. KitKat only gets a translucent status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // From Lollipop on, the status bar is transparent and the layout flags let content
            // draw beneath it with stable insets.
            window.setStatusBarColor(Color.TRANSPARENT);
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();

            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Caller-side countdown for the voice price tip panel. It is created by initPgTime and
     * scheduled only by startPgTimer.
     */
    private Timer pgTimer;
    private TimerTask pgTimerTask;
    /**
     * Seconds left. It is also the progress value, with the bar's max set to the starting value.
     */
    private int pgTime = 45;

    public void initPgTime() {
        LogUtil.d(TAG, "initPgTime");
        // Each tick runs on the UI thread. Starting from 45, tick 45 brings the value to 0 and
        // shows progress 0, and tick 46 sees 0, hides the panel and cancels itself, so the panel
        // disappears about 46 seconds in.
        pgTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    LogUtil.d(TAG, "pg time out time:$time");
                    if (pgTime == 0) {
                        llCall.setVisibility(View.GONE);
                        timePb.setProgress(0);
                        destroyPgTimer();

                    } else {
                        pgTime--;
                        try {
                            // The panel is made visible again on every tick while time remains.
                            llCall.setVisibility(View.VISIBLE);
                            timePb.setProgress(pgTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // A new Timer is created on each start, because destroyPgTimer cancels the old one and a
        // cancelled Timer cannot schedule again.
        pgTimer = new Timer();
    }

    /**
     * Null-checked, so it is safe to call repeatedly, including from destroy_2 after the tick
     * itself has already cancelled.
     */
    public void destroyPgTimer() {
        LogUtil.d(TAG, "destroyPgTimer");
        if (pgTimer != null) {
            pgTimer.cancel();
            pgTimer = null;
        }
        if (pgTimerTask != null) {
            pgTimerTask.cancel();
            pgTimerTask = null;
        }
    }

    public void startPgTimer(int time) {
        LogUtil.d(TAG, "startPgTimer");
        this.pgTime = time;
        // Any running countdown is torn down first, so a restart never leaves two timers ticking
        // the same bar.
        destroyPgTimer();
        initPgTime();
        runOnUiThread(() -> {
            timePb.setMax(pgTime);
            timePb.setProgress(pgTime);
        });
        // The first tick fires one second after the start, and then every second.
        pgTimer.schedule(pgTimerTask, 1000, 1000);
    }

    /**
     * Video counterpart of pgTimer. It drives llVideoCall and timePbVideo on the caller side when
     * mediaType is 0.
     */
    private Timer pgVideoTimer;
    private TimerTask pgVideoTimerTask;
    private int pgVideoTime = 45;

    public void initVideoPgTime() {
        LogUtil.d(TAG, "initVideoPgTime");
        // Same tick logic as the voice task: it counts pgVideoTime down once per second on the UI
        // thread and hides the video tip panel on the tick after it reaches 0.
        pgVideoTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    LogUtil.d(TAG, "pg time out time:$time");
                    if (pgVideoTime == 0) {
                        llVideoCall.setVisibility(View.GONE);
                        timePbVideo.setProgress(0);
                        destroyVideoPgTimer();

                    } else {
                        pgVideoTime--;
                        try {
                            llVideoCall.setVisibility(View.VISIBLE);
                            timePbVideo.setProgress(pgVideoTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        pgVideoTimer = new Timer();
    }

    /**
     * Null-checked like destroyPgTimer, so destroy_2 can call it even when the video countdown
     * never started.
     */
    public void destroyVideoPgTimer() {
        LogUtil.d(TAG, "destroyVideoPgTimer");
        if (pgVideoTimer != null) {
            pgVideoTimer.cancel();
            pgVideoTimer = null;
        }
        if (pgVideoTimerTask != null) {
            pgVideoTimerTask.cancel();
            pgVideoTimerTask = null;
        }
    }

    public void startVideoPgTimer(int time) {
        LogUtil.d(TAG, "startVideoPgTimer");
        this.pgVideoTime = time;
        // Resets before recreating, so only one video countdown runs at a time.
        destroyVideoPgTimer();
        initVideoPgTime();
        runOnUiThread(() -> {
            timePbVideo.setMax(pgVideoTime);
            timePbVideo.setProgress(pgVideoTime);
        });
        pgVideoTimer.schedule(pgVideoTimerTask, 1000, 1000);

    }
}
