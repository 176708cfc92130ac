package com.code.popchat.jobs;

import com.code.popchat.start.AppDriver;

import com.google.protobuf.ByteString;

import org.robolectric.RuntimeEnvironment;

import batprotobuf.StrangerFinder;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import stubserver.StubPeer;

/** Steps the match and call job tests share: Bob, a host, as the second user. */
final class Calls {

    static final int BEGIN_MATCH = 0xa7778c82;
    static final int MATCHED_PEER = 0xa7778c86;
    static final int JOIN_ROOM = 0xa7778c88;
    static final int PEER_HANGUP = 0xa7778c91;
    static final int DIAL = 0xa7778c92;
    static final int RES_DIAL = 0xa7778c93;
    static final int INCOMING_CALL = 0xa7778c94;
    static final int MATCH_SKIP = 0xa7778c95;
    static final int REJECT = 0xa7778c96;
    static final int REJECTED_BY_PEER = 0xa7778c99;
    static final int QUIT_ROOM = 0xa7778c8a;
    static final int SEND_AGORA_MSG = 0xa800003a;
    static final int RCV_AGORA_MSG = 0xa800003c;
    static final int RECEIVE_LIVE_GIFT = 0xa7778c76;

    private Calls() {
    }

    /** Bob, a host (30 diamonds a minute), signs in from elsewhere. */
    static StubPeer bob(AppDriver app) throws Exception {
        int uid = app.server().addAccount("bob@example.com", "Bob", 2, 946684800L);
        app.server().makeHost(uid);
        StubPeer bob = new StubPeer(app.server().socketPort());
        bob.signIn("bob@example.com");
        return bob;
    }

    /** The next frame with this code the peer receives, the app running while it waits. */
    static ByteString await(AppDriver app, StubPeer peer, int code) throws Exception {
        app.waitUntil("the peer's " + Integer.toHexString(code), () -> peer.pending().stream().anyMatch(f -> f.code == code));
        return peer.await(code, 0);
    }

    /** The peer starts a match with its own match id, leaving out the user skipped (or none, -1); returns the id. */
    static String beginMatch(StubPeer peer, int skipped) throws Exception {
        String id = "m" + System.nanoTime();
        peer.request(BEGIN_MATCH, StrangerFinder.begin_match.newBuilder().setUid(skipped).setMatchId(id).build());
        return id;
    }

    /** The peer calls uid (mediaType 0 video, 1 voice); returns the room id. */
    static String dial(AppDriver app, StubPeer peer, int uid, int mediaType) throws Exception {
        peer.request(DIAL, StrangerFinder.dial_agora.newBuilder().setUid(uid).setMediaType(mediaType).build());
        return StrangerFinder.dial_agora_ack.parseFrom(await(app, peer, RES_DIAL)).getRoomId();
    }

    /** The peer enters the room: on the server and in the RTC channel; the caller leaves the returned engine's channel. */
    static RtcEngine join(StubPeer peer, String roomId) throws Exception {
        peer.request(JOIN_ROOM, StrangerFinder.join_room.newBuilder().setRoomId(roomId).build());
        RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "", new IRtcEngineEventHandler() {
        });
        engine.enableVideo();
        engine.joinChannel("", roomId, "", peer.uid(), null);
        return engine;
    }
}
