/*
 * Maps UserFriendsInfoBean entities to rows of a SQLite table through greenDAO's AbstractDao,
 * keyed by a nullable Long id, with fid as a unique column. On writes, bindValues fills a prepared
 * statement's 13 parameters in column order. On reads, readKey and the two readEntity overloads
 * take the same 13 columns back from a cursor, starting at a given offset. createTable and
 * dropTable manage the schema, and the Properties ordinals give queries the same column positions.
 * Any column change must be made alike in the SQL, both bindValues overloads, both readEntity
 * overloads and Properties.
 */
package com.code.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.code.data.sql.sqlbean.UserFriendsInfoBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserFriendsInfoBeanDao extends AbstractDao<UserFriendsInfoBean, Long> {

    /**
     * The name is also written out literally in the createTable and dropTable SQL, so renaming the
     * table means editing all three places.
     */
    public static final String TABLENAME = "USER_FRIENDS_INFO_BEAN";

    public UserFriendsInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public UserFriendsInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so a second call on a database that already has the
        // table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text columns are nullable and numeric columns are NOT NULL, matching bindValues, which
        // leaves a null string unbound but always binds the numeric fields. FID UNIQUE makes a
        // plain insert of an fid already in the table fail with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_FRIENDS_INFO_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FID\" INTEGER NOT NULL UNIQUE ," + // 1: fid
                "\"BAT_ID\" TEXT ," + // 2: bat_id
                "\"NICKNAME\" TEXT ," + // 3: nickname
                "\"AVATAR\" TEXT ," + // 4: avatar
                "\"REMARK\" TEXT ," + // 5: remark
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"PLUS\" INTEGER NOT NULL ," + // 7: plus
                "\"GENDER\" INTEGER NOT NULL ," + // 8: gender
                "\"REGAIN\" TEXT ," + // 9: regain
                "\"PLUS_CIRCLE\" TEXT ," + // 10: plusCircle
                "\"IS_BURN\" INTEGER NOT NULL ," + // 11: isBurn
                "\"IS_BEST_NUM\" INTEGER NOT NULL );"); // 12: isBestNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_FRIENDS_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserFriendsInfoBean entity) {
        // The reset is required because any nullable field skipped below would otherwise keep the
        // value bound for the previously written entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so the AUTOINCREMENT key gets a fresh row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFid());

        // Each string is bound only when non-null. A null stays NULL in the row and reads back as
        // null, while an empty string is stored as empty text and reads back as an empty string.
        String bat_id = entity.getBat_id();
        if (bat_id != null) {
            stmt.bindString(3, bat_id);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        // The primitive int fields are widened to long for binding, so no value is lost on the way
        // in.
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getPlus());
        stmt.bindLong(9, entity.getGender());

        String regain = entity.getRegain();
        if (regain != null) {
            stmt.bindString(10, regain);
        }

        String plusCircle = entity.getPlusCircle();
        if (plusCircle != null) {
            stmt.bindString(11, plusCircle);
        }
        stmt.bindLong(12, entity.getIsBurn());
        // Stored as 1 for true and 0 for false; readEntity maps any non-zero value back to true.
        stmt.bindLong(13, entity.getIsBestNum() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserFriendsInfoBean entity) {
        // Binds exactly as the DatabaseStatement overload does, but for the platform
        // SQLiteStatement; keep the two in step when columns change.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFid());

        String bat_id = entity.getBat_id();
        if (bat_id != null) {
            stmt.bindString(3, bat_id);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getPlus());
        stmt.bindLong(9, entity.getGender());

        String regain = entity.getRegain();
        if (regain != null) {
            stmt.bindString(10, regain);
        }

        String plusCircle = entity.getPlusCircle();
        if (plusCircle != null) {
            stmt.bindString(11, plusCircle);
        }
        stmt.bindLong(12, entity.getIsBurn());
        stmt.bindLong(13, entity.getIsBestNum() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset+0. The offset lets this entity's columns start anywhere in the row,
        // for example after another entity's columns, and a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserFriendsInfoBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the table's column order, each read at offset plus its column index.
        // Only the key and text columns get isNull checks, so NULL text becomes null rather than a
        // value.
        UserFriendsInfoBean entity = new UserFriendsInfoBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // fid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bat_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
                cursor.getInt(offset + 6), // status
                cursor.getInt(offset + 7), // plus
                cursor.getInt(offset + 8), // gender
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // regain
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // plusCircle
                cursor.getInt(offset + 11), // isBurn
                cursor.getShort(offset + 12) != 0 // isBestNum
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserFriendsInfoBean entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, using the same mapping as
        // the overload above, so no field keeps a stale value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFid(cursor.getInt(offset + 1));
        entity.setBat_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setPlus(cursor.getInt(offset + 7));
        entity.setGender(cursor.getInt(offset + 8));
        entity.setRegain(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPlusCircle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsBurn(cursor.getInt(offset + 11));
        // A stored 0 sets isBestNum to false, and any other value, normally the 1 written by
        // bindValues, sets it to true.
        entity.setIsBestNum(cursor.getShort(offset + 12) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(UserFriendsInfoBean entity, long rowId) {
        // Writes the row id assigned by SQLite into the entity. For example, an insert that lands
        // on row 12 makes getId() return 12, so later updates and deletes by key find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserFriendsInfoBean entity) {
        // Null-safe: a null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserFriendsInfoBean entity) {
        // Needs a non-null entity, since getId() is called directly; a null id means no key is
        // set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this entity by key.
        return true;
    }

    /** Properties of entity UserFriendsInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, field name, primary-key flag and column
         * name. Ordinals 0 to 12 match the cursor offsets in readEntity and are one less than the
         * bind indexes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fid = new Property(1, int.class, "fid", false, "FID");
        public final static Property Bat_id = new Property(2, String.class, "bat_id", false, "BAT_ID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Plus = new Property(7, int.class, "plus", false, "PLUS");
        public final static Property Gender = new Property(8, int.class, "gender", false, "GENDER");
        public final static Property Regain = new Property(9, String.class, "regain", false, "REGAIN");
        public final static Property PlusCircle = new Property(10, String.class, "plusCircle", false, "PLUS_CIRCLE");
        public final static Property IsBurn = new Property(11, int.class, "isBurn", false, "IS_BURN");
        public final static Property IsBestNum = new Property(12, boolean.class, "isBestNum", false, "IS_BEST_NUM");
    }

}
