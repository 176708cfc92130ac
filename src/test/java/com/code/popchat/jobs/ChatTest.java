package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;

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

import batprotobuf.Message;
import batprotobuf.UsersMid;
import stubserver.StubPeer;

/** Chat jobs: C1 open a conversation, C2 send a text, C6 receive, C8 resend or delete a failed message, C9 copy or delete, C10 chat with support. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static final int RCV_ONLINE_MSG = 0xa8000009;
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

    /** The next message Bob receives online, the app running meanwhile (and a moment after, for its ack). */
    static Message.Msg_record received(AppDriver app, StubPeer bob) throws Exception {
        app.waitUntil("a message to " + bob.uid(), () -> bob.pending().stream().anyMatch(f -> f.code == RCV_ONLINE_MSG)).idle(300);
        return Message.Rcv_online_msg_record.parseFrom(bob.await(RCV_ONLINE_MSG, 10_000)).getMsg();
    }

    /** C1, C2, C6: Bob's message shows on the chat tab; its row opens the chat, where Ann's reply (not an empty one) reaches Bob. */
    @Test
    public void openReceiveAndReply() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Hi Ann")) {
            openFromChatTab(app, "Hi Ann");
            app.type("editText", "  ").tap("tvSend");
            app.type("editText", "Hello Bob").tap("tvSend").waitFor("[msg_content_tv] button: Hello Bob");
            Message.Msg_record got = received(app, bob);
            assertEquals("Hello Bob", got.getContent());
            assertEquals(me, got.getFromUid());
        }
    }

    /** C8: while Bob blocks Ann her messages fail; one failed row is deleted, the other resent once the block is lifted. */
    @Test
    public void resendOrDeleteFailed() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Are you in?")) {
            bob.request(BLACK_FOR_BOARD, UsersMid.BlackUserForBoard.newBuilder().setUid(me).build());
            bob.await(RES_BLACK_FOR_BOARD, 10_000);
            openFromChatTab(app, "Are you in?");
            app.type("editText", "one").tap("tvSend").waitFor("[iv_send_fail]");
            app.type("editText", "two").tap("tvSend").waitUntil("two failed", () -> app.screen().split("iv_send_fail").length == 3);
            app.tap("iv_send_fail#1").tap("delet_RL").waitUntil("two deleted", () -> !app.screen().contains("two"));
            app.server().unblock(bob.uid(), me);
            app.tap("iv_send_fail").tap("retransmission").waitFor("[msg_content_tv] button: one");
            assertEquals("one", received(app, bob).getContent());
            app.waitUntil("one sent", () -> !app.screen().contains("iv_send_fail"));
        }
    }

    /** C9: a long press on a message copies its text, another deletes it. */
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
        }
    }

    /** C10: support opens from the settings (no video, no Plus banner) and from the store, with the same conversation. */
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

    /** C1: a host's card on the discover tab opens her page, whose message button (the friend fee paid) opens the chat. */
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
