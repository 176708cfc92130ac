package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.code.popchat.activity.BlockDialogActivity;
import com.code.popchat.activity.ChatActivity;
import com.code.popchat.activity.ChooseGiftActivity;
import com.code.popchat.activity.ReportGroupActivity;
import com.code.popchat.billing.ui.GoogleBillingActivity;
import com.code.popchat.start.AppDriver;
import com.code.popchat.widget.easyrecyclerview.EasyRecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import batprotobuf.Base;
import batprotobuf.Gift;
import batprotobuf.Message;
import stubserver.StubPeer;

/** In a chat: send a gift, report the user, block the user. */
@RunWith(RobolectricTestRunner.class)
public class GiftReportBlockTest {

    private static final int ERR = 0x400500ab;
    private static final int SEND_GIFT = 0xa7778c7f;
    private static final int RES_SEND_GIFT = 0xa7778c80;

    // the app's database outlives a test in this JVM: each test has its own texts
    @Rule
    public final AppDriver app = new AppDriver();

    /** A gift dearer than Ann's diamonds sends her to the store; one she can pay reaches Bob, shows in the chat and is paid; Bob's gift shows to Ann. */
    @Test
    public void sendGift() throws Exception {
        int me = app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        app.server().setBalance(me, 30, 0);
        MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Got a gift?")) {
            ChatTest.openFromChatTab(app, "Got a gift?");
            app.tap("giftButton").waitFor(ChooseGiftActivity.class).waitFor("Crown");
            app.tap("Crown").tap("send_gift_btn").waitFor("toast: Not enough diamonds").waitFor(GoogleBillingActivity.class);
            app.back().waitFor(ChooseGiftActivity.class).tap("Heart").tap("send_gift_btn").waitFor(ChatActivity.class);
            Message.Msg_record got = ChatTest.received(app, bob);
            assertEquals(8, got.getContentType());
            assertEquals("Heart", new JSONObject(got.getContent()).getString("name"));
            app.waitFor("[msg_content_tv] button: [Gift] Heart");
            app.server().setBalance(bob.uid(), 5, 0);
            bob.request(SEND_GIFT, Gift.send_gift.newBuilder().setToUid(me).setFp("fp-rose")
                    .setGiftInfo("{\"id\":1,\"name\":\"Rose\",\"price\":1}").build());
            bob.await(RES_SEND_GIFT, 10_000);
            app.waitFor("[msg_content_tv] button: [Gift] Rose").tap("giftButton").waitFor("[tvCoinNum] 20");
        }
    }

    /** No submit before a reason; with one and a screenshot (uploaded over HTTP first) the report is sent and acknowledged. */
    @Test
    public void reportUser() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Buy cheap coins")) {
            ChatTest.openFromChatTab(app, "Buy cheap coins");
            app.tap("iv_right").tap("rl_report").waitFor(ReportGroupActivity.class);
            assertFalse(app.screen().contains("[submit_btn]"));
            app.tap("llReason").pick("Spam").waitFor("[reasons_tv] Spam");
            app.tap("feed_image").waitFor("btnCheck").tap("btnCheck").idle(1000).tap("picture_tv_ok").waitFor(ReportGroupActivity.class);
            app.waitUntil("the screenshot added", () -> ((EasyRecyclerView) app.find("list")).getRecyclerView().getAdapter().getItemCount() == 2);
            app.tap("submit_btn").waitFor("toast: Report submitted").waitFor(ChatActivity.class);
        }
    }

    /** Ann blocks Bob from the chat; his next message is refused and never shows. */
    @Test
    public void blockUser() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "You again")) {
            ChatTest.openFromChatTab(app, "You again");
            app.tap("iv_right").tap("rl_add_black").waitFor(BlockDialogActivity.class).tap("ok").waitFor(ChatActivity.class);
            bob.request(MainScreen.SEND_MSG, Message.Msg_record.newBuilder().setMsgType(1).setMsgFp("fp-blocked").setToUid(me)
                    .setContentType(0).setContent("Still there?").setSendTime(System.currentTimeMillis()).build());
            assertEquals(431, Base.Error.parseFrom(bob.await(ERR, 10_000)).getCode());
            assertFalse(app.idle(1000).screen().contains("Still there?"));
        }
    }
}
