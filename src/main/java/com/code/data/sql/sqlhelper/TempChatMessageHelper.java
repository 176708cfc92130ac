package com.code.data.sql.sqlhelper;

import android.text.TextUtils;

import com.code.data.greendao.TempChatMessageBeanDao;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.TempChatMessageBean;

import java.util.List;

/**
 * The stored temp-chat messages. Queries return the newest message first. The chat screen that is
 * open registers for its peer and hears, on the calling thread, when a message of that peer is
 * stored, changes its send state or call state, or reports upload progress.
 */
public class TempChatMessageHelper {

    /**
     * Send states of a message this account sent; 5 means the peer has read it.
     */
    public static final int STATE_SENDING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;

    private static volatile TempChatMessageHelper singleton;

    private int listenerFid = -1;

    private GreenDaoDataListener greenDaoDataListener;

    private TempChatMessageHelper() {
    }

    public static TempChatMessageHelper getSingleton() {
        if (singleton == null) {
            synchronized (TempChatMessageHelper.class) {
                if (singleton == null) {
                    singleton = new TempChatMessageHelper();
                }
            }
        }
        return singleton;
    }

    private TempChatMessageBeanDao getDao() {
        return GreenDaoHelper.getSingleTon().getDaoSession().getTempChatMessageBeanDao();
    }

    public synchronized void setGreenDaoDataListener(int fid, GreenDaoDataListener listener) {
        this.listenerFid = fid;
        this.greenDaoDataListener = listener;
    }

    public synchronized void removeGreenDaoDataListener() {
        this.listenerFid = -1;
        this.greenDaoDataListener = null;
    }

    private synchronized GreenDaoDataListener listenerOf(int fid) {
        return listenerFid == fid ? greenDaoDataListener : null;
    }

    /**
     * One page of the conversation with fid: the pageSize messages sent before beforeTime,
     * skipping pageNumber pages, newest first.
     */
    public List<TempChatMessageBean> getData(int fid, long beforeTime, int pageNumber, int pageSize) {
        return getDao().queryBuilder()
                .where(TempChatMessageBeanDao.Properties.Fid.eq(fid), TempChatMessageBeanDao.Properties.Time.lt(beforeTime))
                .orderDesc(TempChatMessageBeanDao.Properties.Time, TempChatMessageBeanDao.Properties.Id)
                .limit(pageSize)
                .offset(pageNumber * pageSize)
                .list();
    }

    /**
     * Every message of the conversation with fid sent at fromTime or later, newest first.
     */
    public List<TempChatMessageBean> getData(int fid, long fromTime) {
        return getDao().queryBuilder()
                .where(TempChatMessageBeanDao.Properties.Fid.eq(fid), TempChatMessageBeanDao.Properties.Time.ge(fromTime))
                .orderDesc(TempChatMessageBeanDao.Properties.Time, TempChatMessageBeanDao.Properties.Id)
                .list();
    }

    /**
     * The message with this fingerprint, or null.
     */
    public TempChatMessageBean getOneMessage(String fp) {
        if (TextUtils.isEmpty(fp)) {
            return null;
        }
        return getDao().queryBuilder().where(TempChatMessageBeanDao.Properties.Fp.eq(fp)).unique();
    }

    public void upData(TempChatMessageBean bean) {
        getDao().update(bean);
    }

    public void deletOneMessage(String fp) {
        if (TextUtils.isEmpty(fp)) {
            return;
        }
        getDao().queryBuilder().where(TempChatMessageBeanDao.Properties.Fp.eq(fp))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * At start no message can still be on its way, so the sent ones (source type 1) left sending
     * are marked failed.
     */
    public void checkSendFailMsgState() {
        List<TempChatMessageBean> list = getDao().queryBuilder()
                .where(TempChatMessageBeanDao.Properties.SourceType.eq(1),
                        TempChatMessageBeanDao.Properties.State.eq(STATE_SENDING))
                .list();
        for (TempChatMessageBean bean : list) {
            bean.setState(STATE_FAIL);
        }
        getDao().updateInTx(list);
    }

    /**
     * Stores a new message and tells the open chat of its peer (DataChange). A message whose
     * fingerprint is stored already is left as it is; returns whether it was new.
     */
    public boolean insertData(TempChatMessageBean bean) {
        if (getOneMessage(bean.getFp()) != null) {
            return false;
        }
        getDao().insert(bean);
        GreenDaoDataListener listener = listenerOf(bean.getFid());
        if (listener != null) {
            listener.DataChange(bean);
        }
        return true;
    }

    /**
     * Sets the send state of the message with this fingerprint (StateChange).
     */
    public void updateState(String fp, int state) {
        TempChatMessageBean bean = getOneMessage(fp);
        if (bean == null) {
            return;
        }
        bean.setState(state);
        getDao().update(bean);
        GreenDaoDataListener listener = listenerOf(bean.getFid());
        if (listener != null) {
            listener.StateChange(bean);
        }
    }

    /**
     * Saves a call record whose call state, status or duration changed (CallSateChange).
     */
    public void updateCallState(TempChatMessageBean bean) {
        getDao().update(bean);
        GreenDaoDataListener listener = listenerOf(bean.getFid());
        if (listener != null) {
            listener.CallSateChange(bean);
        }
    }

    /**
     * Reports the upload progress (0..1) of the message with this fingerprint (DataProgress); the
     * progress is not stored.
     */
    public void updateProgress(String fp, double progress) {
        TempChatMessageBean bean = getOneMessage(fp);
        if (bean == null) {
            return;
        }
        bean.setProgress(progress);
        GreenDaoDataListener listener = listenerOf(bean.getFid());
        if (listener != null) {
            listener.DataProgress(bean);
        }
    }

    public interface GreenDaoDataListener {
        /** A new message was stored. */
        void DataChange(TempChatMessageBean bean);

        /** A sent message's send state changed. */
        void StateChange(TempChatMessageBean bean);

        /** A call record changed. */
        void CallSateChange(TempChatMessageBean bean);

        /** Upload progress of a media message. */
        void DataProgress(TempChatMessageBean bean);
    }
}
