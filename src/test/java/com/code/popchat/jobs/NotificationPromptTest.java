/*
 * Checks the prompt shown when the app's notifications are off. Robolectric's notification manager
 * is set to disabled before signing in. Tapping the prompt's "open" must send the
 * app-notification-settings intent outside the app and remove the prompt.
 */
package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the app's notifications off, the main screen asks to turn them on and opens the system settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPromptTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void notificationPrompt() {
        Context context = RuntimeEnvironment.getApplication();
        // This is set before MainScreen.signIn so that notifications are already off when the main
        // screen first appears.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainScreen.signIn(app);
        app.waitFor("Turn on notifications").tap("open");
        // outside collects intents the app sent beyond itself, and the first one must be the
        // settings action.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app.outside.get(0).getAction());
        assertFalse(app.screen().contains("Turn on notifications"));
    }
}
