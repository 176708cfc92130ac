/*
 * A call clock and a floating call window share this service: onTime resets mCallSeconds and posts
 * mTimeRunnable on the main looper, and each tick adds mStep and writes the time into mTimeView if
 * a window exists. showWindow builds the window, keeps the bean and sets mFloatView and mTimeView
 * only once the window is added. disWindow clears them again. The touch listener moves the window
 * through mLayoutParams, and a tap calls restoreCallScreen, which removes the window before
 * starting the call screen. onDestroy stops the tick and removes the window.
 */
package com.code.popchat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.code.agora.AgoraBean;
import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.activity.AgoraAudioChatActivity;
import com.code.popchat.activity.AgoraVideoChatActivity;
import com.code.popchat.view.permission.permission.FloatWindowManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Bound by RtcEngineManager for as long as a call lasts. It keeps the call clock, so the time
 * goes on while the call screen is closed, and shows the call in a small floating window over
 * other screens; tapping the window reopens the call screen, and the window can be dragged.
 */
public class AgoraLocalService extends Service {
    private static final String TAG = "AgoraLocalService";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main looper, so each tick runs on the UI thread where mTimeView may be updated.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds since the clock started.
     */
    private long mCallSeconds = 0;
    /**
     * Seconds added per tick and also the tick period; onTime keeps it at 1 or more.
     */
    private long mStep = 1;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mFloatView;
    private TextView mTimeView;
    private AgoraBean mAgoraBean;

    public class LocalBinder extends Binder {
        public AgoraLocalService getService() {
            return AgoraLocalService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop ticking first so no tick is posted again once the service is gone.
        mHandler.removeCallbacks(mTimeRunnable);
        disWindow();
    }

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // With step 1, after 65 ticks mCallSeconds is 65, shown as "01:05" per getStartTime's
            // format.
            mCallSeconds += mStep;
            if (mTimeView != null) {
                mTimeView.setText(getStartTime());
            }
            // The runnable reposts itself; with step 5 it adds 5 seconds every 5000 ms.
            mHandler.postDelayed(this, mStep * 1000);
        }
    };

    /**
     * (Re)starts the call clock at 0; it goes up by step seconds every step seconds.
     */
    public void onTime(long step) {
        LogUtil.d(TAG, "onTime::start call clock");
        // A step of 0 or less would add nothing and repost with no delay, so it becomes 1.
        mStep = step > 0 ? step : 1;
        mCallSeconds = 0;
        // Removing before posting keeps a second call from leaving two ticks running, which would
        // count twice as fast.
        mHandler.removeCallbacks(mTimeRunnable);
        mHandler.postDelayed(mTimeRunnable, mStep * 1000);
    }

    /**
     * The call time as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public String getStartTime() {
        return RtcEngineManager.convertToTime((int) mCallSeconds);
    }

    /**
     * Shows the floating window of the call in bean: the other user's video for a video call
     * (agoraType 0), the other user's avatar for a voice call (1), with the call time beneath.
     * Does nothing without the overlay permission or while a window is shown.
     */
    public void showWindow(AgoraBean bean) {
        // A non-null mFloatView means a window is up; the early return keeps the old bean as well.
        if (mFloatView != null || !FloatWindowManager.getInstance().checkPermission(this)) {
            LogUtil.d(TAG, "showWindow::window already shown or no permission");
            return;
        }
        mAgoraBean = bean;
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        int width;
        int height;
        if (bean.getAgoraType() == 0) {
            width = dp2px(90);
            height = dp2px(160);
            SurfaceView surfaceView = RtcEngine.CreateRendererView(getApplicationContext());
            // Keeps the video surface behind the window's own views, so the time text stays
            // visible over the video.
            surfaceView.setZOrderMediaOverlay(true);
            root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RtcEngine rtcEngine = RtcEngineManager.getRtcEngineManager().getRtcEngine();
            // Without an engine the window shows only its black background and the time.
            if (rtcEngine != null) {
                rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, bean.getRemote_uid()));
            }
        } else {
            width = dp2px(90);
            height = dp2px(110);
            ImageView avatarView = new ImageView(this);
            FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(dp2px(60), dp2px(60), Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            avatarParams.topMargin = dp2px(12);
            root.addView(avatarView, avatarParams);
            // Gender 2 gets the female default avatar; any other value the male one.
            int defaultAvatar = bean.getGender() == 2 ? R.mipmap.me_user_head_default_female : R.mipmap.me_user_head_default_male;
            Glide.with(getApplicationContext())
                    .load(bean.getAvatar())
                    .apply(RequestOptions.circleCropTransform().placeholder(defaultAvatar).error(defaultAvatar))
                    .into(avatarView);
        }
        mTimeView = new TextView(this);
        mTimeView.setTextColor(Color.WHITE);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTimeView.setGravity(Gravity.CENTER);
        // Filled at once so the window need not wait up to one step for the first tick.
        mTimeView.setText(getStartTime());
        FrameLayout.LayoutParams timeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        timeParams.bottomMargin = dp2px(6);
        root.addView(mTimeView, timeParams);

        mLayoutParams = new WindowManager.LayoutParams();
        // From Android 8 on overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and input go to the screen underneath; no layout limits lets the
        // window be dragged partly off screen.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        // Right edge with a 12 dp margin: a 1080 px wide screen at density 3 gives width 270,
        // margin 36, so x is 774 and y is 240.
        mLayoutParams.x = getResources().getDisplayMetrics().widthPixels - width - dp2px(12);
        mLayoutParams.y = dp2px(80);
        root.setOnTouchListener(new FloatTouchListener());

        try {
            // addView can throw, for example when the overlay permission was withdrawn; mFloatView
            // is set only after it succeeds, and mTimeView is cleared on failure so ticks do not
            // write to a view that was never shown.
            mWindowManager.addView(root, mLayoutParams);
            mFloatView = root;
            RtcEngineManager.getRtcEngineManager().setWindowIsShow(true);
        } catch (Exception e) {
            e.printStackTrace();
            mTimeView = null;
        }
    }

    /**
     * Removes the floating window, if one is shown. The call itself goes on.
     */
    public void disWindow() {
        if (mFloatView != null && mWindowManager != null) {
            try {
                mWindowManager.removeView(mFloatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fields and the manager's flag are reset even when no window was shown.
        mFloatView = null;
        mTimeView = null;
        RtcEngineManager.getRtcEngineManager().setWindowIsShow(false);
    }

    /**
     * Reopens the call screen of the windowed call on its restore path: the screen reads the same
     * values it handed over in the bean and does not join the channel again.
     */
    private void restoreCallScreen() {
        AgoraBean bean = mAgoraBean;
        if (bean == null) {
            return;
        }
        // Type 1 opens the voice call screen; any other type the video screen.
        Intent intent = new Intent(this, bean.getAgoraType() == 1 ? AgoraAudioChatActivity.class : AgoraVideoChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isRestorer", true);
        intent.putExtra("isJoin", true);
        intent.putExtra("uid", bean.getUid());
        intent.putExtra("room_id", bean.getRoomId());
        intent.putExtra("name", bean.getName());
        intent.putExtra("avatar", bean.getAvatar());
        intent.putExtra("isBestNum", bean.isBestNum());
        intent.putExtra("modelPrice", bean.getPrice());
        intent.putExtra("remote_uid", bean.getRemote_uid());
        intent.putExtra("selfUid", bean.getSelfUid());
        // The match flag comes from the manager, not from the bean.
        intent.putExtra("isMatch", RtcEngineManager.getRtcEngineManager().isMatch());
        if (bean.getAgoraType() == 1) {
            intent.putExtra("plusCircle", bean.getPlusCircleAvatar());
            intent.putExtra("country_code", bean.getCountry_code());
            intent.putExtra("age", bean.getAge());
            intent.putExtra("gender", bean.getGender());
        } else {
            intent.putExtra("userType", bean.getUserType());
        }
        // The window goes before the call screen opens, so the call is not shown twice.
        disWindow();
        AppManager.getAppManager().simpleStartActivity(this, intent);
    }

    private int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 90 dp at density 2.75 is 247.5, giving 248.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Drags the window with the finger; a touch that hardly moves is a tap and restores the call.
     */
    private class FloatTouchListener implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private int startX;
        private int startY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // The window position at touch down; moves are measured from here, not added
                    // step by step.
                    startX = mLayoutParams.x;
                    startY = mLayoutParams.y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A finger that moved 40 px right from the down point puts the window 40 px
                    // right of its start.
                    mLayoutParams.x = startX + (int) (event.getRawX() - downRawX);
                    mLayoutParams.y = startY + (int) (event.getRawY() - downRawY);
                    if (mFloatView != null) {
                        // mFloatView is null once the window was removed while a touch was still
                        // going.
                        mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    int touchSlop = dp2px(8);
                    // A tap only if the finger stayed under 8 dp from its down point on both axes;
                    // a longer move was a drag.
                    if (Math.abs(event.getRawX() - downRawX) < touchSlop && Math.abs(event.getRawY() - downRawY) < touchSlop) {
                        restoreCallScreen();
                    }
                    return true;
                default:
                    // Other actions, such as cancel, are not consumed.
                    return false;
            }
        }
    }
}
