package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;

import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** As far as the code goes: an internal server error (500) brings up the update prompt; update opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    private static final int GET_CHOOSE_PRICE = 0xa7778d02;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void serverErrorShowsUpdatePrompt() {
        app.server().failNext(GET_CHOOSE_PRICE);
        MainScreen.signIn(app);
        app.waitFor("New version").tap("tv_ok");
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), app.outside.get(0).getDataString());
    }
}
