/*
 * Checks that UserFriendsHelper keeps one row per fid. InsertData with a fid already stored
 * replaces that row, so the later nickname and status win.
 */
package com.code.data.sql.sqlhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.code.data.sql.DaoTestBase;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;

import org.junit.Test;

public class UserFriendsHelperTest extends DaoTestBase {

    @Test
    public void storingAPeerAgainReplacesIt() {
        UserFriendsHelper helper = UserFriendsHelper.getSingleton();
        // A fid with no stored row reads as null.
        assertNull(helper.getUserFriendsInfoBean(7));
        UserFriendsInfoBean first = new UserFriendsInfoBean();
        first.setFid(7);
        first.setNickname("old");
        helper.InsertData(first);
        UserFriendsInfoBean second = new UserFriendsInfoBean();
        second.setFid(7);
        second.setNickname("new");
        second.setStatus(7);
        helper.InsertData(second);

        assertEquals("new", helper.getUserFriendsInfoBean(7).getNickname());
        assertEquals(7, helper.getUserFriendsInfoBean(7).getStatus());
        // Counting straight through the DAO shows that the second insert added no row.
        assertEquals(1, GreenDaoHelper.getSingleTon().getDaoSession().getUserFriendsInfoBeanDao().count());
    }
}
