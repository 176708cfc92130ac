/*
 * Persists TempChatMessageBean entities in TEMP_CHAT_MESSAGE_BEAN for greenDAO's AbstractDao. Each
 * row carries a UNIQUE fp text, the fid it belongs to, a mix of int status fields, a long time,
 * two flags stored as 0 or 1 and several optional strings. bindValues and the two readEntity
 * methods walk the seventeen columns in the order createTable declares them, and Properties
 * records that order for queries, so a column change has to be made in all of these places at
 * once.
 */
package com.code.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.data.sql.sqlbean.TempChatMessageBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TempChatMessageBeanDao extends AbstractDao<TempChatMessageBean, Long> {

    /**
     * Read by AbstractDao when it builds the DaoConfig; it has to match the name used in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "TEMP_CHAT_MESSAGE_BEAN";

    public TempChatMessageBeanDao(DaoConfig config) {
        super(config);
    }

    public TempChatMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FP is UNIQUE but nullable: SQLite treats NULLs as distinct, so any number of rows may
        // have no fp, while two rows with the same fp text conflict. FID has no UNIQUE constraint,
        // so many message rows can share one fid.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMP_CHAT_MESSAGE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FP\" TEXT UNIQUE ," + // 1: fp
                "\"FID\" INTEGER NOT NULL ," + // 2: fid
                "\"CONTENT\" TEXT ," + // 3: content
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"SOURCE_TYPE\" INTEGER NOT NULL ," + // 5: sourceType
                "\"STATE\" INTEGER NOT NULL ," + // 6: state
                "\"TIME\" INTEGER NOT NULL ," + // 7: time
                "\"CALL_STATE\" INTEGER NOT NULL ," + // 8: call_state
                "\"CALL_TIME\" TEXT ," + // 9: call_time
                "\"VOICE_DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 10: voice_download_status
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 11: download_status
                "\"IS_SHOW_TIME\" INTEGER NOT NULL ," + // 12: isShowTime
                "\"AVATAR\" TEXT ," + // 13: avatar
                "\"NICK_NAME\" TEXT ," + // 14: nickName
                "\"LOCAL_PATH\" TEXT ," + // 15: localPath
                "\"ENCRY\" INTEGER NOT NULL );"); // 16: encry
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP fails on a database where the table is absent;
        // DevOpenHelper's upgrade path passes true through dropAllTables.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMP_CHAT_MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TempChatMessageBean entity) {
        // Clears the bindings before filling them: the nullable strings below are skipped when
        // null, and a reused statement would otherwise keep the previous message's values there.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fp = entity.getFp();
        if (fp != null) {
            // With no fp the parameter stays NULL, which the UNIQUE column accepts any number of
            // times.
            stmt.bindString(2, fp);
        }
        stmt.bindLong(3, entity.getFid());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getSourceType());
        stmt.bindLong(7, entity.getState());
        stmt.bindLong(8, entity.getTime());
        // call_state is an int column while call_time beside it is text and may be NULL.
        stmt.bindLong(9, entity.getCall_state());

        String call_time = entity.getCall_time();
        if (call_time != null) {
            stmt.bindString(10, call_time);
        }
        stmt.bindLong(11, entity.getVoice_download_status());
        stmt.bindLong(12, entity.getDownload_status());
        // isShowTime and encry go in as 1 or 0, and the readers map any non-zero value back to
        // true.
        stmt.bindLong(13, entity.getIsShowTime() ? 1L: 0L);

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(14, avatar);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(15, nickName);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }
        // encry is the last column: bind index 17, ordinal 16 in Properties.
        stmt.bindLong(17, entity.getEncry() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TempChatMessageBean entity) {
        // Same seventeen bindings as above for a raw Android statement; keep the two methods
        // identical or rows would differ depending on which statement type AbstractDao uses.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fp = entity.getFp();
        if (fp != null) {
            stmt.bindString(2, fp);
        }
        stmt.bindLong(3, entity.getFid());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getSourceType());
        stmt.bindLong(7, entity.getState());
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getCall_state());

        String call_time = entity.getCall_time();
        if (call_time != null) {
            stmt.bindString(10, call_time);
        }
        stmt.bindLong(11, entity.getVoice_download_status());
        stmt.bindLong(12, entity.getDownload_status());
        stmt.bindLong(13, entity.getIsShowTime() ? 1L: 0L);

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(14, avatar);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(15, nickName);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(16, localPath);
        }
        stmt.bindLong(17, entity.getEncry() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Used for the key only, reading _id at the given offset; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TempChatMessageBean readEntity(Cursor cursor, int offset) {
        // Reads column n of this entity at offset + n, null-checking only the object-typed fields;
        // primitive columns are NOT NULL, so they need no check. Example: at offset 0, time is
        // getLong(7), and encry is getShort(16) != 0, so a stored 1 gives true.
        TempChatMessageBean entity = new TempChatMessageBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fp
                cursor.getInt(offset + 2), // fid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
                cursor.getInt(offset + 4), // status
                cursor.getInt(offset + 5), // sourceType
                cursor.getInt(offset + 6), // state
                cursor.getLong(offset + 7), // time
                cursor.getInt(offset + 8), // call_state
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // call_time
                cursor.getInt(offset + 10), // voice_download_status
                cursor.getInt(offset + 11), // download_status
                cursor.getShort(offset + 12) != 0, // isShowTime
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // avatar
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // nickName
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // localPath
                cursor.getShort(offset + 16) != 0 // encry
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TempChatMessageBean entity, int offset) {
        // Fills an existing instance in place, in the same order and with the same null rules as
        // the constructor form, overwriting its id too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFid(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setSourceType(cursor.getInt(offset + 5));
        entity.setState(cursor.getInt(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setCall_state(cursor.getInt(offset + 8));
        entity.setCall_time(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVoice_download_status(cursor.getInt(offset + 10));
        entity.setDownload_status(cursor.getInt(offset + 11));
        entity.setIsShowTime(cursor.getShort(offset + 12) != 0);
        entity.setAvatar(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNickName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLocalPath(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setEncry(cursor.getShort(offset + 16) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(TempChatMessageBean entity, long rowId) {
        // Stores the rowid SQLite gave _id, so the entity passed to insert has its id afterwards
        // and hasKey returns true for it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TempChatMessageBean entity) {
        // A null entity returns a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TempChatMessageBean entity) {
        // A message with a null id is treated as not yet in the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true; every column has a setter on the entity, which the in-place readEntity and
        // updateKeyAfterInsert call.
        return true;
    }

    /** Properties of entity TempChatMessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; ordinals
         * 0 to 16 follow createTable, and only Id is the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fp = new Property(1, String.class, "fp", false, "FP");
        public final static Property Fid = new Property(2, int.class, "fid", false, "FID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property SourceType = new Property(5, int.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property State = new Property(6, int.class, "state", false, "STATE");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
        public final static Property Call_state = new Property(8, int.class, "call_state", false, "CALL_STATE");
        /**
         * Call_time is a String property, so query conditions on it compare text, not numbers.
         */
        public final static Property Call_time = new Property(9, String.class, "call_time", false, "CALL_TIME");
        public final static Property Voice_download_status = new Property(10, int.class, "voice_download_status", false, "VOICE_DOWNLOAD_STATUS");
        public final static Property Download_status = new Property(11, int.class, "download_status", false, "DOWNLOAD_STATUS");
        public final static Property IsShowTime = new Property(12, boolean.class, "isShowTime", false, "IS_SHOW_TIME");
        public final static Property Avatar = new Property(13, String.class, "avatar", false, "AVATAR");
        public final static Property NickName = new Property(14, String.class, "nickName", false, "NICK_NAME");
        public final static Property LocalPath = new Property(15, String.class, "localPath", false, "LOCAL_PATH");
        /**
         * Encry is boolean.class though the column is INTEGER; the 0/1 mapping lives in bindValues
         * and readEntity.
         */
        public final static Property Encry = new Property(16, boolean.class, "encry", false, "ENCRY");
    }

}
