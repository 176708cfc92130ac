/*
 * Feeds pushes straight to the app's messaging service as MESSAGING_EVENT intents, each carrying
 * one extra, then reads Robolectric's shadow notification manager. A push with only a "type" extra
 * posts nothing. A "body" extra posts notification 0 on the bat_google_push channel. Firing that
 * notification's content intent opens the main screen with its "from" extra set to 1.
 */
package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push with a notification part is shown (a data-only one is not); tapping it opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * The Robolectric application both sends the pushes and supplies the notification manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Firebase's stand-in hands a push to the app's messaging service. */
    private void push(String key, String value) {
        // The package limits delivery to this app's own service, and the single extra is the push
        // payload.
        context.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()).putExtra(key, value));
        // Gives the service time to post before the notification manager is read.
        app.idle(300);
    }

    @Test
    public void pushShownAndTappedOpensMainScreen() throws Exception {
        MainScreen.signIn(app);
        // The test moves from the main screen to the settings screen, so the later wait shows that
        // the notification tap brought the main screen back.
        app.tap("tab_item#4").tap("privacy_btn").waitFor(MeSettingActivity.class);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        push("type", "sync");
        // Notification id 0 stays empty because a data-only push shows nothing.
        assertNull(shadowOf(nm).getNotification(0));
        push("body", "Someone wants to talk to you");
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("bat_google_push", shown.getChannelId());
        assertEquals("Someone wants to talk to you", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // send() fires the PendingIntent the way a tap on the notification would.
        shown.contentIntent.send();
        app.waitFor(HaloMainActivity.class);
        // The default of -1 would show up if the notification's intent carried no "from" extra.
        assertEquals(1, app.activity().getIntent().getIntExtra("from", -1));
    }
}
