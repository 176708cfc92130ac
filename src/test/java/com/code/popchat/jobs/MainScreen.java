package com.code.popchat.jobs;

import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.start.AppDriver;

import batprotobuf.Message;
import stubserver.StubPeer;

/** Steps the main screen's job tests share. */
final class MainScreen {

    static final int SEND_MSG = 0xa6789a50;
    private static final int RES_SEND_MSG = 0xa8000002;

    private MainScreen() {
    }

    /** A returning user (the sign-in stand-in's account) signs in on the login screen and reaches the main screen. */
    static int signIn(AppDriver app) {
        int uid = app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        app.launch().waitFor(HaloLoginActivity.class).tap("google_login").waitFor(HaloMainActivity.class);
        return uid;
    }

    /** Bob, another user, signs in from elsewhere and sends uid a text message. */
    static StubPeer bobSends(AppDriver app, int uid, String text) throws Exception {
        app.server().addAccount("bob@example.com", "Bob", 1, 946684800L);
        StubPeer bob = new StubPeer(app.server().socketPort());
        bob.signIn("bob@example.com");
        bob.request(SEND_MSG, Message.Msg_record.newBuilder().setMsgType(1).setMsgFp("fp-" + text).setToUid(uid)
                .setContentType(0).setContent(text).setSendTime(System.currentTimeMillis()).build());
        bob.await(RES_SEND_MSG, 10_000);
        return bob;
    }
}
