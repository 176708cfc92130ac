/*
 * Opens the terms and the privacy policy from the login screen's links and again from the
 * settings, checking each title. Between the two, it signs in with an account already registered
 * on the server.
 */
package com.code.popchat.jobs;

import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.activity.TermAgreementActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terms and the privacy policy open from the login screen's links and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void termsAndPrivacy() {
        // Registering the account first sends the Google sign-in straight to the main screen, not
        // to first-time profile setup.
        app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        app.launch().waitFor(HaloLoginActivity.class);
        app.tap("Terms of Service").waitFor(TermAgreementActivity.class).waitFor("[tv_title] Terms of Service");
        app.back().waitFor(HaloLoginActivity.class).tap("Privacy Policy").waitFor("[tv_title] Privacy Policy");
        // iv_back, the screen's own back control, is tried here, while the system back was used
        // above.
        app.tap("iv_back").waitFor(HaloLoginActivity.class).tap("google_login").waitFor(HaloMainActivity.class);
        app.tap("tab_item#4").tap("privacy_btn").waitFor(MeSettingActivity.class);
        // ts_si and pp_si open the same document screen, and the title tells the two apart.
        app.tap("ts_si").waitFor("[tv_title] Terms of Service").back().tap("pp_si").waitFor("[tv_title] Privacy Policy");
    }
}
