/*
 * Launches to the login screen and makes the first Google sign-in return an empty account through
 * a system property. It then checks that no dialog is left and signs in again as a new account.
 */
package com.code.popchat.jobs;

import static org.junit.Assert.assertFalse;

import com.code.popchat.activity.FirstAddCoverActivity;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving Google's chooser signs nobody in; a new Google account then opens the first-time profile screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void newUserGetsProfileSetup() {
        app.launch().waitFor(HaloLoginActivity.class);
        // The empty account means nobody is signed in. The finally block clears it so the second
        // tap signs in normally.
        System.setProperty("gms.signin.account", "");
        try {
            app.tap("google_login").idle(1000).waitFor(HaloLoginActivity.class);
        } finally {
            System.clearProperty("gms.signin.account");
        }
        // The screen dump must show no dialog after the cancelled sign-in.
        assertFalse(app.screen().contains("-- dialog"));
        app.tap("google_login").waitFor(FirstAddCoverActivity.class);
    }
}
