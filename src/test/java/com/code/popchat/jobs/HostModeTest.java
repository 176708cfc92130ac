package com.code.popchat.jobs;


import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** L4, L3: a host is reminded to go live, is taken to the match tab and switches host mode on and off. */
@RunWith(RobolectricTestRunner.class)
public class HostModeTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void remindedThenOnlineAndOffline() {
        System.setProperty("stub.hosts", "tester@example.com");
        try {
            int me = app.server().addAccount("tester@example.com", "Ann", 2, 946684800L);
            app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(HaloMainActivity.class);
            app.tap("tab_item#2").waitFor("Missed");
            // the reminder comes 60 s after the main screen opens: a few seconds here
            ReflectionHelpers.setField(app.activity(), "seeTime", 2);
            app.waitFor("[tv_ok] button: OK").pick("OK").waitFor("[match_online_state] Offline");
            app.tap("match_switch_ll").waitFor("[match_online_state] Online");
            app.waitUntil("the server to see the host online", () -> app.server().hostOnline(me));
            app.tap("match_switch_ll").waitFor("[match_online_state] Offline");
            app.waitUntil("the server to see the host offline", () -> !app.server().hostOnline(me));
        } finally {
            System.clearProperty("stub.hosts");
        }
    }
}
