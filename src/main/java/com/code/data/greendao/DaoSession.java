/*
 * Gives each caller a unit of work over the seven tables. The constructor copies every DAO
 * configuration from the map DaoMaster built, sets the identity scope on the copies and creates
 * one DAO per table bound to this session. registerDao links each entity class to its DAO, so the
 * session's generic entity methods find the right table. Because the configurations are copies,
 * entity caches belong to this session alone, and clear() empties all of them.
 */
package com.code.data.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.code.data.sql.sqlbean.LastChatTime;
import com.code.data.sql.sqlbean.MatchHistoryBean;
import com.code.data.sql.sqlbean.TempChatListBean;
import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlbean.TempChatRemainOffline;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlbean.UserSplitFileBean;


/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lastChatTimeDaoConfig;
    private final DaoConfig matchHistoryBeanDaoConfig;
    private final DaoConfig tempChatListBeanDaoConfig;
    private final DaoConfig tempChatMessageBeanDaoConfig;
    private final DaoConfig tempChatRemainOfflineDaoConfig;
    private final DaoConfig userFriendsInfoBeanDaoConfig;
    private final DaoConfig userSplitFileBeanDaoConfig;

    private final LastChatTimeDao lastChatTimeDao;
    private final MatchHistoryBeanDao matchHistoryBeanDao;
    private final TempChatListBeanDao tempChatListBeanDao;
    private final TempChatMessageBeanDao tempChatMessageBeanDao;
    private final TempChatRemainOfflineDao tempChatRemainOfflineDao;
    private final UserFriendsInfoBeanDao userFriendsInfoBeanDao;
    private final UserSplitFileBeanDao userSplitFileBeanDao;

    /**
     * daoConfigMap must hold an entry for each of the seven DAO classes; a missing one makes get()
     * return null and the clone call throw. DaoMaster's constructor registers all seven.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope off the shared configuration held by
        // DaoMaster, so two sessions never share cached entities.
        lastChatTimeDaoConfig = daoConfigMap.get(LastChatTimeDao.class).clone();
        lastChatTimeDaoConfig.initIdentityScope(type);

        matchHistoryBeanDaoConfig = daoConfigMap.get(MatchHistoryBeanDao.class).clone();
        matchHistoryBeanDaoConfig.initIdentityScope(type);

        tempChatListBeanDaoConfig = daoConfigMap.get(TempChatListBeanDao.class).clone();
        tempChatListBeanDaoConfig.initIdentityScope(type);

        tempChatMessageBeanDaoConfig = daoConfigMap.get(TempChatMessageBeanDao.class).clone();
        tempChatMessageBeanDaoConfig.initIdentityScope(type);

        tempChatRemainOfflineDaoConfig = daoConfigMap.get(TempChatRemainOfflineDao.class).clone();
        tempChatRemainOfflineDaoConfig.initIdentityScope(type);

        userFriendsInfoBeanDaoConfig = daoConfigMap.get(UserFriendsInfoBeanDao.class).clone();
        userFriendsInfoBeanDaoConfig.initIdentityScope(type);

        userSplitFileBeanDaoConfig = daoConfigMap.get(UserSplitFileBeanDao.class).clone();
        userSplitFileBeanDaoConfig.initIdentityScope(type);

        // Each DAO gets its own cloned configuration plus this session, through which it reaches
        // the identity scope set above.
        lastChatTimeDao = new LastChatTimeDao(lastChatTimeDaoConfig, this);
        matchHistoryBeanDao = new MatchHistoryBeanDao(matchHistoryBeanDaoConfig, this);
        tempChatListBeanDao = new TempChatListBeanDao(tempChatListBeanDaoConfig, this);
        tempChatMessageBeanDao = new TempChatMessageBeanDao(tempChatMessageBeanDaoConfig, this);
        tempChatRemainOfflineDao = new TempChatRemainOfflineDao(tempChatRemainOfflineDaoConfig, this);
        userFriendsInfoBeanDao = new UserFriendsInfoBeanDao(userFriendsInfoBeanDaoConfig, this);
        userSplitFileBeanDao = new UserSplitFileBeanDao(userSplitFileBeanDaoConfig, this);

        // Keys are entity classes, not DAO classes: a session call such as insert(entity) looks up
        // the DAO by the entity's class.
        registerDao(LastChatTime.class, lastChatTimeDao);
        registerDao(MatchHistoryBean.class, matchHistoryBeanDao);
        registerDao(TempChatListBean.class, tempChatListBeanDao);
        registerDao(TempChatMessageBean.class, tempChatMessageBeanDao);
        registerDao(TempChatRemainOffline.class, tempChatRemainOfflineDao);
        registerDao(UserFriendsInfoBean.class, userFriendsInfoBeanDao);
        registerDao(UserSplitFileBean.class, userSplitFileBeanDao);
    }
    
    /**
     * Only drops cached instances; rows in the database stay. Objects loaded before this call are
     * no longer the same instances as those loaded after it for the same row.
     */
    public void clear() {
        lastChatTimeDaoConfig.clearIdentityScope();
        matchHistoryBeanDaoConfig.clearIdentityScope();
        tempChatListBeanDaoConfig.clearIdentityScope();
        tempChatMessageBeanDaoConfig.clearIdentityScope();
        tempChatRemainOfflineDaoConfig.clearIdentityScope();
        userFriendsInfoBeanDaoConfig.clearIdentityScope();
        userSplitFileBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor, the same instance for the whole life of the
     * session, as do the six getters below.
     */
    public LastChatTimeDao getLastChatTimeDao() {
        return lastChatTimeDao;
    }

    public MatchHistoryBeanDao getMatchHistoryBeanDao() {
        return matchHistoryBeanDao;
    }

    public TempChatListBeanDao getTempChatListBeanDao() {
        return tempChatListBeanDao;
    }

    public TempChatMessageBeanDao getTempChatMessageBeanDao() {
        return tempChatMessageBeanDao;
    }

    public TempChatRemainOfflineDao getTempChatRemainOfflineDao() {
        return tempChatRemainOfflineDao;
    }

    public UserFriendsInfoBeanDao getUserFriendsInfoBeanDao() {
        return userFriendsInfoBeanDao;
    }

    public UserSplitFileBeanDao getUserSplitFileBeanDao() {
        return userSplitFileBeanDao;
    }

}
