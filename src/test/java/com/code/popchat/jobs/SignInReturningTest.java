package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An account the server knows signs in with Google straight to the main screen, its profile stored. */
@RunWith(RobolectricTestRunner.class)
public class SignInReturningTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void returningUserGetsMainScreen() {
        int uid = MainScreen.signIn(app);
        app.waitUntil("logged in", () -> app.server().isOnline(uid)).idle(2000).waitFor(HaloMainActivity.class);
        assertEquals("Ann", SPUserUtils.getInstance().getNickName());
        assertEquals(uid, SPUserUtils.getInstance().getUid());
    }
}
