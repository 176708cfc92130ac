/*
 * Builds the three call-history lists and checks their filters. Bob dials Ann before she signs in,
 * which leaves a missed call. Ann then waits on the match screen while Carl signs in and begins a
 * match, so he is paired with her; he then cancels. On the history tab, All shows both names,
 * Missed shows only Bob and Matches shows only Carl.
 */
package com.code.popchat.jobs;


import com.code.popchat.activity.HaloMainActivity;
import com.code.popchat.activity.MatchActivity;
import com.code.popchat.start.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import batprotobuf.StrangerFinder;
import stubserver.StubPeer;

/** A call missed while signed out and a match skipped by the peer fill All; Missed and Matches each show their own. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static final int BEGIN_MATCH = 0xa7778c82;
    private static final int CANCEL_MATCH = 0xa7778c84;
    private static final int RES_CANCEL_MATCH = 0xa7778c85;
    private static final int MATCHED_PEER = 0xa7778c86;
    private static final int DIAL = 0xa7778c92;
    private static final int RES_DIAL = 0xa7778c93;

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void allMissedAndMatches() throws Exception {
        int me = app.server().addAccount("tester@example.com", "Ann", 1, 946684800L);
        app.server().addAccount("bob@example.com", "Bob", 1, 946684800L);
        app.server().addAccount("carl@example.com", "Carl", 1, 946684800L);
        try (StubPeer bob = new StubPeer(app.server().socketPort()); StubPeer carl = new StubPeer(app.server().socketPort())) {
            bob.signIn("bob@example.com");
            // Media type 1 is a voice call; the dial is acknowledged while Ann is still signed
            // out, so it can only be missed.
            bob.request(DIAL, StrangerFinder.dial_agora.newBuilder().setUid(me).setMediaType(1).build());
            bob.await(RES_DIAL, 10_000);
            MainScreen.signIn(app);
            app.tap("start_match").waitFor(MatchActivity.class);
            // Carl signs in only after Ann is on the match screen, so she is there to be matched
            // with him.
            carl.signIn("carl@example.com");
            carl.request(BEGIN_MATCH, StrangerFinder.begin_match.newBuilder().setMatchType("").build());
            // waitUntil keeps the app running while Carl's frames arrive, so the match can
            // complete on Ann's side.
            app.waitUntil("Carl matched with Ann", () -> carl.pending().stream().anyMatch(f -> f.code == MATCHED_PEER));
            carl.request(CANCEL_MATCH, StrangerFinder.cancel_match.newBuilder().build());
            carl.await(RES_CANCEL_MATCH, 10_000);
            app.back().waitFor(HaloMainActivity.class);

            app.tap("tab_item#2").waitFor("[tv_history_name] Bob").waitFor("[tv_history_name] Carl");
            // The check looks for Carl anywhere on the screen, not just in a history row, so his
            // name must be gone entirely.
            app.tap("llMissed").waitUntil("Missed: Bob alone",
                    () -> app.screen().contains("[tv_history_name] Bob") && !app.screen().contains("Carl"));
            app.tap("llMatches").waitUntil("Matches: Carl alone",
                    () -> app.screen().contains("[tv_history_name] Carl") && !app.screen().contains("Bob"));
        }
    }
}
