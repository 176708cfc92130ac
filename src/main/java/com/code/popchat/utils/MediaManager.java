package com.code.popchat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

/**
 * Plays voice messages, one at a time, and routes them to the speaker, the earpiece or a plugged
 * headset. The chat screen switches the route from the proximity sensor and HeadsetReceiver keeps
 * the headset state.
 */
public class MediaManager {
    private static MediaManager instance;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private PowerManager.WakeLock mWakeLock;
    private boolean isHeadsetOpen = false;

    private MediaManager() {
        Context context = com.blankj.utilcode.util.Utils.getApp();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /**
     * Plays the voice file at filePath from the start, stopping whatever played before. Without a
     * headset the sound starts on the speaker. onCompletionListener is called at the end.
     */
    public void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // A failed file resets the player instead of leaving it in the error state.
                mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    mMediaPlayer.reset();
                    return false;
                });
            } else {
                mMediaPlayer.reset();
            }
            if (!isHeadsetOpen) {
                changeToSpeaker();
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Position of the playback in milliseconds, 0 with nothing loaded.
     */
    public int getCurrentTime() {
        try {
            return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Length of the loaded voice message in milliseconds, 0 with nothing loaded.
     */
    public int getTotalTime() {
        try {
            return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Plays the current message again from its start, used when the phone is raised to the ear so
     * nothing is missed while switching to the earpiece.
     */
    public void reStart() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void changeToSpeaker() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void changeToEarpiece() {
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Turns the screen off while the phone is held to the ear (proximity wake lock), so the cheek
     * does not touch the screen. setScreenOn lets it on again.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void setScreenOff() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) com.blankj.utilcode.util.Utils.getApp().getSystemService(Context.POWER_SERVICE);
            if (powerManager == null || !powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                return;
            }
            mWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MediaManager");
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public void setScreenOn() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    public boolean isHeadsetOpen() {
        return isHeadsetOpen;
    }

    public void setHeadsetOpen(boolean headsetOpen) {
        isHeadsetOpen = headsetOpen;
    }

    /**
     * Stops and frees the player, lets the screen on and puts the sound back on the speaker. The
     * next playSound creates a new player.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setScreenOn();
        changeToSpeaker();
    }
}
