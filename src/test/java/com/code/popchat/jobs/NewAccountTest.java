/*
 * Tests a first sign-in that creates a new account. The server's registration bonus is set through
 * a system property only while the app launches and reaches the first-profile screen. The test
 * then checks that AppsFlyer logged exactly launch_app and registration in that order, fills in
 * the profile, and dismisses the bonus tip showing 20 diamonds.
 */
package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.appsflyer.AppsFlyerLib;
import com.code.popchat.activity.FirstAddCoverActivity;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One path: a new account. AppsFlyer gets launch_app and registration; after the first
 * profile the main screen shows the registration bonus the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void newAccountEventsAndBonusTip() {
        // Cleared in finally right after the login step, so it affects only the account created
        // there.
        System.setProperty("stub.register.bonus", "20");
        try {
            app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(FirstAddCoverActivity.class);
        } finally {
            System.clearProperty("stub.register.bonus");
        }
        List<String> events = new ArrayList<>();
        for (AppsFlyerLib.Event e : AppsFlyerLib.getInstance().getLoggedEvents()) {
            events.add(e.name);
        }
        // The comparison is on the whole ordered list, so an extra, missing or reordered event
        // fails.
        assertEquals(Arrays.asList("launch_app", "registration"), events);
        // pick("OK") confirms the birthday picker that tv_birthday opens.
        app.type("et_nickname", "Ann").tap("rb_male").tap("tv_birthday").pick("OK").tap("btn_submit")
                .waitFor(HaloMainActivity.class).waitFor("You received 20 diamonds");
        app.tap("tv_ok");
        // Tapping tv_ok must remove the tip from the screen.
        assertFalse(app.screen().contains("You received"));
    }
}
