package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;

import com.code.popchat.activity.ChatActivity;
import com.code.popchat.activity.ModelDetailActivity;
import com.code.popchat.activity.camera.VideoInfoShowActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import batprotobuf.UsersMid;
import stubserver.StubPeer;

/** L1, L2, X2: the live tab lists who is online; a card opens the story video, or a host's page, where a first chat is paid (and refused without diamonds). */
@RunWith(RobolectricTestRunner.class)
public class LiveCardsTest {

    private static final int ADD_COVER = 0xa8000024;
    private static final int RES_ADD_COVER = 0xa8000025;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void browseAndOpenStory() throws Exception {
        MainScreen.signIn(app);
        app.server().addAccount("bob@example.com", "Bob", 1, 946684800L);
        try (StubPeer bob = new StubPeer(app.server().socketPort())) {
            bob.signIn("bob@example.com");
            bob.request(ADD_COVER, UsersMid.AddCoverReq.newBuilder().setType(2).setUrl("story-bob").build());
            bob.await(RES_ADD_COVER, 10_000);
            app.tap("tab_item#1").waitFor("[tv_card] Bob");
            app.tap("Bob").waitFor(VideoInfoShowActivity.class).waitFor("[tv_user_name] Bob");
        }
    }

    @Test
    public void hostPageAndPaidChat() throws Exception {
        System.setProperty("stub.hosts", "eve@example.com");
        int me = MainScreen.signIn(app);
        app.server().addAccount("eve@example.com", "Eve", 2, 946684800L);
        try (StubPeer eve = new StubPeer(app.server().socketPort())) {
            eve.signIn("eve@example.com");
            app.tap("tab_item#1").waitFor("[tv_card] Eve");
            app.tap("Eve").waitFor(ModelDetailActivity.class).waitFor("[tv_status] Online");
            // without diamonds the server refuses the fee and the chat stays shut
            app.tap("tv_send_msg").idle(1000);
            assertEquals(ModelDetailActivity.class, app.activity().getClass());
            app.server().setBalance(me, 25, 0);
            app.tap("tv_send_msg").waitFor(ChatActivity.class);
            app.waitUntil("the fee taken", () -> app.server().diamonds(me) == 15);
        } finally {
            System.clearProperty("stub.hosts");
        }
    }
}
