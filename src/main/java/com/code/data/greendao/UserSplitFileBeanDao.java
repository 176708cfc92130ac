/*
 * Stores UserSplitFileBean entities in a SQLite table through greenDAO's AbstractDao, keyed by a
 * nullable Long id. Each row holds a byte array in its DATA column alongside text, integer and
 * boolean fields. bindValues writes the 11 fields into statement parameters 1 to 11 in column
 * order, and readKey and both readEntity overloads read columns offset+0 to offset+10 back. No
 * column besides the key has a uniqueness constraint, so rows with identical values can coexist.
 * createTable, both bindValues overloads, both readEntity overloads and Properties share the
 * column order and must change together.
 */
package com.code.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.data.sql.sqlbean.UserSplitFileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserSplitFileBeanDao extends AbstractDao<UserSplitFileBean, Long> {

    /**
     * The name is also written out literally in the createTable and dropTable SQL, and those
     * strings must be kept equal to it.
     */
    public static final String TABLENAME = "USER_SPLIT_FILE_BEAN";

    public UserSplitFileBeanDao(DaoConfig config) {
        super(config);
    }

    public UserSplitFileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise, creating a table that
        // already exists fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INDEX is an SQL keyword, so that column name must stay quoted in any hand-written query
        // too. DATA is declared BLOB and holds the raw bytes from getData().
        db.execSQL("CREATE TABLE " + constraint + "\"USER_SPLIT_FILE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_PER_HASH\" TEXT ," + // 1: mPerHash
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"M_LORD_HASH\" TEXT ," + // 3: mLordHash
                "\"DATA\" BLOB ," + // 4: data
                "\"INDEX\" INTEGER NOT NULL ," + // 5: index
                "\"FILEEXTENSION\" TEXT ," + // 6: fileextension
                "\"TOTAL\" INTEGER NOT NULL ," + // 7: total
                "\"FP\" TEXT ," + // 8: fp
                "\"ENCRY\" INTEGER NOT NULL ," + // 9: encry
                "\"CHAT_TYPE\" INTEGER NOT NULL );"); // 10: chatType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_SPLIT_FILE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserSplitFileBean entity) {
        // Clears earlier bindings so that a null field skipped below is written as NULL instead of
        // the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving parameter 1 unbound when id is null makes SQLite assign the next AUTOINCREMENT
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mPerHash = entity.getMPerHash();
        if (mPerHash != null) {
            stmt.bindString(2, mPerHash);
        }
        stmt.bindLong(3, entity.getType());

        String mLordHash = entity.getMLordHash();
        if (mLordHash != null) {
            stmt.bindString(4, mLordHash);
        }

        // The byte array is bound as a BLOB only when non-null. A null array leaves the column
        // NULL, and readEntity turns that back into null.
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(5, data);
        }
        stmt.bindLong(6, entity.getIndex());

        String fileextension = entity.getFileextension();
        if (fileextension != null) {
            stmt.bindString(7, fileextension);
        }
        stmt.bindLong(8, entity.getTotal());

        String fp = entity.getFp();
        if (fp != null) {
            stmt.bindString(9, fp);
        }
        // encry is stored as 1 or 0 and read back as true for any non-zero value.
        stmt.bindLong(10, entity.getEncry() ? 1L: 0L);
        stmt.bindLong(11, entity.getChatType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserSplitFileBean entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement; both must bind
        // the same index for each field.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mPerHash = entity.getMPerHash();
        if (mPerHash != null) {
            stmt.bindString(2, mPerHash);
        }
        stmt.bindLong(3, entity.getType());

        String mLordHash = entity.getMLordHash();
        if (mLordHash != null) {
            stmt.bindString(4, mLordHash);
        }

        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(5, data);
        }
        stmt.bindLong(6, entity.getIndex());

        String fileextension = entity.getFileextension();
        if (fileextension != null) {
            stmt.bindString(7, fileextension);
        }
        stmt.bindLong(8, entity.getTotal());

        String fp = entity.getFp();
        if (fp != null) {
            stmt.bindString(9, fp);
        }
        stmt.bindLong(10, entity.getEncry() ? 1L: 0L);
        stmt.bindLong(11, entity.getChatType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0 of this entity's block, and a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserSplitFileBean readEntity(Cursor cursor, int offset) {
        // The constructor arguments are read in column order from offset+0 to offset+10. For
        // example, with offset 3 the blob comes from cursor column 7 and chatType from column 13.
        UserSplitFileBean entity = new UserSplitFileBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mPerHash
                cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mLordHash
                cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // data
                cursor.getInt(offset + 5), // index
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileextension
                cursor.getInt(offset + 7), // total
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fp
                cursor.getShort(offset + 9) != 0, // encry
                cursor.getInt(offset + 10) // chatType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserSplitFileBean entity, int offset) {
        // Refills an existing entity with the same column mapping, replacing every field including
        // the blob.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMPerHash(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setMLordHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A NULL DATA column sets data to null rather than to an empty array.
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setIndex(cursor.getInt(offset + 5));
        entity.setFileextension(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTotal(cursor.getInt(offset + 7));
        entity.setFp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEncry(cursor.getShort(offset + 9) != 0);
        entity.setChatType(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserSplitFileBean entity, long rowId) {
        // Stores the row id SQLite assigned back into the entity and returns it, so after an
        // insert hasKey reports true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserSplitFileBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserSplitFileBean entity) {
        // Requires a non-null entity, because getId() is called without the null check that getKey
        // has.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update entities of this type by their key.
        return true;
    }

    /** Properties of entity UserSplitFileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 are the cursor offsets used in readEntity, and each is one less than
         * the parameter index used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MPerHash = new Property(1, String.class, "mPerHash", false, "M_PER_HASH");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property MLordHash = new Property(3, String.class, "mLordHash", false, "M_LORD_HASH");
        public final static Property Data = new Property(4, byte[].class, "data", false, "DATA");
        public final static Property Index = new Property(5, int.class, "index", false, "INDEX");
        public final static Property Fileextension = new Property(6, String.class, "fileextension", false, "FILEEXTENSION");
        public final static Property Total = new Property(7, int.class, "total", false, "TOTAL");
        public final static Property Fp = new Property(8, String.class, "fp", false, "FP");
        public final static Property Encry = new Property(9, boolean.class, "encry", false, "ENCRY");
        public final static Property ChatType = new Property(10, int.class, "chatType", false, "CHAT_TYPE");
    }

}
