/*
 * Maps MatchHistoryBean entities to rows of MATCH_HISTORY_BEAN for greenDAO's AbstractDao, which
 * owns inserts, queries and caching. createTable and dropTable manage the table; the two
 * bindValues methods write an entity into a prepared statement, and the readEntity methods rebuild
 * one from a cursor row. Column positions are shared by createTable, the binders, the readers and
 * Properties: cursor position n is bind index n+1 and Properties ordinal n, so a column added or
 * moved must change all of them together.
 */
package com.code.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.data.sql.sqlbean.MatchHistoryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MatchHistoryBeanDao extends AbstractDao<MatchHistoryBean, Long> {

    /**
     * AbstractDao reads this name when it builds the DaoConfig; it must match the table name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "MATCH_HISTORY_BEAN";

    public MatchHistoryBeanDao(DaoConfig config) {
        super(config);
    }

    public MatchHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column is an INTEGER PRIMARY KEY, so it is the SQLite rowid; with AUTOINCREMENT,
        // ids of deleted rows are not handed out again. Primitive fields get NOT NULL columns,
        // while the three strings may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MATCH_HISTORY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"AGE\" INTEGER NOT NULL ," + // 2: age
                "\"AVATAR\" TEXT ," + // 3: avatar
                "\"BEST_NUM\" INTEGER NOT NULL ," + // 4: bestNum
                "\"PLUS_STEP\" INTEGER NOT NULL ," + // 5: plusStep
                "\"GENDER\" INTEGER NOT NULL ," + // 6: gender
                "\"UID\" INTEGER NOT NULL ," + // 7: uid
                "\"REGIN\" TEXT ," + // 8: regin
                "\"USER_TYPE\" INTEGER NOT NULL ," + // 9: userType
                "\"OUT\" INTEGER NOT NULL ," + // 10: out
                "\"DURATION\" INTEGER NOT NULL ," + // 11: duration
                "\"MEDIA_TYPE\" INTEGER NOT NULL ," + // 12: media_type
                "\"CALL_STATUS\" INTEGER NOT NULL ," + // 13: call_status
                "\"HISTORY_TYPE\" INTEGER NOT NULL );"); // 14: history_type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATCH_HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MatchHistoryBean entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind, and
        // without this the value from the previous entity would stay in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite picks the next rowid;
            // updateKeyAfterInsert then copies it back into the entity.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getAge());

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        // Booleans are stored as 1 or 0; the readers turn any non-zero value back into true.
        stmt.bindLong(5, entity.getBestNum() ? 1L: 0L);
        stmt.bindLong(6, entity.getPlusStep());
        stmt.bindLong(7, entity.getGender());
        stmt.bindLong(8, entity.getUid());

        String regin = entity.getRegin();
        if (regin != null) {
            stmt.bindString(9, regin);
        }
        stmt.bindLong(10, entity.getUserType());
        stmt.bindLong(11, entity.getOut() ? 1L: 0L);
        stmt.bindLong(12, entity.getDuration());
        stmt.bindLong(13, entity.getMedia_type());
        stmt.bindLong(14, entity.getCall_status());
        stmt.bindLong(15, entity.getHistory_type());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MatchHistoryBean entity) {
        // Same bindings as the method above, for when AbstractDao works with a raw Android
        // statement; indices and null handling must stay identical in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getAge());

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        stmt.bindLong(5, entity.getBestNum() ? 1L: 0L);
        stmt.bindLong(6, entity.getPlusStep());
        stmt.bindLong(7, entity.getGender());
        stmt.bindLong(8, entity.getUid());

        String regin = entity.getRegin();
        if (regin != null) {
            stmt.bindString(9, regin);
        }
        stmt.bindLong(10, entity.getUserType());
        stmt.bindLong(11, entity.getOut() ? 1L: 0L);
        stmt.bindLong(12, entity.getDuration());
        stmt.bindLong(13, entity.getMedia_type());
        stmt.bindLong(14, entity.getCall_status());
        stmt.bindLong(15, entity.getHistory_type());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at the row's offset, for key lookups; NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MatchHistoryBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, 0 for a plain query
        // and larger when other columns come first; each field is read at offset plus its
        // position. Example: with offset 3, uid comes from cursor column 10.
        MatchHistoryBean entity = new MatchHistoryBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.getLong(offset + 2), // age
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
                cursor.getShort(offset + 4) != 0, // bestNum
                cursor.getInt(offset + 5), // plusStep
                cursor.getInt(offset + 6), // gender
                cursor.getInt(offset + 7), // uid
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // regin
                cursor.getInt(offset + 9), // userType
                cursor.getShort(offset + 10) != 0, // out
                cursor.getInt(offset + 11), // duration
                cursor.getInt(offset + 12), // media_type
                cursor.getInt(offset + 13), // call_status
                cursor.getInt(offset + 14) // history_type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MatchHistoryBean entity, int offset) {
        // Refills an existing instance column by column instead of creating one, with the same
        // positions and null rules as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAge(cursor.getLong(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBestNum(cursor.getShort(offset + 4) != 0);
        entity.setPlusStep(cursor.getInt(offset + 5));
        entity.setGender(cursor.getInt(offset + 6));
        entity.setUid(cursor.getInt(offset + 7));
        entity.setRegin(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserType(cursor.getInt(offset + 9));
        entity.setOut(cursor.getShort(offset + 10) != 0);
        entity.setDuration(cursor.getInt(offset + 11));
        entity.setMedia_type(cursor.getInt(offset + 12));
        entity.setCall_status(cursor.getInt(offset + 13));
        entity.setHistory_type(cursor.getInt(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(MatchHistoryBean entity, long rowId) {
        // rowId is the value SQLite assigned to _id; storing it lets a later update or delete of
        // this same object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MatchHistoryBean entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MatchHistoryBean entity) {
        // An entity with no id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true: the entity has setters for every column, which updateKeyAfterInsert and
        // the in-place readEntity use.
        return true;
    }

    /** Properties of entity MatchHistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; Id is
         * the only key and maps to _id. Queries built from these reference the column names, so
         * they must match createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Age = new Property(2, long.class, "age", false, "AGE");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property BestNum = new Property(4, boolean.class, "bestNum", false, "BEST_NUM");
        public final static Property PlusStep = new Property(5, int.class, "plusStep", false, "PLUS_STEP");
        public final static Property Gender = new Property(6, int.class, "gender", false, "GENDER");
        public final static Property Uid = new Property(7, int.class, "uid", false, "UID");
        public final static Property Regin = new Property(8, String.class, "regin", false, "REGIN");
        public final static Property UserType = new Property(9, int.class, "userType", false, "USER_TYPE");
        public final static Property Out = new Property(10, boolean.class, "out", false, "OUT");
        public final static Property Duration = new Property(11, int.class, "duration", false, "DURATION");
        public final static Property Media_type = new Property(12, int.class, "media_type", false, "MEDIA_TYPE");
        public final static Property Call_status = new Property(13, int.class, "call_status", false, "CALL_STATUS");
        public final static Property History_type = new Property(14, int.class, "history_type", false, "HISTORY_TYPE");
    }

}
