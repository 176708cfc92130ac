/*
 * Plays a looping ring sound and, for the default ringtone, a repeating vibration, then stops
 * both. The player and the vibrator live in static fields shared by every caller. The start
 * methods only create them while they are null, so repeated starts do not stack. stopSound
 * releases and clears them, so the next start begins fresh.
 */
package com.code.popchat.utils;

import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.code.popchat.applicatioin.Iapplication;

public class SoundUtils {
    private static SoundUtils soundUtils;
    /**
     * Null whenever nothing is running; the start methods treat null as "not started".
     */
    private static Vibrator vibrator;
    private static MediaPlayer mediaPlayer;

    public static SoundUtils getInstance() {
        if (soundUtils == null) {
            synchronized (SoundUtils.class) {
                if (soundUtils == null) {
                    soundUtils = new SoundUtils();
                }
            }
        }
        return soundUtils;
    }

    public void startSound() {
        try {
            if (mediaPlayer == null) {
                // Uses the ringtone chosen in the system settings.
                Uri alert = RingtoneManager.getActualDefaultRingtoneUri(Iapplication.getInstance(), RingtoneManager.TYPE_RINGTONE);
                // MediaPlayer.create returns a prepared player, or null when the source can't be
                // opened. In that case the next call throws, the catch below swallows the
                // exception, and mediaPlayer stays null.
                mediaPlayer = MediaPlayer.create(Iapplication.getInstance(), alert);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
                mediaPlayer.setVolume(1f, 1f);
                mediaPlayer.setLooping(true);
            }
            if (vibrator == null) {
                vibrator = (Vibrator) Iapplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
                // The pattern alternates off and on times in milliseconds, starting with off: wait
                // 800, buzz 300, wait 700, buzz 200. Repeat index 1 loops from the 300 ms buzz
                // until cancel() is called.
                vibrator.vibrate(new long[]{800, 300, 700, 200}, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startSound(int resId) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(Iapplication.getInstance(), resId);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
                mediaPlayer.setVolume(1f, 1f);
                mediaPlayer.setLooping(true);
            }
            if (vibrator == null) {
                vibrator = (Vibrator) Iapplication.getInstance().getSystemService(Service.VIBRATOR_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // Releasing frees the player; nulling it lets the next startSound build a new one,
                // since a released player can't be restarted.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
