/*
 * Stores TempChatListBean entities in TEMP_CHAT_LIST_BEAN through greenDAO's AbstractDao. The
 * table holds at most one row per fid, enforced by a UNIQUE constraint, alongside text fields that
 * may be NULL and numeric fields that may not. bindValues writes an entity into a statement in
 * column order, the readEntity methods read it back at a cursor offset, and Properties lists the
 * same nine columns by ordinal for queries.
 */
package com.code.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.data.sql.sqlbean.TempChatListBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TempChatListBeanDao extends AbstractDao<TempChatListBean, Long> {

    public static final String TABLENAME = "TEMP_CHAT_LIST_BEAN";

    public TempChatListBeanDao(DaoConfig config) {
        super(config);
    }

    public TempChatListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FID is NOT NULL UNIQUE: a plain insert of a second entity with an fid already stored
        // fails with a constraint error, while an INSERT OR REPLACE deletes the old row and stores
        // the new one in its place.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMP_CHAT_LIST_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FID\" INTEGER NOT NULL UNIQUE ," + // 1: fid
                "\"NICK_NAME\" TEXT ," + // 2: nickName
                "\"AVATAR\" TEXT ," + // 3: avatar
                "\"CONTENT\" TEXT ," + // 4: content
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 7: unreadCount
                "\"DRAFT_STR\" TEXT );"); // 8: draftStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMP_CHAT_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TempChatListBean entity) {
        // Reset every slot first, since null strings below skip their bind and must end up NULL
        // rather than holding the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // No id means parameter 1 stays NULL and SQLite assigns the next _id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFid());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getStatus());
        // time is a long and fits the INTEGER column without loss; status and unreadCount are ints
        // widened to long for binding.
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getUnreadCount());

        String draftStr = entity.getDraftStr();
        if (draftStr != null) {
            stmt.bindString(9, draftStr);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TempChatListBean entity) {
        // Mirrors the other bindValues for a raw Android statement; both must use the same
        // indices, 1 to 9.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFid());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getUnreadCount());

        String draftStr = entity.getDraftStr();
        if (draftStr != null) {
            stmt.bindString(9, draftStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TempChatListBean readEntity(Cursor cursor, int offset) {
        // Column n of this entity is read at offset + n. Example: with offset 0, time comes from
        // column 6 via getLong and unreadCount from column 7 via getInt.
        TempChatListBean entity = new TempChatListBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // fid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.getInt(offset + 5), // status
                cursor.getLong(offset + 6), // time
                cursor.getInt(offset + 7), // unreadCount
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // draftStr
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TempChatListBean entity, int offset) {
        // Overwrites every field of the given instance, including id, from the cursor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFid(cursor.getInt(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setUnreadCount(cursor.getInt(offset + 7));
        entity.setDraftStr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(TempChatListBean entity, long rowId) {
        // Copies the rowid SQLite assigned into id so the same object can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TempChatListBean entity) {
        // Tolerates a null entity by returning a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TempChatListBean entity) {
        // Only the id decides whether the entity is treated as already stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true; the setters used by updateKeyAfterInsert and the in-place readEntity exist
        // for every column.
        return true;
    }

    /** Properties of entity TempChatListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its cursor position and must equal the order in
         * createTable; Fid, for example, is ordinal 1, the UNIQUE column that identifies a chat
         * list row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fid = new Property(1, int.class, "fid", false, "FID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property UnreadCount = new Property(7, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property DraftStr = new Property(8, String.class, "draftStr", false, "DRAFT_STR");
    }

}
