/*
 * Maps TempChatRemainOffline entities to rows of one SQLite table through greenDAO's AbstractDao,
 * keyed by a nullable Long id. createTable and dropTable manage the schema. bindValues writes an
 * entity's fields into an insert or update statement, and readKey and the readEntity overloads
 * rebuild them from a cursor. All these steps share the column positions: bind index k+1, cursor
 * offset+k and Properties ordinal k name the same column, so adding, removing or reordering a
 * column means changing each of them together.
 */
package com.code.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.data.sql.sqlbean.TempChatRemainOffline;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TempChatRemainOfflineDao extends AbstractDao<TempChatRemainOffline, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, because those SQL strings
     * spell the name out instead of using this constant.
     */
    public static final String TABLENAME = "TEMP_CHAT_REMAIN_OFFLINE";

    public TempChatRemainOfflineDao(DaoConfig config) {
        super(config);
    }

    public TempChatRemainOfflineDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FID is UNIQUE, so a plain insert of a second row with an fid already present fails with
        // a constraint error. CURRENT_TIME is quoted so SQLite reads it as a column name rather
        // than its built-in current-time keyword.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMP_CHAT_REMAIN_OFFLINE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FID\" INTEGER NOT NULL UNIQUE ," + // 1: fid
                "\"REMAIN_OFFLINE_NUM\" INTEGER NOT NULL ," + // 2: remainOfflineNum
                "\"TOTAL_OFFLINE_UNREAD_NUM\" INTEGER NOT NULL ," + // 3: totalOfflineUnreadNum
                "\"CURRENT_TIME\" INTEGER NOT NULL ," + // 4: currentTime
                "\"EXECUTE\" INTEGER NOT NULL );"); // 5: execute
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMP_CHAT_REMAIN_OFFLINE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TempChatRemainOffline entity) {
        // Clearing first matters because the statement is reused: without it, an entity whose id
        // is null would be inserted with the id bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which means NULL, so the AUTOINCREMENT primary key
        // picks the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFid());
        stmt.bindLong(3, entity.getRemainOfflineNum());
        stmt.bindLong(4, entity.getTotalOfflineUnreadNum());
        stmt.bindLong(5, entity.getCurrentTime());
        // The boolean is stored as an integer: true binds 1 and false binds 0, and readEntity
        // turns any non-zero value back into true.
        stmt.bindLong(6, entity.getExecute() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TempChatRemainOffline entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFid());
        stmt.bindLong(3, entity.getRemainOfflineNum());
        stmt.bindLong(4, entity.getTotalOfflineUnreadNum());
        stmt.bindLong(5, entity.getCurrentTime());
        stmt.bindLong(6, entity.getExecute() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, and offset marks where that block
        // starts when the cursor holds other columns before it. A NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TempChatRemainOffline readEntity(Cursor cursor, int offset) {
        // Arguments follow columns 0 to 5 relative to offset, so a row with execute stored as 1
        // gives an entity whose execute is true.
        TempChatRemainOffline entity = new TempChatRemainOffline( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // fid
                cursor.getInt(offset + 2), // remainOfflineNum
                cursor.getInt(offset + 3), // totalOfflineUnreadNum
                cursor.getLong(offset + 4), // currentTime
                cursor.getShort(offset + 5) != 0 // execute
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TempChatRemainOffline entity, int offset) {
        // Fills an existing entity in place, using the same column mapping as the
        // constructor-based overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFid(cursor.getInt(offset + 1));
        entity.setRemainOfflineNum(cursor.getInt(offset + 2));
        entity.setTotalOfflineUnreadNum(cursor.getInt(offset + 3));
        entity.setCurrentTime(cursor.getLong(offset + 4));
        entity.setExecute(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(TempChatRemainOffline entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity. For example, an insert with a
        // null id that lands on row 7 leaves getId() returning 7 and hasKey returning true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TempChatRemainOffline entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TempChatRemainOffline entity) {
        // Unlike getKey, this calls getId() without a null check, so callers must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Properties of entity TempChatRemainOffline.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, used as the cursor offset in readEntity, and
         * true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fid = new Property(1, int.class, "fid", false, "FID");
        public final static Property RemainOfflineNum = new Property(2, int.class, "remainOfflineNum", false, "REMAIN_OFFLINE_NUM");
        public final static Property TotalOfflineUnreadNum = new Property(3, int.class, "totalOfflineUnreadNum", false, "TOTAL_OFFLINE_UNREAD_NUM");
        public final static Property CurrentTime = new Property(4, long.class, "currentTime", false, "CURRENT_TIME");
        public final static Property Execute = new Property(5, boolean.class, "execute", false, "EXECUTE");
    }

}
