package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.code.popchat.R;
import com.code.popchat.activity.AgoraVideoChatActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MatchActivity;
import com.code.popchat.activity.video.MatchVideoActivity;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.billing.ui.GoogleBillingDialogActivity;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import batprotobuf.Gift;
import batprotobuf.StrangerFinder;
import io.agora.rtc.RtcEngine;
import stubserver.StubPeer;

/** Random matching and the video call it leads to, with Bob, a host, as the peer. */
@RunWith(RobolectricTestRunner.class)
public class VMatchTest {

    static {
        System.setProperty("stub.minute.ms", "8000"); // a call minute of 8 s
        System.setProperty("stub.vest.ms", "2000"); // a recorded host for who waited 2 s
    }

    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Match, accept, the call (clock, per-minute charging, minimise and back, hang up),
     * a gift in the call.
     */
    @Test
    public void matchCallGiftHangUp() throws Exception {
        int me = MainScreen.signIn(app);
        app.server().setBalance(me, 500, 0);
        try (StubPeer bob = Calls.bob(app)) {
            Calls.beginMatch(bob, -1);
            app.tap("start_match").waitFor(MatchActivity.class).waitFor("[host_name] Bob");
            assertTrue(app.screen().contains("[price_tv] 30.0 diamonds/min"));
            String room = StrangerFinder.matched_peer.parseFrom(Calls.await(app, bob, Calls.MATCHED_PEER)).getRoomId();
            RtcEngine bobVideo = Calls.join(bob, room);
            try {
                app.tap("confirm_ll").waitFor(AgoraVideoChatActivity.class);
                app.waitUntil("Bob's video", () -> app.activity().findViewById(R.id.agora_re_call).isShown());
                app.waitFor("[tv_video_call_time] 00:02");
                app.waitFor("[tvCoin] 440.0"); // two minutes charged
                // the third gift, Heart, for 10 diamonds
                app.tap("open_gift_iv").waitFor("Heart").tap("Heart").tap("send_gift_btn").waitFor("Ann: Heart");
                app.waitFor("[tvCoin] 430.0");
                Gift.receive_live_gift gift = Gift.receive_live_gift.parseFrom(Calls.await(app, bob, Calls.RECEIVE_LIVE_GIFT));
                assertEquals("Heart", gift.getName());
                // a gift dearer than the balance: the store instead
                app.tap("Castle").tap("send_gift_btn").waitFor("toast: Not enough diamonds").waitFor(GoogleBillingActivity.class);
                app.back().waitFor(AgoraVideoChatActivity.class).back(); // the gift panel closes
                // minimise without the overlay permission asks for it; with it, the floating window
                app.tap("agora_change_small");
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app.outside.get(app.outside.size() - 1).getAction());
                ShadowSettings.setCanDrawOverlays(true);
                int seconds = callSeconds(app);
                app.tap("agora_change_small").waitUntil("the call screen closed", () -> !(app.activity() instanceof AgoraVideoChatActivity));
                View window = floatingWindow();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    window.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
                }
                app.waitFor(AgoraVideoChatActivity.class).waitUntil("the call clock going on", () -> callSeconds(app) > seconds);
                // hang up: tap, then tap again while the countdown runs
                app.tap("agora_video_hang_up").tap("agora_video_hang_up").waitFor(MatchActivity.class);
                StrangerFinder.sf_peer_hangup end = StrangerFinder.sf_peer_hangup.parseFrom(Calls.await(app, bob, Calls.PEER_HANGUP));
                assertEquals(me, end.getConsumer());
                assertTrue(end.getCost() >= 60);
            } finally {
                bobVideo.leaveChannel();
            }
        }
    }

    /**
     * The gender to match (with too few diamonds for it: the store), skipped by the peer and
     * skipping it, stop matching.
     */
    @Test
    public void genderSkipAndStop() throws Exception {
        int me = MainScreen.signIn(app);
        app.server().setBalance(me, 0, 0);
        app.tap("search_ll").tap("Female").waitFor("[search_tv] Female");
        app.tap("start_match").waitFor(GoogleBillingDialogActivity.class);
        app.back().waitFor(HaloMainActivity.class);
        app.server().setBalance(me, 100, 0);
        try (StubPeer bob = Calls.bob(app)) {
            Calls.beginMatch(bob, -1);
            app.tap("start_match").waitFor(MatchActivity.class).waitFor("[host_name] Bob");
            // Bob skips Ann; she sees him leave and matches on, without him
            Calls.await(app, bob, Calls.MATCHED_PEER);
            Calls.beginMatch(bob, me);
            app.waitFor("[tvOtherExitTips] Bob has left").waitUntil("matching again", () -> !app.screen().contains("[host_name]"));
            // ... and Ann skips Bob
            String bobsMatch = Calls.beginMatch(bob, -1);
            app.waitFor("[host_name] Bob").tap("pass_iv");
            StrangerFinder.match_skip skip = StrangerFinder.match_skip.parseFrom(Calls.await(app, bob, Calls.MATCH_SKIP));
            assertEquals(bobsMatch, skip.getMatchId());
            // stop matching
            app.tap("iv_exit").waitFor(HaloMainActivity.class);
            assertEquals("", SPCommonUtils.getInstance().getMatchId());
        }
    }

    /**
     * Idle on the main screen, Ann is matched on her own after a minute: Bob rings as an
     * incoming call; with too few diamonds for his price, answering opens the store; she refuses.
     */
    @Test
    public void automaticMatchWhileIdle() throws Exception {
        MainScreen.signIn(app);
        try (StubPeer bob = Calls.bob(app)) {
            Calls.beginMatch(bob, -1);
            app.idle(30_000).waitFor(MatchActivity.class).waitFor("[tvName] Bob"); // the app matches after a minute idle
            assertTrue(app.screen().contains("[tvAddress] 30.0/min"));
            app.tap("ivAnswer").waitFor(GoogleBillingDialogActivity.class);
            app.back().waitFor(MatchActivity.class).tap("ivRefuse").waitFor(HaloMainActivity.class);
            Calls.await(app, bob, Calls.MATCH_SKIP);
        }
    }

    /**
     * Nobody to match, Ann is shown Cora, a host who is away, with her price, and enters her
     * recorded video; leaving reports it. (The player needs a drawing surface Robolectric never
     * makes, so the video itself does not start here.)
     */
    @Test
    public void recordedHost() throws Exception {
        int me = MainScreen.signIn(app);
        app.server().setBalance(me, 100, 0);
        int cora = app.server().addAccount("cora@example.com", "Cora", 2, 946684800L);
        app.server().makeHost(cora);
        String video = app.server().addStoryVideo(cora, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        app.tap("start_match").waitFor(MatchActivity.class).waitFor("[host_name] Cora");
        assertTrue(app.screen().contains("[price_tv] 30.0 diamonds/min"));
        // her recording, from the file server, is what the call screen plays
        app.tap("confirm_ll").waitFor(MatchVideoActivity.class);
        assertEquals(video, app.activity().getIntent().getStringExtra("videoUrl"));
        app.tap("agora_video_hang_up").tap("agora_video_hang_up").waitFor(HaloMainActivity.class);
    }

    /** The call clock on the call screen, in seconds. */
    static int callSeconds(AppDriver app) {
        String[] t = ((TextView) app.activity().findViewById(R.id.tv_video_call_time)).getText().toString().split(":");
        return t.length < 2 ? 0 : Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    private static View floatingWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        java.util.List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        return views.get(views.size() - 1);
    }
}
