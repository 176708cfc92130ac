/*
 * Tests jobs the app runs around sign-in, using a StubPeer as a second device on the same account.
 * The first test turns the sound switch off from the other device before the app signs in, then
 * waits for the app to store it, fetch translation credentials, set a face threshold of 80 and
 * build an OSS client, and finally opens the apply screen by intent. The second test has the
 * server refuse credentials and counts the requests.
 */
package com.code.popchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.code.library.utils.SPUserUtils;
import com.code.popchat.activity.ApplyModelActivity;
import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import batprotobuf.Setting;
import stubserver.StubPeer;

/**
 * A switch changed on another device is stored at sign-in; the cloud credentials and the
 * face threshold are fetched (refused credentials are asked for once); the apply-to-be-a-model
 * screen, opened from outside (nothing in the app opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    /**
     * SOUND is the switch type sent in Req_set_switch.
     */
    private static final int SET_SWITCH = 0xa56789a3;
    private static final int RES_SET_SWITCH = 0xa56789a4;
    private static final int SOUND = 3;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void settingsCredentialsAndApplyScreen() throws Exception {
        app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        // The other device closes before the app signs in, so the app can only learn the switch
        // value from the server.
        try (StubPeer other = new StubPeer(app.server().socketPort())) {
            other.signIn("tester@example.com");
            other.request(SET_SWITCH, Setting.Req_set_switch.newBuilder().setSwitchType(SOUND).setSwitchVal(false).build());
            other.await(RES_SET_SWITCH, 10_000);
        }
        MainScreen.signIn(app);
        app.waitUntil("the sound switch stored off", () -> !SPUserUtils.getInstance().getSetting_SoundNotify());
        // Only sound was changed, so vibrate must still be on.
        assertTrue(SPUserUtils.getInstance().getSetting_VibrateNotifyNotify());

        app.waitUntil("the translation credentials", () -> !Iapplication.getInstance().awsTranslateMap.get("AccessKeyId").isEmpty());
        // An exact float comparison with 80f.
        app.waitUntil("the face threshold", () -> SPUserUtils.getInstance().getFaceT() == 80f);
        app.waitUntil("the OSS client", () -> Iapplication.getInstance().getOssClient() != null);

        app.open(new Intent(RuntimeEnvironment.getApplication(), ApplyModelActivity.class)).waitFor(ApplyModelActivity.class);
        app.back().waitFor(HaloMainActivity.class);
    }

    /** Credentials that the server refuses are not asked for again and again. */
    @Test
    public void refusedCredentialsAskedOnce() {
        app.server().refuseCredentials();
        MainScreen.signIn(app);
        // After the first request, two more seconds of idling give any repeat time to arrive
        // before the count must be exactly 1.
        app.waitUntil("the credentials asked for", () -> app.server().credentialRequests() > 0).idle(2000);
        assertEquals(1, app.server().credentialRequests());
    }
}
