package com.code.popchat.start;

import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launched with no account, the welcome screen routes to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void noAccountRoutesToLogin() {
        app.launch().waitFor(WelcomeActivity.class).waitFor(HaloLoginActivity.class);
    }
}
