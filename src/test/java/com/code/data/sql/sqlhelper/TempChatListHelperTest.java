/*
 * Tests the chat-list rows built from incoming messages. Each peer's row keeps its newest message
 * and adds up the unread counts it is given. An opened chat can have its unread count set and its
 * draft stored.
 */
package com.code.data.sql.sqlhelper;

import static org.junit.Assert.assertEquals;

import com.code.data.sql.DaoTestBase;
import com.code.data.sql.sqlbean.TempChatListBean;
import com.code.data.sql.sqlbean.TempChatMessageBean;

import org.junit.Test;

import java.util.List;

public class TempChatListHelperTest extends DaoTestBase {

    /**
     * Builds a received message (source type 2) from peer fid, with an fp made of fid and time, so
     * 7 and 300 give 7-300 and each new time is a distinct message.
     */
    private static TempChatMessageBean received(int fid, long time, String content) {
        TempChatMessageBean bean = new TempChatMessageBean();
        bean.setFp(fid + "-" + time);
        bean.setFid(fid);
        bean.setTime(time);
        bean.setSourceType(2);
        bean.setContent(content);
        bean.setNickName("peer" + fid);
        return bean;
    }

    @Test
    public void rowKeepsTheNewestMessageAndCountsUnread() {
        TempChatListHelper helper = TempChatListHelper.getSingleton();
        helper.updateChatList(received(7, 300L, "newest"), 1);
        // A later offline page brings older messages: they count, but the row keeps the newest.
        helper.updateChatList(received(7, 100L, "older"), 1);
        helper.updateChatList(received(8, 200L, "other"), 1);

        TempChatListBean row = helper.getTempChatListBean(7);
        assertEquals("newest", row.getContent());
        assertEquals(300L, row.getTime());
        // The row's count is 1 plus 1 from the two messages of peer 7.
        assertEquals(2, row.getUnreadCount());
        assertEquals("peer7", row.getNickName());
        // The total sums all rows: 2 for peer 7 plus 1 for peer 8 gives 3.
        assertEquals(3, helper.getAllUnreadCount());

        List<TempChatListBean> all = helper.getAllChatList();
        // Rows come newest first: peer 7 at 300 comes before peer 8 at 200.
        assertEquals(7, all.get(0).getFid());
        assertEquals(8, all.get(1).getFid());
    }

    @Test
    public void openedChatSetsItsUnreadAndKeepsItsDraft() {
        TempChatListHelper helper = TempChatListHelper.getSingleton();
        helper.updateChatList(received(7, 300L, "hi"), 5);

        // Sets the count outright, replacing the 5 given on insert, so the total drops to 0.
        helper.SetUnreadToCount(7, 0);
        helper.setDraft(7, "half a sentence");
        // The draft set by setDraft is read back from the row afterwards, so updateDraft is
        // expected to write it there.
        helper.updateDraft(7);

        TempChatListBean row = helper.getTempChatListBean(7);
        assertEquals(0, row.getUnreadCount());
        assertEquals("half a sentence", row.getDraftStr());
        assertEquals(0, helper.getAllUnreadCount());
    }
}
