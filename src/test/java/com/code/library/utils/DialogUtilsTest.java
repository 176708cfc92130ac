/*
 * Tests that the loading dialog closes itself after DEFAULT_DELAY_TIME and calls the time-out
 * listener once, and that an earlier dismiss cancels this. Because DialogUtils is a singleton, the
 * listener is set again before each test and counts into a one-slot array.
 */
package com.code.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The loading dialog's time-out (ChatActivity and EditInfoActivity show "no network" on it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    private final int[] timeOuts = new int[1];
    private Activity activity;

    @Before
    public void setUp() {
        // Builds a fully set-up activity for the dialog to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtils.getInstence().setDialogTimeOutListener(() -> timeOuts[0]++);
    }

    @Test
    public void timeOutClosesDialogAndTellsListener() {
        DialogUtils.getInstence().showDialog(activity, "");
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Advances the paused main looper by exactly the delay, so a time-out posted with it comes
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DialogUtils.DEFAULT_DELAY_TIME));

        assertFalse(dialog.isShowing());
        assertEquals(1, timeOuts[0]);
    }

    @Test
    public void dismissStopsTimeOut() {
        DialogUtils.getInstence().showDialog(activity, "");
        // Dismissing before the delay ends must cancel the pending time-out, so the count stays 0.
        DialogUtils.getInstence().dismiss();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DialogUtils.DEFAULT_DELAY_TIME));

        assertEquals(0, timeOuts[0]);
    }
}
