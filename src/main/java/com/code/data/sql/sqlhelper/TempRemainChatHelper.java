package com.code.data.sql.sqlhelper;

import com.code.data.greendao.TempChatRemainOfflineDao;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.TempChatRemainOffline;

import java.util.List;

/**
 * Peers whose offline messages are still to be fetched after the dialog sync, one row each. The
 * row flagged executing is the one being fetched; when it is done and deleted, the oldest stored
 * row comes next.
 */
public class TempRemainChatHelper {

    private static volatile TempRemainChatHelper singleton;

    private TempRemainChatHelper() {
    }

    public static TempRemainChatHelper getSingleton() {
        if (singleton == null) {
            synchronized (TempRemainChatHelper.class) {
                if (singleton == null) {
                    singleton = new TempRemainChatHelper();
                }
            }
        }
        return singleton;
    }

    private TempChatRemainOfflineDao getDao() {
        return GreenDaoHelper.getSingleTon().getDaoSession().getTempChatRemainOfflineDao();
    }

    private TempChatRemainOffline getByFid(int fid) {
        return getDao().queryBuilder().where(TempChatRemainOfflineDao.Properties.Fid.eq(fid)).unique();
    }

    /**
     * The row being fetched, else the oldest stored one, else null.
     */
    public TempChatRemainOffline getRemainOfflineInfo() {
        List<TempChatRemainOffline> list = getDao().queryBuilder()
                .orderDesc(TempChatRemainOfflineDao.Properties.Execute)
                .orderAsc(TempChatRemainOfflineDao.Properties.Id)
                .limit(1)
                .list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * After a page: the count still owed and the time cursor of the next page.
     */
    public void updateOrInsertRemainOfflineInfo(TempChatRemainOffline info, int remainCount, long currentTime) {
        info.setRemainOfflineNum(remainCount);
        info.setCurrentTime(currentTime);
        getDao().insertOrReplace(info);
    }

    /**
     * After the dialog sync: what is owed for fid, its whole unread count and the time cursor.
     */
    public void updateOrInsertRemainOfflineInfo(int fid, int remainCount, int totalUnread, long currentTime) {
        TempChatRemainOffline info = getByFid(fid);
        if (info == null) {
            info = new TempChatRemainOffline();
            info.setFid(fid);
        }
        info.setTotalOfflineUnreadNum(totalUnread);
        updateOrInsertRemainOfflineInfo(info, remainCount, currentTime);
    }

    public void deleteRemainOfflineInfo(TempChatRemainOffline info) {
        getDao().delete(info);
    }

    /**
     * Flags fid as the peer being fetched, and no other.
     */
    public void updateExecuteOfflineFlag(int fid) {
        List<TempChatRemainOffline> list = getDao().loadAll();
        for (TempChatRemainOffline info : list) {
            info.setExecute(info.getFid() == fid);
        }
        getDao().updateInTx(list);
    }
}
