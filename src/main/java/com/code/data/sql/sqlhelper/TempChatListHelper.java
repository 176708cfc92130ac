package com.code.data.sql.sqlhelper;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.code.data.greendao.TempChatListBeanDao;
import com.code.data.sql.GreenDaoHelper;
import com.code.data.sql.sqlbean.TempChatListBean;
import com.code.data.sql.sqlbean.TempChatMessageBean;

import java.util.List;

/**
 * The chat list: one row per peer with its newest message, unread count and draft.
 */
public class TempChatListHelper {

    private static volatile TempChatListHelper singleton;

    /**
     * Text in the input of an open chat, by peer; updateDraft stores it.
     */
    private final SparseArray<String> drafts = new SparseArray<>();

    private TempChatListHelper() {
    }

    public static TempChatListHelper getSingleton() {
        if (singleton == null) {
            synchronized (TempChatListHelper.class) {
                if (singleton == null) {
                    singleton = new TempChatListHelper();
                }
            }
        }
        return singleton;
    }

    private TempChatListBeanDao getDao() {
        return GreenDaoHelper.getSingleTon().getDaoSession().getTempChatListBeanDao();
    }

    /**
     * The row of the conversation with fid, or null.
     */
    public TempChatListBean getTempChatListBean(int fid) {
        return getDao().queryBuilder().where(TempChatListBeanDao.Properties.Fid.eq(fid)).unique();
    }

    /**
     * Keeps the text now in the input of the chat with fid, for updateDraft.
     */
    public synchronized void setDraft(int fid, String draftStr) {
        drafts.put(fid, draftStr);
    }

    /**
     * Saves the text kept by setDraft as the draft of the conversation with fid.
     */
    public void updateDraft(int fid) {
        String draftStr;
        synchronized (this) {
            if (drafts.indexOfKey(fid) < 0) {
                return;
            }
            draftStr = drafts.get(fid);
            drafts.remove(fid);
        }
        TempChatListBean bean = getTempChatListBean(fid);
        if (bean != null) {
            bean.setDraftStr(draftStr);
            getDao().update(bean);
        }
    }

    public void SetUnreadToCount(int fid, int count) {
        TempChatListBean bean = getTempChatListBean(fid);
        if (bean != null) {
            bean.setUnreadCount(count);
            getDao().update(bean);
        }
    }

    /**
     * Puts a stored message into the chat list: the row of its peer is created when missing, shows
     * the message when it is the newest one, takes the sender's name and avatar when given, and
     * adds addUnread to the unread count.
     */
    public void updateChatList(TempChatMessageBean message, int addUnread) {
        TempChatListBean bean = getTempChatListBean(message.getFid());
        if (bean == null) {
            bean = new TempChatListBean();
            bean.setFid(message.getFid());
        }
        if (bean.getId() == null || message.getTime() >= bean.getTime()) {
            bean.setContent(message.getContent());
            bean.setStatus(message.getStatus());
            bean.setTime(message.getTime());
        }
        if (message.getSourceType() == 2) {
            if (!TextUtils.isEmpty(message.getNickName())) {
                bean.setNickName(message.getNickName());
            }
            if (!TextUtils.isEmpty(message.getAvatar())) {
                bean.setAvatar(message.getAvatar());
            }
        }
        bean.setUnreadCount(bean.getUnreadCount() + addUnread);
        getDao().insertOrReplace(bean);
    }

    /**
     * Every conversation, the one with the newest message first.
     */
    public List<TempChatListBean> getAllChatList() {
        return getDao().queryBuilder().orderDesc(TempChatListBeanDao.Properties.Time).list();
    }

    /**
     * Unread messages of all conversations.
     */
    public int getAllUnreadCount() {
        Cursor cursor = getDao().getDatabase().rawQuery("SELECT SUM(" + TempChatListBeanDao.Properties.UnreadCount.columnName
                + ") FROM " + TempChatListBeanDao.TABLENAME, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
