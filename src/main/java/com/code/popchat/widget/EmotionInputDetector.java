/*
 * Wires a chat screen's input bar into one object that is built by chaining calls. with() creates
 * it, the set and bind calls store the views and the peer's details, and build() must come last
 * because it hides the panels, fills the "more" pager and attaches the voice touch handler, using
 * the emotion view and the setVoicePager views without null checks. The emoji panel and the "more"
 * panel are kept mutually exclusive, and the soft keyboard is hidden when either opens. Voice
 * notes flow from onVoiceTouch to startRecord, then to recordTick every 100 ms, then to
 * stopRecord, all sharing mediaRecorder, voiceFile and recordStart. A null mediaRecorder means no
 * recording is live.
 */
package com.code.popchat.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.activity.ChooseGiftActivity;
import com.code.popchat.netty.TempChatSenderManagement;
import com.code.popchat.service.RtcEngineManager;
import com.code.popchat.utils.MediaUtils;
import com.code.popchat.utils.ToastUtil;
import com.code.popchat.view.VoiceRectView;

import java.io.File;

/**
 * The chat input bar. The add button opens the "more" panel: its function row (emoji, album) and
 * the hold-to-talk voice button; emoji opens the emoji panel. The send button sends the typed
 * text, the gift button opens the gift list (result 211), album the picture and video picker
 * (result 208), and setOnClickSelect("video") calls the peer. Holding the voice button records
 * (RECORD_AUDIO asked with request 10001 when missing); sliding left and letting go drops the
 * recording, letting go sends it. A back press closes an open panel first.
 */
public class EmotionInputDetector {
    private static final String TAG = "EmotionInputDetector";
    private static final int ALBUM_REQUEST = 208;
    private static final int GIFT_REQUEST = 211;
    private static final int RECORD_AUDIO_REQUEST = 10001;
    /**
     * Recordings that end sooner are deleted, and a too-short toast is shown unless the user
     * cancelled.
     */
    private static final int MIN_VOICE_MS = 1000;
    /**
     * recordTick ends and sends the recording once this much time has passed, and stopRecord caps
     * the reported length at 60 seconds.
     */
    private static final int MAX_VOICE_MS = 60 * 1000;

    private final Activity mActivity;
    private final InputMethodManager mInputManager;
    private View mEmotionLayout;
    private ViewPager mViewPager;
    private EditText mEditText;
    private ImageView mSendButton;
    private ImageView mAddButton;
    private ImageView mGiftButton;
    /**
     * Peer id: the addressee of sent text and voice and the callee of the video call.
     */
    private int uid;
    /**
     * When true, the "video" selection returns without calling.
     */
    private boolean isSupport;
    /**
     * This field, avatar, userName, plusCircle, cCover_type and cCover_url are only handed to
     * startCallVideo, unchanged.
     */
    private int aorgaUserType;
    private String avatar;
    private String userName;
    private int fid;
    private String plusCircle;
    private int cCover_type;
    private String cCover_url;

    /**
     * Pager inside the "more" panel; build() gives it a MorePagerAdapter.
     */
    private ViewPager vpItem;
    private LinearLayout moreLl;
    /**
     * Recording overlay, made visible only after the recorder has started and hidden again in
     * stopRecord.
     */
    private RelativeLayout voiceRl;
    private ImageView voiceIv;
    private TextView timeTv;
    private ImageView leftSlideIv;
    /**
     * delUp is shown while holding normally, and delOn once the finger has passed the cancel
     * distance (see showCancel).
     */
    private ImageView delUp;
    private ImageView delOn;
    private VoiceRectView leftVola;
    private VoiceRectView rightVola;
    /**
     * Optional: build() hides it only if setTimer gave it.
     */
    private RelativeLayout rlTime;
    private ImageView ivTime;

    /**
     * Main-looper handler, so recordTick can touch views; cancel() clears everything posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder mediaRecorder;
    private File voiceFile;
    /**
     * elapsedRealtime at start, so measured durations are unaffected by wall-clock changes.
     */
    private long recordStart;
    /**
     * Raw X of the finger at ACTION_DOWN; the cancel test measures leftward travel from here.
     */
    private float downX;
    /**
     * Updated by showCancel on each move and read at ACTION_UP to drop the recording instead of
     * sending it.
     */
    private boolean isCancelVoice;

    /**
     * Reschedules itself every 100 ms while recording, updating the seconds label and both volume
     * bars. For example, 2,350 ms elapsed shows 2''.
     */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            // Guards against a tick that runs after stopRecord has nulled the recorder.
            if (mediaRecorder == null) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - recordStart;
            // Reaching the limit ends the recording as sent, not as cancelled.
            if (elapsed >= MAX_VOICE_MS) {
                stopRecord(false);
                return;
            }
            timeTv.setText(elapsed / 1000 + "''");
            float level = 0f;
            try {
                // getMaxAmplitude gives the peak since the previous call, from 0 to 32767, so
                // level runs from 0 to 1; for example, 16384 gives about 0.5.
                level = mediaRecorder.getMaxAmplitude() / 32767f;
            } catch (IllegalStateException e) {
                // A recorder in a bad state just shows level 0 for this tick.
                e.printStackTrace();
            }
            leftVola.setVolume(level);
            rightVola.setVolume(level);
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Private: instances come only from with().
     */
    private EmotionInputDetector(Activity activity) {
        mActivity = activity;
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionInputDetector with(Activity activity) {
        return new EmotionInputDetector(activity);
    }

    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionInputDetector setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        return this;
    }

    public EmotionInputDetector setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public EmotionInputDetector setIsSupport(boolean isSupport) {
        this.isSupport = isSupport;
        return this;
    }

    public EmotionInputDetector setAorgaUserType(int aorgaUserType) {
        this.aorgaUserType = aorgaUserType;
        return this;
    }

    public EmotionInputDetector setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public EmotionInputDetector setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public EmotionInputDetector setFid(int fid) {
        this.fid = fid;
        return this;
    }

    public EmotionInputDetector setPlusCircle(String plusCircle) {
        this.plusCircle = plusCircle;
        return this;
    }

    public void setcCover_type(int cCover_type) {
        this.cCover_type = cCover_type;
    }

    public void setcCover_url(String cCover_url) {
        this.cCover_url = cCover_url;
    }

    /**
     * Stores the recording views and the "more" pager; build() and the recording code use them
     * without null checks, so this must run before build().
     */
    public EmotionInputDetector setVoicePager(ViewPager vpItem, LinearLayout moreLl, RelativeLayout voiceRl,
                                              ImageView voiceIv, TextView timeTv, ImageView leftSlideIv,
                                              ImageView delUp, ImageView delOn, VoiceRectView left, VoiceRectView right) {
        this.vpItem = vpItem;
        this.moreLl = moreLl;
        this.voiceRl = voiceRl;
        this.voiceIv = voiceIv;
        this.timeTv = timeTv;
        this.leftSlideIv = leftSlideIv;
        this.delUp = delUp;
        this.delOn = delOn;
        this.leftVola = left;
        this.rightVola = right;
        return this;
    }

    /**
     * The timed-message views. The sender has no timed messages, so they stay hidden.
     */
    public EmotionInputDetector setTimer(RelativeLayout rlTime, ImageView ivTime) {
        this.rlTime = rlTime;
        this.ivTime = ivTime;
        return this;
    }

    /**
     * Returning false from the touch listener leaves the EditText to handle the tap itself, so
     * cursor placement still works. A tap that ends over an open panel also closes the panels and
     * raises the keyboard.
     */
    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        mEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && isPanelShown()) {
                hidePanels();
                showSoftInput();
            }
            return false;
        });
        return this;
    }

    public EmotionInputDetector bindToSendButton(ImageView sendButton) {
        mSendButton = sendButton;
        mSendButton.setOnClickListener(v -> {
            String text = mEditText.getText().toString();
            // Whitespace-only input such as "   " is ignored and left in the field; other text is
            // sent exactly as typed, surrounding spaces included.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            TempChatSenderManagement.getInstance().sendText(uid, text);
            mEditText.setText("");
        });
        return this;
    }

    public EmotionInputDetector bindToAddButton(ImageView addButton) {
        mAddButton = addButton;
        mAddButton.setOnClickListener(v -> {
            // An open "more" panel closes and the keyboard comes up. A closed one opens after the
            // keyboard is hidden and the emoji panel is closed.
            if (moreLl.isShown()) {
                hideEmotionLayout(true);
            } else {
                hideSoftInput();
                mEmotionLayout.setVisibility(View.GONE);
                moreLl.setVisibility(View.VISIBLE);
            }
        });
        return this;
    }

    public EmotionInputDetector bindToGiftButton(ImageView giftButton) {
        mGiftButton = giftButton;
        mGiftButton.setOnClickListener(v ->
                mActivity.startActivityForResult(new Intent(mActivity, ChooseGiftActivity.class), GIFT_REQUEST));
        return this;
    }

    public EmotionInputDetector build() {
        // ADJUST_RESIZE shrinks the window for the keyboard so the bar stays above it;
        // STATE_HIDDEN keeps the keyboard closed on entry despite the focus requested in
        // bindToEditText.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mEmotionLayout.setVisibility(View.GONE);
        moreLl.setVisibility(View.GONE);
        voiceRl.setVisibility(View.GONE);
        if (rlTime != null) {
            rlTime.setVisibility(View.GONE);
        }
        vpItem.setAdapter(new MorePagerAdapter());
        timeTv.setText("");
        // Returning true consumes the whole gesture, so voiceIv keeps receiving MOVE and UP after
        // DOWN.
        voiceIv.setOnTouchListener((v, event) -> {
            onVoiceTouch(event);
            return true;
        });
        return this;
    }

    /**
     * "video" calls the peer (not in a support chat); "album" opens the picture and video picker;
     * "emoji" opens the emoji panel.
     */
    public void setOnClickSelect(String select) {
        LogUtil.d(TAG, "setOnClickSelect: " + select);
        // Unknown values do nothing; a null select throws here, because a switch on a String calls
        // hashCode.
        switch (select) {
            case "video":
                if (isSupport) {
                    return;
                }
                RtcEngineManager.getRtcEngineManager().setContext(mActivity);
                RtcEngineManager.getRtcEngineManager().startCallVideo(uid, userName, avatar, aorgaUserType, 0,
                        plusCircle, cCover_type, cCover_url);
                break;
            case "album":
                // Both panels close before the picker opens.
                hidePanels();
                MediaUtils.getImageAndVideo(mActivity, ALBUM_REQUEST);
                break;
            case "emoji":
                hideSoftInput();
                moreLl.setVisibility(View.GONE);
                mEmotionLayout.setVisibility(View.VISIBLE);
                // The pager is optional; when present, each opening starts on its first page.
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            default:
                break;
        }
    }

    private boolean isPanelShown() {
        // isShown is true only if the view and every ancestor are visible, so panels inside a
        // hidden parent count as closed.
        return mEmotionLayout.isShown() || moreLl.isShown();
    }

    private void hidePanels() {
        mEmotionLayout.setVisibility(View.GONE);
        moreLl.setVisibility(View.GONE);
    }

    /**
     * Closes the emoji and "more" panels; showSoftInput then brings the keyboard up.
     */
    public void hideEmotionLayout(boolean showSoftInput) {
        hidePanels();
        if (showSoftInput) {
            showSoftInput();
        }
    }

    private void showSoftInput() {
        mEditText.requestFocus();
        // Posting lets the request run after the focus change has been processed.
        mEditText.post(() -> mInputManager.showSoftInput(mEditText, 0));
    }

    public void hideSoftInput() {
        // Uses the field's window token, so the EditText must be bound first.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * True when the back press only closed an open panel.
     */
    public boolean interceptBackPress() {
        if (isPanelShown()) {
            hidePanels();
            return true;
        }
        return false;
    }

    /**
     * Drops a recording in progress and stops every pending tick; called when the screen goes.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        // stopRecord(true) deletes the file and sends nothing, with no toast.
        if (mediaRecorder != null) {
            stopRecord(true);
        }
    }

    private void onVoiceTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without the permission the request is made and this press records nothing. Later
                // MOVE and UP events see a null recorder and are ignored, so the user must press
                // again after granting.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO},
                            RECORD_AUDIO_REQUEST);
                    return;
                }
                downX = event.getRawX();
                isCancelVoice = false;
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaRecorder == null) {
                    return;
                }
                // a quarter of the screen to the left turns the recording into "release to cancel"
                float cancelDistance = mActivity.getResources().getDisplayMetrics().widthPixels / 4f;
                // Example: on a 1080 px wide screen the threshold is 270 px, so sliding 300 px
                // left shows the cancel state and sliding back under 270 px restores it.
                showCancel(downX - event.getRawX() > cancelDistance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mediaRecorder != null) {
                    // ACTION_CANCEL, sent when the gesture is taken away, always drops the
                    // recording.
                    stopRecord(isCancelVoice || event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
    }

    private void showCancel(boolean cancel) {
        isCancelVoice = cancel;
        delUp.setVisibility(cancel ? View.GONE : View.VISIBLE);
        delOn.setVisibility(cancel ? View.VISIBLE : View.GONE);
        leftSlideIv.setVisibility(cancel ? View.GONE : View.VISIBLE);
    }

    private void startRecord() {
        // Files go under the cache dir's voice folder, named by the current time in milliseconds
        // with an .aac extension.
        File dir = new File(mActivity.getCacheDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        voiceFile = new File(dir, System.currentTimeMillis() + ".aac");
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
            // start. Calling these steps out of order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(voiceFile.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            voiceFile.delete();
            return;
        }
        // Set only after start succeeds, so durations count from real recording time.
        recordStart = SystemClock.elapsedRealtime();
        voiceRl.setVisibility(View.VISIBLE);
        leftVola.reset();
        rightVola.reset();
        showCancel(false);
        timeTv.setText("0''");
        // Posted rather than run directly; the first tick runs on the next main-loop turn.
        handler.post(recordTick);
    }

    /**
     * Ends the recording. Dropped when cancel or shorter than a second, sent otherwise.
     */
    private void stopRecord(boolean cancel) {
        // Removed first so a queued tick cannot run against the recorder being released.
        handler.removeCallbacks(recordTick);
        // Measured before stop(), which can itself take time.
        long duration = SystemClock.elapsedRealtime() - recordStart;
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start throws: nothing was recorded
            stopped = false;
        }
        // Released whether or not stop() succeeded, so the microphone is always freed.
        mediaRecorder.release();
        mediaRecorder = null;
        voiceRl.setVisibility(View.GONE);
        timeTv.setText("");
        // Example: let go at 800 ms and the file is deleted and the toast shown; slide left and
        // let go at 5 s and it is deleted silently; let go at 12.4 s and it is sent.
        if (cancel || !stopped || duration < MIN_VOICE_MS) {
            voiceFile.delete();
            if (!cancel) {
                ToastUtil.showShort(mActivity.getString(R.string.voice_too_short));
            }
            return;
        }
        // The cast binds to the Math.min result and integer division then truncates: 12,400 ms
        // gives 12, and 60,050 ms is capped to 60,000 and gives 60.
        int seconds = (int) Math.min(duration, MAX_VOICE_MS) / 1000;
        TempChatSenderManagement.getInstance().sendVoice(uid, voiceFile.getPath(), seconds);
    }

    /**
     * The function row of the "more" panel: emoji and album.
     */
    private class MorePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A single page holds the whole function row.
            return 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the row view itself, so the key is the view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout row = new LinearLayout(mActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Width 0 with weight 1 makes the two cells share the row equally.
            row.addView(cell(R.string.more_emoji, "emoji"),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(cell(R.string.more_album, "album"),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            container.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return row;
        }

        private TextView cell(int textRes, String select) {
            TextView tv = new TextView(mActivity);
            tv.setText(textRes);
            tv.setGravity(Gravity.CENTER);
            // 12 dp converted to pixels; for example, density 3 gives 36 px.
            int padding = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
            tv.setPadding(padding, padding, padding, padding);
            // Each cell routes through setOnClickSelect, so it behaves exactly like that
            // selection.
            tv.setOnClickListener(v -> setOnClickSelect(select));
            return tv;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the row view, so it is removed directly.
            container.removeView((View) object);
        }
    }
}
