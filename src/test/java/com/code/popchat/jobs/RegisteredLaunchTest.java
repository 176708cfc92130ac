package com.code.popchat.jobs;

import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.WelcomeActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Once an account has signed in, the next launch routes from the welcome screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredLaunchTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void registeredAccountRoutesToMain() {
        MainScreen.signIn(app);
        app.close();
        app.launch().waitFor(WelcomeActivity.class).waitFor(HaloMainActivity.class);
    }
}
