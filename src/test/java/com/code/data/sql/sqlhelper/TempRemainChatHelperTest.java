package com.code.data.sql.sqlhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.code.data.sql.DaoTestBase;
import com.code.data.sql.sqlbean.TempChatRemainOffline;

import org.junit.Test;

public class TempRemainChatHelperTest extends DaoTestBase {

    @Test
    public void offlinePagesRunPeerByPeer() {
        TempRemainChatHelper helper = TempRemainChatHelper.getSingleton();
        // Dialog sync: two peers owe more than a page; the second one is fetched first.
        helper.updateOrInsertRemainOfflineInfo(7, 37, 57, 1000L);
        helper.updateOrInsertRemainOfflineInfo(8, 5, 25, 2000L);
        helper.updateExecuteOfflineFlag(8);

        TempChatRemainOffline current = helper.getRemainOfflineInfo();
        assertEquals(8, current.getFid());
        assertEquals(25, current.getTotalOfflineUnreadNum());

        // Peer 8 is done: its row goes and peer 7 comes next.
        helper.deleteRemainOfflineInfo(current);
        TempChatRemainOffline next = helper.getRemainOfflineInfo();
        assertEquals(7, next.getFid());
        assertEquals(37, next.getRemainOfflineNum());
        // A page of peer 7: 20 of 37 saved, the cursor moves back.
        helper.updateOrInsertRemainOfflineInfo(next, 17, 900L);

        TempChatRemainOffline after = helper.getRemainOfflineInfo();
        assertEquals(17, after.getRemainOfflineNum());
        assertEquals(900L, after.getCurrentTime());
        assertEquals(57, after.getTotalOfflineUnreadNum());

        helper.deleteRemainOfflineInfo(after);
        assertNull(helper.getRemainOfflineInfo());
    }
}
