/*
 * Tests host mode by driving the app through the AppDriver rule while StubPeer connections act as
 * other devices on the same server. The "stub.hosts" property is set before the host account
 * exists and is cleared in finally, so later tests in the same JVM do not inherit it. In the call
 * test, Bob begins matching, the app accepts, and the join helper puts Bob in the room both on the
 * server and in the RTC channel. The await helper polls while the app keeps running, then takes
 * the frame.
 */
package com.code.popchat.jobs;


import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.R;
import com.code.popchat.activity.AgoraVideoChatActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MatchActivity;
import com.code.popchat.activity.ModelMatchVideoChatActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.google.protobuf.ByteString;

import batprotobuf.StrangerFinder;
import batprotobuf.UsersMid;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import stubserver.StubPeer;

/**
 * A host is reminded to go live, is taken to the match tab and switches host mode on and off;
 * after a match call a host matches on with her face in view.
 */
@RunWith(RobolectricTestRunner.class)
public class HostModeTest {

    /**
     * Codes for the frames a StubPeer sends with request and waits for with await; each request
     * passes the protobuf message built for that code.
     */
    private static final int ADD_COVER = 0xa8000024;
    private static final int RES_ADD_COVER = 0xa8000025;
    private static final int BEGIN_MATCH = 0xa7778c82;
    private static final int MATCHED_PEER = 0xa7778c86;
    private static final int JOIN_ROOM = 0xa7778c88;
    private static final int QUIT_ROOM = 0xa7778c8a;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void remindedThenOnlineAndOffline() {
        System.setProperty("stub.hosts", "tester@example.com");
        try {
            // The uid the server assigns is kept so later steps can ask the server whether this
            // host is online.
            int me = app.server().addAccount("tester@example.com", "Ann", 2, 946684800L);
            app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(HaloMainActivity.class);
            // Waiting for "Missed" makes sure the match tab has rendered before a field is set on
            // the current activity.
            app.tap("tab_item#2").waitFor("Missed");
            // the reminder comes 60 s after the main screen opens: a few seconds here
            ReflectionHelpers.setField(app.activity(), "seeTime", 2);
            // The reminder dialog is answered first, and the state starts Offline, so each tap on
            // match_switch_ll below flips it once.
            app.waitFor("[tv_ok] button: OK").pick("OK").waitFor("[match_online_state] Offline");
            app.tap("match_switch_ll").waitFor("[match_online_state] Online");
            // The label changing on screen does not prove the server saw the change, so the
            // server's own view is polled.
            app.waitUntil("the server to see the host online", () -> app.server().hostOnline(me));
            app.tap("match_switch_ll").waitFor("[match_online_state] Offline");
            app.waitUntil("the server to see the host offline", () -> !app.server().hostOnline(me));
        } finally {
            // Runs even when a wait above fails.
            System.clearProperty("stub.hosts");
        }
    }

    @Test
    public void hostMatchesOnAfterACall() throws Exception {
        System.setProperty("stub.hosts", "tester@example.com");
        // Bob's connection lives for the whole test and is closed by try-with-resources at the
        // end.
        try (StubPeer bob = new StubPeer(app.server().socketPort())) {
            app.server().addAccount("tester@example.com", "Ann", 2, 946684800L);
            // A second connection signed in as Ann adds a cover of type 1; it closes at the end of
            // this inner block, before the app itself signs in.
            try (StubPeer annElsewhere = new StubPeer(app.server().socketPort())) {
                annElsewhere.signIn("tester@example.com");
                annElsewhere.request(ADD_COVER, UsersMid.AddCoverReq.newBuilder().setType(1).setUrl("ann-1").build());
                // Waits up to 10_000 for the reply so the cover exists before the connection
                // closes.
                annElsewhere.await(RES_ADD_COVER, 10_000);
            }
            // addAccount returns Bob's uid, which is passed straight to setBalance with 500 and 0.
            app.server().setBalance(app.server().addAccount("bob@example.com", "Bob", 1, 946684800L), 500, 0);
            bob.signIn("bob@example.com");
            app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(HaloMainActivity.class);
            // Bob starts matching with uid -1 and match id "b1" before Ann taps start_match, so
            // the server has a peer to pair her with.
            bob.request(BEGIN_MATCH, StrangerFinder.begin_match.newBuilder().setUid(-1).setMatchId("b1").build());
            app.tap("start_match").waitFor(MatchActivity.class).waitFor("[confirm_ll]");
            // The room id is read from the matched_peer frame Bob receives, after the helper below
            // has waited for it.
            String room = StrangerFinder.matched_peer.parseFrom(await(bob, MATCHED_PEER)).getRoomId();
            RtcEngine bobVideo = join(bob, room);
            app.tap("confirm_ll").waitFor(AgoraVideoChatActivity.class);
            // The remote-video view being shown is taken as the sign that Bob's video reached the
            // call screen.
            app.waitUntil("Bob's video", () -> app.activity().findViewById(R.id.agora_re_call).isShown());
            // Bob ends the call on the server and in the RTC channel, which lets the app move on
            // to matching.
            bob.request(QUIT_ROOM, StrangerFinder.quit_room.newBuilder().setRoomId(room).build());
            bobVideo.leaveChannel();
            // the call over, Ann matches on: her face is in view, so the match starts at once
            app.waitFor(ModelMatchVideoChatActivity.class).idle(1500);
            // her face leaves the camera while she is matching: a countdown shows until it is back
            RtcEngine.setFaceInViewForTests(false);
            app.waitUntil("the face countdown", () -> app.activity().findViewById(R.id.face_in_ll).isShown());
            // The face flag is static on RtcEngine, so it is set back here and also in finally.
            RtcEngine.setFaceInViewForTests(true);
            app.waitUntil("the countdown gone", () -> !app.activity().findViewById(R.id.face_in_ll).isShown());
            // A new match id, "b2", starts a second round.
            bob.request(BEGIN_MATCH, StrangerFinder.begin_match.newBuilder().setUid(-1).setMatchId("b2").build());
            room = StrangerFinder.matched_peer.parseFrom(await(bob, MATCHED_PEER)).getRoomId();
            bobVideo = join(bob, room);
            app.waitUntil("the call with Bob", () -> app.activity().findViewById(R.id.calling_rl).isShown());
            bobVideo.leaveChannel();
        } finally {
            System.clearProperty("stub.hosts");
            // Restores the static flag even if a wait failed while it was false.
            RtcEngine.setFaceInViewForTests(true);
        }
    }

    /** Bob enters the room: on the server and in the RTC channel. */
    private static RtcEngine join(StubPeer peer, String roomId) throws Exception {
        // The server-side join is sent before the RTC join.
        peer.request(JOIN_ROOM, StrangerFinder.join_room.newBuilder().setRoomId(roomId).build());
        // The handler overrides nothing, so this engine only makes Bob present in the channel.
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "", new IRtcEngineEventHandler() {
        });
        engine.enableVideo();
        // Joining with peer.uid() gives the RTC channel the same uid the server knows Bob by.
        engine.joinChannel("", roomId, "", peer.uid(), null);
        return engine;
    }

    /**
     * The wait happens in app.waitUntil, which keeps the app running while it polls; only once a
     * frame with the code is pending is it taken with peer.await.
     */
    private ByteString await(StubPeer peer, int code) throws Exception {
        // The description shows the code in hex, for example MATCHED_PEER gives "a7778c86".
        app.waitUntil("the peer's " + Integer.toHexString(code), () -> peer.pending().stream().anyMatch(f -> f.code == code));
        return peer.await(code, 0);
    }
}
