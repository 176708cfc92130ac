/*
 * Maps LastChatTime objects to rows of the LAST_CHAT_TIME SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long id. createTable and dropTable manage the schema,
 * bindValues writes an entity into a statement, and the readEntity methods rebuild it from a
 * cursor. Every method depends on one column order: id, mLastTime, mGid, mChatType, mUid. The
 * Properties ordinals repeat that order, so a column change must be made in each place.
 */
package com.code.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.data.sql.sqlbean.LastChatTime;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LastChatTimeDao extends AbstractDao<LastChatTime, Long> {

    public static final String TABLENAME = "LAST_CHAT_TIME";

    public LastChatTimeDao(DaoConfig config) {
        super(config);
    }

    public LastChatTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement does nothing when the table already exists, so it can be run
        // more than once without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_CHAT_TIME\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_LAST_TIME\" INTEGER NOT NULL ," + // 1: mLastTime
                "\"M_GID\" INTEGER NOT NULL ," + // 2: mGid
                "\"M_CHAT_TYPE\" INTEGER NOT NULL ," + // 3: mChatType
                "\"M_UID\" INTEGER NOT NULL );"); // 4: mUid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAST_CHAT_TIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastChatTime entity) {
        // The statement may be reused. Without clearing, a null id would keep the id bound for the
        // previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so NULL goes into the AUTOINCREMENT key and SQLite picks the
        // next rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes start at 1 and follow the createTable column order, so mLastTime binds at 2
        // and mUid at 5.
        stmt.bindLong(2, entity.getMLastTime());
        stmt.bindLong(3, entity.getMGid());
        stmt.bindLong(4, entity.getMChatType());
        stmt.bindLong(5, entity.getMUid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastChatTime entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMLastTime());
        stmt.bindLong(3, entity.getMGid());
        stmt.bindLong(4, entity.getMChatType());
        stmt.bindLong(5, entity.getMUid());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor. With offset 3, as in a
        // joined query, the key is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LastChatTime readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+4 in table order. A NULL id becomes a null Long, and
        // the NOT NULL columns are read straight into primitives.
        LastChatTime entity = new LastChatTime( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // mLastTime
                cursor.getInt(offset + 2), // mGid
                cursor.getInt(offset + 3), // mChatType
                cursor.getInt(offset + 4) // mUid
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LastChatTime entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMLastTime(cursor.getLong(offset + 1));
        entity.setMGid(cursor.getInt(offset + 2));
        entity.setMChatType(cursor.getInt(offset + 3));
        entity.setMUid(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(LastChatTime entity, long rowId) {
        // Stores the rowid that SQLite assigned, so an entity inserted with a null id has its key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LastChatTime entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LastChatTime entity) {
        // Unlike getKey, this has no null check, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Properties of entity LastChatTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal used by readEntity and bindValues, and true
         * marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MLastTime = new Property(1, long.class, "mLastTime", false, "M_LAST_TIME");
        public final static Property MGid = new Property(2, int.class, "mGid", false, "M_GID");
        public final static Property MChatType = new Property(3, int.class, "mChatType", false, "M_CHAT_TYPE");
        public final static Property MUid = new Property(4, int.class, "mUid", false, "M_UID");
    }

}
