package com.code.popchat.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tabs switch the page (the coin card hides on Me); back once only warns, twice leaves for the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void tabsAndLeaving() {
        MainScreen.signIn(app);
        app.tap("tab_item#2").waitFor("Missed");
        app.tap("tab_item#3").waitFor("No conversations yet");
        assertTrue(app.screen().contains("[pony_coin_text]"));
        app.tap("tab_item#4").waitFor("[base_nick_name] Ann");
        assertFalse(app.screen().contains("[pony_coin_text]"));
        app.back().waitFor("Press back again to exit");
        assertTrue(app.outside.isEmpty());
        app.back();
        assertTrue(app.outside.get(0).hasCategory(Intent.CATEGORY_HOME));
    }
}
