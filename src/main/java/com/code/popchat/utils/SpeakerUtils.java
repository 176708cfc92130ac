package com.code.popchat.utils;

import android.content.Context;
import android.media.AudioManager;

public class SpeakerUtils {
    /**
     * Static, so it is shared by all instances. CloseSpeaker restores whatever the last
     * OpenSpeaker saved.
     */
    private static int currVolume;
    private Context mContext;

    public SpeakerUtils(Context context) {
        this.mContext = context;
    }

    public void OpenSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // The volume is saved before it may be raised to maximum, so CloseSpeaker can put it
            // back.
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Only when the speaker was off is it switched on and the volume maxed. Otherwise only
            // the mode and saved volume change.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void CloseSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currVolume, AudioManager.STREAM_MUSIC);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
