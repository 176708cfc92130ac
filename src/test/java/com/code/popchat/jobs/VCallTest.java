package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;

import com.code.popchat.activity.AgoraAudioChatActivity;
import com.code.popchat.activity.AgoraCallActivity;
import com.code.popchat.activity.AgoraVideoChatActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import batprotobuf.MessageAgora;
import batprotobuf.StrangerFinder;
import io.agora.rtc.RtcEngine;
import stubserver.StubPeer;

/** Calls between Ann and Bob, a host: answered, refused, dialled back from the history, chat inside. */
@RunWith(RobolectricTestRunner.class)
public class VCallTest {

    static {
        System.setProperty("stub.minute.ms", "8000"); // a call minute of 8 s
    }

    @Rule
    public final AppDriver app = new AppDriver();

    /** Bob's voice call rings, Ann answers, the call runs its clock, she hangs up; his video call she refuses; one he gives up closes. */
    @Test
    public void answerVoiceCallAndRefuse() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = Calls.bob(app)) {
            String room = Calls.dial(app, bob, me, 1);
            app.waitFor(AgoraCallActivity.class).waitFor("[agora_tv_name] Bob");
            app.tap("agora_answer").idle(1000); // Bob enters the room once Ann has
            RtcEngine bobAudio = Calls.join(bob, room);
            try {
                app.waitFor(AgoraAudioChatActivity.class).waitFor("[agora_audio_tv_name] Bob");
                app.waitFor("[agora_audio_time] 00:02");
                app.tap("agora_audio_hung_up").waitFor(HaloMainActivity.class);
                Calls.await(app, bob, Calls.PEER_HANGUP);
            } finally {
                bobAudio.leaveChannel();
            }
            Calls.dial(app, bob, me, 0);
            app.waitFor(AgoraCallActivity.class).tap("agora_hung_up_right").waitFor(HaloMainActivity.class);
            Calls.await(app, bob, Calls.REJECTED_BY_PEER);
            // Bob gives up before Ann answers: her ringing screen closes
            String gaveUp = Calls.dial(app, bob, me, 0);
            app.waitFor(AgoraCallActivity.class);
            bob.request(Calls.REJECT, StrangerFinder.reject_agora.newBuilder().setRoomId(gaveUp).build());
            app.waitFor(HaloMainActivity.class).idle(1000);
        }
    }

    /**
     * Ann calls Bob back from the history, priced per minute (with no diamonds: the store
     * first); they chat in the call, Bob's words translated for her.
     */
    @Test
    public void callBackFromHistoryAndChat() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = Calls.bob(app)) {
            Calls.dial(app, bob, me, 0);
            app.waitFor(AgoraCallActivity.class).tap("agora_hung_up_right").waitFor(HaloMainActivity.class);
            app.server().setBalance(me, 0, 0);
            app.tap("tab_item#0").tap("tab_item#2").waitFor("[tv_history_name] Bob");
            app.tap("iv_history_call").waitFor("This call costs 30 diamonds per minute").pick("Buy").waitFor(GoogleBillingActivity.class);
            app.server().setBalance(me, 300, 0);
            app.back().waitFor(HaloMainActivity.class).waitFor("[pony_coin_text] 300");
            app.tap("iv_history_call").waitFor(AgoraCallActivity.class).waitFor("[tvName] Bob").waitFor("[tvVideoCallTips] 30 diamonds/min");
            StrangerFinder.agora_chat_req_info ring = StrangerFinder.agora_chat_req_info.parseFrom(Calls.await(app, bob, Calls.INCOMING_CALL));
            assertEquals("Ann", ring.getNickName());
            RtcEngine bobVideo = Calls.join(bob, ring.getRoomId());
            try {
                app.waitFor(AgoraVideoChatActivity.class).waitFor("[tvCoin] 240.0"); // two minutes charged
                app.type("edit_text", "Hi Bob").tap("emotion_send");
                MessageAgora.RcvMsgRecordAgora heard = MessageAgora.RcvMsgRecordAgora.parseFrom(Calls.await(app, bob, Calls.RCV_AGORA_MSG));
                assertEquals("Hi Bob", heard.getMsg().getMsg());
                bob.request(Calls.SEND_AGORA_MSG, MessageAgora.MsgRecordAgora.newBuilder().setRoomId(ring.getRoomId())
                        .setMsg("Hola Ann").setLang("es").setMsgFp("bob-1").build());
                app.waitFor("Hola Ann").waitFor("[en] Hola Ann");
                app.tap("agora_video_hang_up").tap("agora_video_hang_up").waitFor(HaloMainActivity.class);
                Calls.await(app, bob, Calls.PEER_HANGUP);
            } finally {
                bobVideo.leaveChannel();
            }
        }
    }
}
