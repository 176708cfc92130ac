package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserKeyUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.DialogAcountActivity;
import com.code.popchat.activity.HaloLoginActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.WelcomeActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubPeer;

/**
 * The secure connection, auto-login and the initial sync, the push token, signed out
 * by the server: a registered user (signed in once through the login screen, MainScreen.signIn)
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private int signIn() {
        int uid = MainScreen.signIn(app);
        app.waitUntil("logged in", () -> app.server().isOnline(uid));
        return uid;
    }

    /** Handshake at sign-in, a heartbeat when idle, and after a drop that lost the session (402) a new handshake and login. */
    @Test
    public void connectionHeartbeatAndReconnect() {
        int uid = signIn();
        app.idle(20000).waitUntil("a heartbeat", () -> app.server().pings(uid) > 0);
        app.server().dropConnection(uid, true);
        assertFalse(app.server().isOnline(uid));
        app.waitUntil("logged in again", () -> app.server().isOnline(uid)).waitFor(HaloMainActivity.class);
    }

    /** A registered user starts the app: it logs in on its own and syncs balances, prices and the invite URL. */
    @Test
    public void autoLoginAndInitialSync() {
        int uid = signIn();
        app.close(); // the app's process ends, its connection with it
        app.server().dropConnection(uid, false);
        app.server().setBalance(uid, 120, 3);
        SPUserUtils.getInstance().setShareUrl("");
        SPCommonUtils.getInstance().setChooseGenderPrice(0);
        app.launch().waitFor(WelcomeActivity.class).waitFor(HaloMainActivity.class);
        app.waitUntil("the sync", () -> !SPUserUtils.getInstance().getShareUrl().isEmpty()
                && SPCommonUtils.getInstance().getChooseGenderPrice() > 0 && app.server().isOnline(uid));
        assertEquals("120", SPUserUtils.getInstance().getCoin());
        assertEquals("3.0", SPUserUtils.getInstance().getBean());
    }

    /** The push token Firebase hands over while the main screen is up reaches the server. */
    @Test
    public void pushTokenSent() {
        // Firebase's token fetch (started at the app's start) ends only once the user is signed in
        Application context = RuntimeEnvironment.getApplication();
        Intent firebase = shadowOf(context).getNextStartedService();
        assertEquals("com.google.firebase.MESSAGING_EVENT", firebase.getAction());
        int uid = signIn();
        assertEquals("", app.server().pushToken(uid));
        context.startService(firebase);
        app.waitUntil("the token on the server", () -> !app.server().pushToken(uid).isEmpty());
        assertEquals(SPUserKeyUtils.getInstance().getPushToken(), app.server().pushToken(uid));
    }

    /** Signed in on another device (300): the kick-out dialog, whose OK leads to the login screen. */
    @Test
    public void signedInElsewhere() throws Exception {
        signIn();
        try (StubPeer other = new StubPeer(app.server().socketPort())) {
            other.signIn("tester@example.com");
            app.waitFor(DialogAcountActivity.class).waitFor("Your account has signed in on another device. Sign in again?");
            app.tap("tv_ok").waitFor(HaloLoginActivity.class);
        }
    }

    /** The account is gone (201 to the auto-login): back to the login screen, no login on the next start. */
    @Test
    public void accountGone() {
        int uid = signIn();
        app.server().deleteAccount(uid);
        app.server().dropConnection(uid, false);
        app.waitFor(HaloLoginActivity.class);
        assertTrue(SPCommonUtils.getInstance().getWhetherToGoOut());
    }
}
