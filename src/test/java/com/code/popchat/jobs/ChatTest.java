package com.code.popchat.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.popchat.activity.ChatActivity;
import com.code.popchat.activity.ModelDetailActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MeSettingActivity;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import batprotobuf.Message;
import batprotobuf.UsersMid;
import stubserver.StubPeer;

/** Chat jobs: open a conversation, send a text, voice, receive, resend or delete a failed message, copy or delete, chat with support. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static final int RCV_ONLINE_MSG = 0xa8000009;
    private static final int RES_SEND_MSG = 0xa8000002;
    private static final int BLACK_FOR_BOARD = 0xa800002e;
    private static final int RES_BLACK_FOR_BOARD = 0xa800002f;

    // the app's database outlives a test in this JVM: each test has its own texts
    @Rule
    public final AppDriver app = new AppDriver();

    /** Ann opens Bob's conversation from its row on the chat tab. */
    static void openFromChatTab(AppDriver app, String last) {
        app.tap("tab_item#3").waitFor("[tv_content] " + last);
        app.tap("tv_name").waitFor(ChatActivity.class).waitFor("[msg_content_tv] button: " + last);
    }

    /** Opens the input panel and holds the voice button down for ms. */
    private static void holdVoice(AppDriver app, long ms) {
        app.tap("emotion_add");
        View voice = app.find("voice_iv");
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        app.idle(ms);
        voice.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static int failed(AppDriver app) {
        return app.screen().split("\\[iv_send_fail\\]", -1).length - 1;
    }

    /** The next message Bob receives online, the app running meanwhile (and a moment after, for its ack). */
    static Message.Msg_record received(AppDriver app, StubPeer bob) throws Exception {
        app.waitUntil("a message to " + bob.uid(), () -> bob.pending().stream().anyMatch(f -> f.code == RCV_ONLINE_MSG)).idle(300);
        return Message.Rcv_online_msg_record.parseFrom(bob.await(RCV_ONLINE_MSG, 10_000)).getMsg();
    }

    /** Bob sends to a text message (and waits for its ack). */
    static void say(StubPeer bob, int to, String text) throws Exception {
        bob.request(MainScreen.SEND_MSG, Message.Msg_record.newBuilder().setMsgType(1).setMsgFp("fp-" + text).setToUid(to)
                .setContentType(0).setContent(text).setSendTime(System.currentTimeMillis()).build());
        bob.await(RES_SEND_MSG, 10_000);
    }

    /**
     * Bob's messages, sent while Ann is away (more than the sync's page), all come with the sync; the chat
     * tab's row opens the chat, where Ann's reply (not an empty one) reaches Bob and his next message shows at once;
     * his photo sent while she is away downloads whole after she signs in; too short a voice message is dropped.
     */
    @Test
    public void openReceiveAndReply() throws Exception {
        int me = app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Hi Ann"); StubPeer files = bob.files(app.server().filePort())) {
            app.server().setBalance(bob.uid(), 10, 0);
            byte[] photo = new byte[3000];
            new Random(28).nextBytes(photo);
            for (int i = 1; i <= 21; i++) {
                if (i == 3) { // the oldest of the page that comes with the dialogs, so handled first
                    MediaViewTest.send(bob, me, "fp-away", MediaViewTest.put(files, "fp-away", photo), 1, "jpg");
                    bob.await(RES_SEND_MSG, 10_000);
                }
                say(bob, me, "Missed " + i);
            }
            MainScreen.signIn(app);
            openFromChatTab(app, "Missed 21");
            app.waitUntil("the offline page", () -> TempChatMessageHelper.getSingleton().getData(bob.uid(), 0).stream()
                    .filter(m -> m.getContent().startsWith("Missed ")).count() == 21);
            assertArrayEquals(photo, MediaViewTest.downloaded(app, "fp-away"));
            app.type("editText", "  ").tap("tvSend");
            app.type("editText", "Hello Bob").tap("tvSend").waitFor("[msg_content_tv] button: Hello Bob");
            Message.Msg_record got = received(app, bob);
            assertEquals("Hello Bob", got.getContent());
            assertEquals(me, got.getFromUid());
            say(bob, me, "Welcome back");
            app.waitFor("[msg_content_tv] button: Welcome back");
            // a voice message held for less than a second is dropped
            holdVoice(app, 300);
            app.waitFor("toast: Too short");
        }
    }

    /** While Bob blocks Ann her messages fail; one failed row is deleted, the other resent once the block is lifted. */
    @Test
    public void resendOrDeleteFailed() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Are you in?")) {
            bob.request(BLACK_FOR_BOARD, UsersMid.BlackUserForBoard.newBuilder().setUid(me).build());
            bob.await(RES_BLACK_FOR_BOARD, 10_000);
            openFromChatTab(app, "Are you in?");
            int failed = failed(app); // rows of earlier tests in this JVM may show failed too
            app.type("editText", "one").tap("tvSend").waitUntil("one failed", () -> failed(app) == failed + 1);
            app.type("editText", "two").tap("tvSend").waitUntil("two failed", () -> failed(app) == failed + 2);
            app.tap("iv_send_fail#" + (failed + 1)).tap("delet_RL").waitUntil("two deleted", () -> !app.screen().contains("button: two"));
            app.server().unblock(bob.uid(), me);
            app.tap("iv_send_fail#" + failed).tap("retransmission").waitFor("[msg_content_tv] button: one");
            assertEquals("one", received(app, bob).getContent());
            app.waitUntil("one sent", () -> failed(app) == failed);
            // a voice note whose upload failed, resent, must not reach Bob without its file
            holdVoice(app, 1500);
            app.tap("emotion_add").waitUntil("the voice note failed", () -> failed(app) == failed + 1);
            app.tap("iv_send_fail#" + failed).tap("retransmission").idle(2000);
            for (StubPeer.Frame f : bob.pending()) {
                Message.Msg_record m = f.code == RCV_ONLINE_MSG ? Message.Rcv_online_msg_record.parseFrom(f.data).getMsg() : null;
                assertFalse("a voice message without its file: " + m, m != null && m.getContentType() == 2 && !m.getContent().contains("lordHash"));
            }
        }
    }

    /** A long press on a message copies its text, another deletes it. */
    @Test
    public void copyAndDelete() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Copy me")) {
            openFromChatTab(app, "Copy me");
            app.find("Copy me").performLongClick();
            app.idle(300).tap("copy").waitFor("toast: Copied");
            ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("Copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
            app.find("Copy me").performLongClick();
            app.idle(300).tap("delete").waitUntil("the message deleted", () -> !app.screen().contains("Copy me"));
            app.tap("ivBack").tap("tv_name").waitFor(ChatActivity.class);
            assertFalse(app.screen().contains("Copy me"));
            // the intent of Carol's message notification, opened over Bob's chat, shows Carol's chat
            app.server().addAccount("carol@example.com", "Carol", 1, 946684800L);
            try (StubPeer carol = new StubPeer(app.server().socketPort())) {
                carol.signIn("carol@example.com");
                say(carol, me, "Carol here");
                app.open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("QueryId", carol.uid())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                app.waitFor("[tvNickName] Carol").waitFor("[msg_content_tv] button: Carol here");
            }
        }
    }

    /** Support opens from the settings (no video, no Plus banner) and from the store, with the same conversation. */
    @Test
    public void supportChat() throws Exception {
        MainScreen.signIn(app);
        app.tap("tab_item#4").tap("privacy_btn").waitFor(MeSettingActivity.class).tap("kefu_id").waitFor(ChatActivity.class);
        app.waitFor("[tvNickName] Customer Service");
        assertFalse(app.screen().contains("[ivVideo]") || app.screen().contains("[llreChat]"));
        app.type("editText", "Where are my diamonds?").tap("tvSend").waitFor("[msg_content_tv] button: Where are my diamonds?");
        app.tap("ivBack").back().waitFor(HaloMainActivity.class).tap("my_billing").waitFor(GoogleBillingActivity.class);
        app.tap("llRechargeServer").waitFor(ChatActivity.class).waitFor("[msg_content_tv] button: Where are my diamonds?");
        assertFalse(app.screen().contains("[iv_send_fail]"));
    }

    /** A host's card on the discover tab opens her page, whose message button (the friend fee paid) opens the chat. */
    @Test
    public void openFromUserCard() throws Exception {
        System.setProperty("stub.hosts", "eve@example.com");
        app.server().addAccount("eve@example.com", "Eve", 2, 946684800L);
        System.clearProperty("stub.hosts");
        app.server().setBalance(app.server().addAccount("tester@example.com", "Ann", 1, 946684800L), 30, 0);
        try (StubPeer eve = new StubPeer(app.server().socketPort())) {
            eve.signIn("eve@example.com");
            MainScreen.signIn(app);
            app.tap("tab_item#1").waitFor("[tv_card] Eve").tap("Eve").waitFor(ModelDetailActivity.class);
            app.tap("tv_send_msg").waitFor(ChatActivity.class);
            app.type("editText", "Saw your card").tap("tvSend").waitFor("[msg_content_tv] button: Saw your card");
            assertEquals("Saw your card", received(app, eve).getContent());
        }
    }
}
