package com.code.popchat.activity.video;

import android.content.Context;
import android.util.AttributeSet;

import com.code.library.utils.LogUtil;
import com.code.popchat.R;

import cn.jzvd.Jzvd;

/**
 * Plays the host's recorded video for a dummy video call: no controls, starts on its own, can be
 * muted, and reports progress, the start of playback, the end and errors to its listener.
 */
public class JzVideoAutoPlayer extends Jzvd {
    private static final String TAG = "JzVideoAutoPlayer";

    private OnStatusCompleteListener onStatusCompleteListener;
    /**
     * Kept so a mute chosen before the player exists is applied once playback starts.
     */
    private boolean isMute = false;
    /**
     * startPlay is reported once: playing again after a pause does not repeat it.
     */
    private boolean isStartReported = false;

    public interface OnStatusCompleteListener {
        /**
         * @param progress percent of the video played
         * @param position played time in ms
         * @param duration length of the video in ms
         */
        void onProgress(int progress, long position, long duration);

        void onComplete();

        void onError(int what, int extra);

        void startPlay();
    }

    public JzVideoAutoPlayer(Context context) {
        super(context);
    }

    public JzVideoAutoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_video_auto_player;
    }

    public void setOnStatusCompleteListener(OnStatusCompleteListener onStatusCompleteListener) {
        this.onStatusCompleteListener = onStatusCompleteListener;
    }

    /**
     * @param mute true silences the video, false restores its sound
     */
    public void setVoiceStatus(boolean mute) {
        isMute = mute;
        if (mediaInterface != null) {
            float volume = mute ? 0f : 1f;
            mediaInterface.setVolume(volume, volume);
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        LogUtil.d(TAG, "onStatePlaying");
        setVoiceStatus(isMute);
        if (onStatusCompleteListener != null && !isStartReported) {
            isStartReported = true;
            onStatusCompleteListener.startPlay();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (onStatusCompleteListener != null) {
            onStatusCompleteListener.onProgress(progress, position, duration);
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LogUtil.d(TAG, "onStateAutoComplete");
        if (onStatusCompleteListener != null) {
            onStatusCompleteListener.onComplete();
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        LogUtil.d(TAG, "onError what:" + what + " extra:" + extra);
        if (onStatusCompleteListener != null) {
            onStatusCompleteListener.onError(what, extra);
        }
    }
}
