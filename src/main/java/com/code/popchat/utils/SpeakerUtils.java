package com.code.popchat.utils;

import android.content.Context;
import android.media.AudioManager;

public class SpeakerUtils {
    /**
     * Static, so it is shared by all instances. CloseSpeaker restores whatever the last
     * OpenSpeaker saved, once; -1 means nothing is saved.
     */
    private static int currVolume = -1;
    private Context mContext;

    public SpeakerUtils(Context context) {
        this.mContext = context;
    }

    public void OpenSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // Only when the speaker was off is the volume saved, the speaker switched on and the
            // volume maxed, so CloseSpeaker can put the volume back. Otherwise only the mode
            // changes.
            if (!audioManager.isSpeakerphoneOn()) {
                currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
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
                    if (currVolume >= 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                currVolume, 0);
                        currVolume = -1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
