package com.code.data.sql.sqlhelper;

import com.code.data.greendao.UserSplitFileBeanDao;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.UserSplitFileBean;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * Sheets of files downloaded from the file server. A file (lord hash) has one row per sheet, plus
 * the row whose sheet hash is the lord hash itself, which describes the download (message fp,
 * extension, encryption, chat type) until the sheets are put in.
 */
public class UserSplitFileHelper {

    private static volatile UserSplitFileHelper instence;

    private UserSplitFileHelper() {
    }

    public static UserSplitFileHelper getInstence() {
        if (instence == null) {
            synchronized (UserSplitFileHelper.class) {
                if (instence == null) {
                    instence = new UserSplitFileHelper();
                }
            }
        }
        return instence;
    }

    private UserSplitFileBeanDao getDao() {
        return GreenDaoHelper.getSingleTon().getDaoSession().getUserSplitFileBeanDao();
    }

    /**
     * The sheet rows of lordHash (not its describing row).
     */
    private QueryBuilder<UserSplitFileBean> sheets(String lordHash, int type) {
        return getDao().queryBuilder().where(UserSplitFileBeanDao.Properties.MLordHash.eq(lordHash),
                UserSplitFileBeanDao.Properties.Type.eq(type),
                UserSplitFileBeanDao.Properties.MPerHash.notEq(lordHash));
    }

    /**
     * How many sheets of lordHash are stored.
     */
    public int queryAllPerFileCount(String lordHash, int type) {
        return (int) sheets(lordHash, type).count();
    }

    /**
     * The row of sheet perHash of lordHash, or null; perHash equal to lordHash gives the
     * describing row.
     */
    public UserSplitFileBean queryPerFile(String perHash, String lordHash, int type) {
        List<UserSplitFileBean> list = getDao().queryBuilder().where(UserSplitFileBeanDao.Properties.MPerHash.eq(perHash),
                UserSplitFileBeanDao.Properties.MLordHash.eq(lordHash),
                UserSplitFileBeanDao.Properties.Type.eq(type)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Deletes the describing row of lordHash once its sheets are put in; the sheets stay.
     */
    public void deletPerFile(String lordHash, int type) {
        getDao().queryBuilder().where(UserSplitFileBeanDao.Properties.MPerHash.eq(lordHash),
                UserSplitFileBeanDao.Properties.MLordHash.eq(lordHash),
                UserSplitFileBeanDao.Properties.Type.eq(type))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Stores a sheet (or, with perHash equal to lordHash, the describing row) unless it is stored
     * already. callerTag names the caller.
     */
    public void insertPerFile(String callerTag, String perHash, int type, String lordHash, byte[] data, int index,
                              String fileextension, int total, String fp, boolean encry, int chatType) {
        if (queryPerFile(perHash, lordHash, type) != null) {
            return;
        }
        getDao().insert(new UserSplitFileBean(null, perHash, type, lordHash, data, index, fileextension, total, fp,
                encry, chatType));
    }

    /**
     * Sheets of lordHash whose data has not arrived, in sheet order; never null.
     */
    public List<UserSplitFileBean> qureyAllUnCompletePerFile(String lordHash, int type) {
        return sheets(lordHash, type).where(UserSplitFileBeanDao.Properties.Data.isNull())
                .orderAsc(UserSplitFileBeanDao.Properties.Index).list();
    }

    /**
     * Sheets of lordHash whose data has arrived, in sheet order; never null.
     */
    public List<UserSplitFileBean> qureyAllCompletePerFile(String lordHash, int type) {
        return sheets(lordHash, type).where(UserSplitFileBeanDao.Properties.Data.isNotNull())
                .orderAsc(UserSplitFileBeanDao.Properties.Index).list();
    }

    public void updatePerFile(UserSplitFileBean bean) {
        getDao().update(bean);
    }

    public void deleteAllFile() {
        getDao().deleteAll();
    }
}
