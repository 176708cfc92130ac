package com.code.popchat.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.code.popchat.R;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Losing the network shows the banner with its text, getting it back hides it; when the server
 * drops the connection the banner shows the spinner until the app has reconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkBannerTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void networkLossBanner() {
        Context context = RuntimeEnvironment.getApplication();
        int me = MainScreen.signIn(app);
        app.idle(2000); // the app listens for network changes from 2 s after its start
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitFor("[neterror_Re] No network connection");
        shadowOf(cm).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitUntil("the banner to hide", () -> !app.screen().contains("No network connection"));
        app.server().dropConnection(me, false);
        View spinner = app.activity().findViewById(R.id.re_img);
        app.waitUntil("the spinner", spinner::isShown).waitUntil("the spinner to hide", () -> !spinner.isShown())
                .waitUntil("signed in again", () -> app.server().isOnline(me));
    }
}
