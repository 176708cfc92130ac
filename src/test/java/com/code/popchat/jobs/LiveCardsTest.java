/*
 * Tests the live tab with StubPeer users signed in from elsewhere. In the first test, Bob adds a
 * story cover and his card opens the video page; after that cover is deleted and a story video is
 * put on the server, reopening the card must play a local file with exactly the clip's bytes. In
 * the second test, Eve is a host through the "stub.hosts" property, and her page lets the user
 * start a paid chat only once a balance is set.
 */
package com.code.popchat.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.code.popchat.R;
import com.code.popchat.activity.ChatActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.ModelDetailActivity;
import com.code.popchat.activity.camera.VideoInfoShowActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import batprotobuf.UsersMid;
import stubserver.StubPeer;

/** The live tab lists who is online; a card opens the story video, or a host's page, where a first chat is paid (and refused without diamonds). */
@RunWith(RobolectricTestRunner.class)
public class LiveCardsTest {

    /**
     * Frame codes paired with the cover request and response messages sent through the StubPeer.
     */
    private static final int ADD_COVER = 0xa8000024;
    private static final int RES_ADD_COVER = 0xa8000025;
    private static final int DEL_COVER = 0xa8000020;
    private static final int RES_DEL_COVER = 0xa8000021;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void browseAndOpenStory() throws Exception {
        MainScreen.signIn(app);
        int bobUid = app.server().addAccount("bob@example.com", "Bob", 1, 946684800L);
        try (StubPeer bob = new StubPeer(app.server().socketPort())) {
            bob.signIn("bob@example.com");
            // The cover is added with type 2; the id in the reply is kept so the same cover can be
            // deleted later.
            bob.request(ADD_COVER, UsersMid.AddCoverReq.newBuilder().setType(2).setUrl("story-bob").build());
            int cover = UsersMid.AddCoverRes.parseFrom(bob.await(RES_ADD_COVER, 10_000)).getId();
            app.tap("tab_item#1").waitFor("[tv_card] Bob");
            app.tap("Bob").waitFor(VideoInfoShowActivity.class).waitFor("[tv_user_name] Bob");
            // a story video not cached yet plays, once downloaded, from its local file
            bob.request(DEL_COVER, UsersMid.DelCoverReq.newBuilder().setId(cover).build());
            // Waits for the delete to be confirmed before the story video is added.
            bob.await(RES_DEL_COVER, 10_000);
            // assertArrayEquals compares these exact bytes with the file the player gets, so any
            // partial download fails the test.
            byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
            app.server().addStoryVideo(bob.uid(), clip);
            app.back().waitFor("[tv_card] Bob").tap("Bob").waitFor(VideoInfoShowActivity.class);
            VideoView video = app.activity().findViewById(R.id.beauty_video_view);
            // The shadow's video path stays null until the page hands the view a path to play.
            app.waitUntil("the story video playing", () -> shadowOf(video).getVideoPath() != null);
            assertArrayEquals(clip, Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())));
        }
        // Bob gone, a refresh of either list leaves it empty
        app.waitUntil("Bob offline", () -> !app.server().isOnline(bobUid)).back().waitFor(HaloMainActivity.class).pull("match_history_smart_refresh").waitFor("[tvFindMore] button: Find more");
        app.tap("llHot").pull("card_smart_refresh").waitFor("[tv_card_empty] Offline");
    }

    @Test
    public void hostPageAndPaidChat() throws Exception {
        // Set before Eve's account is created; cleared in finally.
        System.setProperty("stub.hosts", "eve@example.com");
        int me = MainScreen.signIn(app);
        app.server().addAccount("eve@example.com", "Eve", 2, 946684800L);
        try (StubPeer eve = new StubPeer(app.server().socketPort())) {
            eve.signIn("eve@example.com");
            app.tap("tab_item#1").waitFor("[tv_card] Eve");
            app.tap("Eve").waitFor(ModelDetailActivity.class).waitFor("[tv_status] Online");
            // without diamonds the server refuses the fee and the chat stays shut
            app.tap("tv_send_msg").idle(1000);
            // After a second of idling, still being on the host page shows the first tap opened no
            // chat.
            assertEquals(ModelDetailActivity.class, app.activity().getClass());
            app.server().setBalance(me, 25, 0);
            app.tap("tv_send_msg").waitFor(ChatActivity.class);
            // With 25 diamonds set, reaching 15 means the server took a fee of 10.
            app.waitUntil("the fee taken", () -> app.server().diamonds(me) == 15);
        } finally {
            System.clearProperty("stub.hosts");
        }
    }
}
