package com.code.data.utils;

import com.code.data.greendao.LastChatTimeDao;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.LastChatTime;

/**
 * The time of the last message each conversation has shown.
 */
public class ShowTimeUtils {

    /**
     * Stores the time, replacing the one of the same conversation (gid, chat type, own uid).
     */
    public static void putLastTime(LastChatTime lastChatTime) {
        LastChatTimeDao dao = GreenDaoHelper.getSingleTon().getDaoSession().getLastChatTimeDao();
        LastChatTime stored = dao.queryBuilder().where(LastChatTimeDao.Properties.MGid.eq(lastChatTime.getMGid()),
                LastChatTimeDao.Properties.MChatType.eq(lastChatTime.getMChatType()),
                LastChatTimeDao.Properties.MUid.eq(lastChatTime.getMUid())).unique();
        lastChatTime.setId(stored == null ? null : stored.getId());
        dao.insertOrReplace(lastChatTime);
    }
}
