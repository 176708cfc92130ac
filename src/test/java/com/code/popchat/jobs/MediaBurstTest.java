package com.code.popchat.jobs;

import static org.junit.Assert.assertArrayEquals;

import com.code.popchat.activity.ChooseGiftActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import stubserver.StubPeer;

/**
 * Under load: media messages close together must download whole, whether they come before the file socket is open
 * or while it is, and must not make the chat and file sockets wait on each other. A class of its own for the same
 * reason as MediaViewTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBurstTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * With Ann's chat open, Bob's videos and photos sent back to back, while her file socket is down and while it is
     * open, all download whole, and the gift panel still gets its list.
     */
    @Test
    public void mediaBackToBack() throws Exception {
        int me = MainScreen.signIn(app);
        try (StubPeer bob = MainScreen.bobSends(app, me, "Look"); StubPeer files = bob.files(app.server().filePort())) {
            ChatTest.openFromChatTab(app, "Look");
            Random random = new Random(22);
            byte[][] media = new byte[16][];
            String[] lordHashes = new String[media.length];
            for (int i = 0; i < media.length; i++) {
                media[i] = new byte[2000 + random.nextInt(3000)];
                random.nextBytes(media[i]);
                lordHashes[i] = MediaViewTest.put(files, "fp-" + i, media[i]);
            }
            // before the file socket is open, after the server has closed it, and while it is open
            for (int[] burst : new int[][] {{0, 4}, {4, 8}, {8, media.length}}) {
                for (int i = burst[0]; i < burst[1]; i++) {
                    MediaViewTest.send(bob, me, "fp-" + i, lordHashes[i], i % 2 == 0 ? 3 : 1, i % 2 == 0 ? "mp4" : "jpg");
                }
                for (int i = burst[0]; i < burst[1]; i++) {
                    assertArrayEquals(media[i], MediaViewTest.downloaded(app, "fp-" + i));
                }
                if (burst[0] == 0) {
                    app.server().dropFileConnections(me);
                }
            }
            app.tap("giftButton").waitFor(ChooseGiftActivity.class).waitFor("Crown");
        }
    }
}
