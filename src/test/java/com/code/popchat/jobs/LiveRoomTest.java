package com.code.popchat.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.LiveRoomActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * The live room, opened from outside the app (nothing in it opens the room): as broadcaster the
 * user's camera is shown and watched by another device; as viewer the broadcaster's video is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** Another device's video engine in a live channel, with the uids whose video it received. */
    private static RtcEngine device(String channel, int uid, int role, List<Integer> seen) {
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "", new IRtcEngineEventHandler() {
            @Override
            public void onFirstRemoteVideoDecoded(int remote, int width, int height, int elapsed) {
                seen.add(remote);
            }
        });
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setClientRole(role);
        engine.enableVideo();
        engine.joinChannel("token", channel, null, uid, null);
        return engine;
    }

    private Intent room(int role, int remoteUid, String roomId) {
        return new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class).putExtra("role", role)
                .putExtra("remoteUid", remoteUid).putExtra("token", "token").putExtra("room_id", roomId);
    }

    private boolean showsVideo() {
        ViewGroup main = (ViewGroup) app.find("mainView");
        return main.getChildCount() == 1 && main.getChildAt(0) instanceof SurfaceView;
    }

    @Test
    public void broadcastAndWatch() {
        int me = MainScreen.signIn(app);
        List<Integer> seen = new ArrayList<>();
        app.open(room(1, 0, "live-ann")).waitFor(LiveRoomActivity.class);
        assertTrue(showsVideo());
        RtcEngine viewer = device("live-ann", 4242, Constants.CLIENT_ROLE_AUDIENCE, seen);
        app.waitUntil("the viewer to get Ann's video", () -> seen.contains(me));
        app.back().waitFor(HaloMainActivity.class);
        viewer.leaveChannel();

        RtcEngine host = device("live-bob", 4343, Constants.CLIENT_ROLE_BROADCASTER, seen);
        app.open(room(2, 4343, "live-bob")).waitFor(LiveRoomActivity.class);
        app.waitUntil("Bob's video on screen", this::showsVideo);
        host.leaveChannel();
    }

    @Test
    public void closedAtOnceJoinsNoChannel() {
        int me = MainScreen.signIn(app);
        List<Integer> seen = new ArrayList<>();
        app.open(room(1, 0, "live-cat")).waitFor(LiveRoomActivity.class);
        app.back().waitFor(HaloMainActivity.class).idle(700);
        // a room closed before its join was due leaves the user in no channel: a viewer there never sees them
        RtcEngine viewer = device("live-cat", 4444, Constants.CLIENT_ROLE_AUDIENCE, seen);
        app.idle(300);
        viewer.leaveChannel();
        assertFalse("a viewer sees Ann in the closed room", seen.contains(me));
    }
}
