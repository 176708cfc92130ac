package com.code.popchat.jobs;

import static org.junit.Assert.assertTrue;

import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubPeer;

/** A message pushed from another user slides in as a banner with the sender and the text, and hides after about 4 s. */
@RunWith(RobolectricTestRunner.class)
public class MessageBannerTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void bannerForNewMessage() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Hi Ann")) {
            app.waitFor("[msg_textView] Hi Ann");
            assertTrue(app.screen().contains("[userNikeName] Bob"));
            app.waitUntil("the banner to hide", () -> !app.screen().contains("Hi Ann"));
        }
    }
}
