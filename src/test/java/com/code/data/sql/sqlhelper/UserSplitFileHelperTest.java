/*
 * Tests the rows of a file fetched in sheets. A describing row stands for the file until the three
 * sheets are stored. One sheet later receives data. A repeated request then finds which sheets
 * still lack data and which are complete.
 */
package com.code.data.sql.sqlhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.code.data.sql.DaoTestBase;
import com.code.data.sql.sqlbean.UserSplitFileBean;

import org.junit.Test;

import java.util.List;

public class UserSplitFileHelperTest extends DaoTestBase {

    @Test
    public void downloadResumesWithTheSheetsStillMissing() {
        UserSplitFileHelper helper = UserSplitFileHelper.getInstence();
        // The describing row of the download, then the file server's three sheets.
        helper.insertPerFile("test", "lord", 0, "lord", null, 0, "jpg", 0, "fp1", true, 1);
        // With only the describing row stored, the count for lord is 0.
        assertEquals(0, helper.queryAllPerFileCount("lord", 0));
        UserSplitFileBean describing = helper.queryPerFile("lord", "lord", 0);
        assertEquals("fp1", describing.getFp());
        // The describing row is removed before the sheets go in, and queryPerFile no longer finds
        // it afterwards.
        helper.deletPerFile("lord", 0);
        for (int i = 0; i < 3; i++) {
            // Stores sheets s0 to s2 with indexes 0 to 2, all under fp1.
            helper.insertPerFile("test", "s" + i, 0, "lord", null, i, "jpg", 3, "fp1", true, 1);
        }
        assertNull(helper.queryPerFile("lord", "lord", 0));
        assertEquals(3, helper.queryAllPerFileCount("lord", 0));

        UserSplitFileBean sheet = helper.queryPerFile("s1", "lord", 0);
        sheet.setData(new byte[]{1, 2});
        helper.updatePerFile(sheet);

        // Asked again: the sheets are all there, two still without data.
        helper.insertPerFile("test", "lord", 0, "lord", null, 0, "jpg", 0, "fp1", true, 1);
        assertEquals(3, helper.queryAllPerFileCount("lord", 0));
        List<UserSplitFileBean> missing = helper.qureyAllUnCompletePerFile("lord", 0);
        assertEquals(2, missing.size());
        // The sheets without data come back in index order, s0 then s2, with s1 left out.
        assertEquals("s0", missing.get(0).getMPerHash());
        assertEquals("s2", missing.get(1).getMPerHash());
        List<UserSplitFileBean> complete = helper.qureyAllCompletePerFile("lord", 0);
        assertEquals(1, complete.size());
        assertNotNull(complete.get(0).getData());

        // deleteAllFile empties the table, so the count is 0 again.
        helper.deleteAllFile();
        assertEquals(0, helper.queryAllPerFileCount("lord", 0));
    }
}
