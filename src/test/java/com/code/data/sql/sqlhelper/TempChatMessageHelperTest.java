/*
 * Tests the message store through one singleton over the fresh database that DaoTestBase opens. It
 * covers paging a peer's history back from an anchor time and the one listener of the open chat.
 * It also checks that messages sent by this side and left sending are failed, and that a message
 * is deleted by its fp.
 */
package com.code.data.sql.sqlhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.code.data.sql.DaoTestBase;
import com.code.data.sql.sqlbean.TempChatMessageBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TempChatMessageHelperTest extends DaoTestBase {

    /**
     * Builds a message keyed by fp, with content "m" plus its time. The tests use source type 1
     * for messages this side sent and 2 for received ones.
     */
    private static TempChatMessageBean message(String fp, int fid, long time, int sourceType, int state) {
        TempChatMessageBean bean = new TempChatMessageBean();
        bean.setFp(fp);
        bean.setFid(fid);
        bean.setTime(time);
        bean.setSourceType(sourceType);
        bean.setState(state);
        bean.setContent("m" + time);
        return bean;
    }

    @Test
    public void pagesRunNewestFirstBeforeTheAnchor() {
        TempChatMessageHelper helper = TempChatMessageHelper.getSingleton();
        // Stores 25 messages from peer 7 at times 1001 to 1025, plus one from peer 8 that no query
        // for peer 7 may return.
        for (int i = 1; i <= 25; i++) {
            helper.insertData(message("fp" + i, 7, 1000L + i, 2, TempChatMessageHelper.STATE_SUCCESS));
        }
        helper.insertData(message("other", 8, 2000L, 2, TempChatMessageHelper.STATE_SUCCESS));

        // With Long.MAX_VALUE as the anchor, the newest page comes first. With 0 and 20 it holds
        // 20 rows, running newest first from 1025 down to 1006.
        List<TempChatMessageBean> first = helper.getData(7, Long.MAX_VALUE, 0, 20);
        assertEquals(20, first.size());
        assertEquals(1025L, first.get(0).getTime());
        assertEquals(1006L, first.get(19).getTime());

        // The chat screen anchors the next page at the oldest message it shows.
        List<TempChatMessageBean> second = helper.getData(7, first.get(19).getTime(), 0, 20);
        // Only times below the anchor 1006 are returned, 1005 down to 1001, so the anchor row is
        // not repeated.
        assertEquals(5, second.size());
        assertEquals(1005L, second.get(0).getTime());

        // The two-argument form returns the times from 1020 up, newest first: 1025 down to 1020
        // makes six rows.
        List<TempChatMessageBean> history = helper.getData(7, 1020L);
        assertEquals(6, history.size());
        assertEquals(1025L, history.get(0).getTime());
    }

    @Test
    public void openChatHearsNewMessagesOfItsPeerOnce() {
        TempChatMessageHelper helper = TempChatMessageHelper.getSingleton();
        List<String> heard = new ArrayList<>();
        // The listener is bound to peer 7. Only its DataChange and StateChange calls are recorded.
        helper.setGreenDaoDataListener(7, new TempChatMessageHelper.GreenDaoDataListener() {
            @Override
            public void DataChange(TempChatMessageBean bean) {
                heard.add("data " + bean.getFp());
            }

            @Override
            public void StateChange(TempChatMessageBean bean) {
                heard.add("state " + bean.getFp() + " " + bean.getState());
            }

            @Override
            public void CallSateChange(TempChatMessageBean bean) {
            }

            @Override
            public void DataProgress(TempChatMessageBean bean) {
            }
        });

        helper.insertData(message("a", 7, 1L, 1, TempChatMessageHelper.STATE_SENDING));
        // A second insert with the same fp returns false and causes no second DataChange.
        assertFalse(helper.insertData(message("a", 7, 1L, 1, TempChatMessageHelper.STATE_SENDING)));
        // A message from peer 8 must not reach a listener bound to peer 7.
        helper.insertData(message("b", 8, 2L, 2, TempChatMessageHelper.STATE_SUCCESS));
        helper.updateState("a", TempChatMessageHelper.STATE_SUCCESS);
        helper.removeGreenDaoDataListener();
        // Once the listener is removed, even peer 7's messages go unheard, so heard keeps its two
        // entries.
        helper.insertData(message("c", 7, 3L, 2, TempChatMessageHelper.STATE_SUCCESS));

        assertEquals(2, heard.size());
        assertEquals("data a", heard.get(0));
        assertEquals("state a " + TempChatMessageHelper.STATE_SUCCESS, heard.get(1));
    }

    @Test
    public void sentMessagesLeftSendingFailAtStart() {
        TempChatMessageHelper helper = TempChatMessageHelper.getSingleton();
        helper.insertData(message("sending", 7, 1L, 1, TempChatMessageHelper.STATE_SENDING));
        helper.insertData(message("received", 7, 2L, 2, TempChatMessageHelper.STATE_SENDING));

        // The sent row still sending turns to STATE_FAIL, while the received row in the same state
        // is left alone.
        helper.checkSendFailMsgState();

        assertEquals(TempChatMessageHelper.STATE_FAIL, helper.getOneMessage("sending").getState());
        assertEquals(TempChatMessageHelper.STATE_SENDING, helper.getOneMessage("received").getState());
    }

    @Test
    public void deletedMessageIsGone() {
        TempChatMessageHelper helper = TempChatMessageHelper.getSingleton();
        helper.insertData(message("x", 7, 1L, 1, TempChatMessageHelper.STATE_SUCCESS));
        helper.deletOneMessage("x");
        assertNull(helper.getOneMessage("x"));
    }
}
