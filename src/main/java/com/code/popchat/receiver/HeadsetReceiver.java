package com.code.popchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.code.popchat.utils.MediaManager;

/**
 * Follows the wired headset for voice message playback. Registered by the chat screen, so it also
 * gets the sticky broadcast with the current state at registration.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || !intent.hasExtra("state")) {
            return;
        }
        // state 1 = plugged in: the sound goes to the headset. 0 = pulled out: back to the
        // speaker, so a message that is playing is not cut off.
        if (intent.getIntExtra("state", 0) == 1) {
            MediaManager.getInstance().setHeadsetOpen(true);
            MediaManager.getInstance().changeToEarpiece();
        } else {
            MediaManager.getInstance().setHeadsetOpen(false);
            MediaManager.getInstance().changeToSpeaker();
        }
    }
}
