package com.code.popchat.jobs;

import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubPeer;

/** A message that came while the user was away counts on the chat tab once the dialogs are synced. */
@RunWith(RobolectricTestRunner.class)
public class UnreadCountTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void unreadCountOnChatTab() throws Exception {
        int me = app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Are you there?")) {
            MainScreen.signIn(app);
            app.waitFor("[tv_new_msg] 1");
        }
    }
}
