package com.code.data.sql.sqlhelper;

import com.code.data.greendao.UserFriendsInfoBeanDao;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;

/**
 * Profiles of chat and call peers kept on this device, one row per fid.
 */
public class UserFriendsHelper {

    private static volatile UserFriendsHelper singleton;

    private UserFriendsHelper() {
    }

    public static UserFriendsHelper getSingleton() {
        if (singleton == null) {
            synchronized (UserFriendsHelper.class) {
                if (singleton == null) {
                    singleton = new UserFriendsHelper();
                }
            }
        }
        return singleton;
    }

    private UserFriendsInfoBeanDao getDao() {
        return GreenDaoHelper.getSingleTon().getDaoSession().getUserFriendsInfoBeanDao();
    }

    /**
     * Stores the profile; one stored for the same fid before is replaced.
     */
    public void InsertData(UserFriendsInfoBean bean) {
        UserFriendsInfoBean stored = getUserFriendsInfoBean(bean.getFid());
        bean.setId(stored == null ? null : stored.getId());
        getDao().insertOrReplace(bean);
    }

    /**
     * The stored profile of fid, or null.
     */
    public UserFriendsInfoBean getUserFriendsInfoBean(int fid) {
        return getDao().queryBuilder().where(UserFriendsInfoBeanDao.Properties.Fid.eq(fid)).unique();
    }
}
