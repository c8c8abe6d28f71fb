/*
 * Maps UserPredefined objects to a three-column SQLite table whose key "_id" is an INTEGER PRIMARY
 * KEY, and so an alias for SQLite's rowid. Static createTable/dropTable handle schema setup. The
 * base class uses bindValues to fill write statements and the readKey/readEntity pair to rebuild
 * objects from cursor rows, all in column order 0–2. Unlike the text-keyed user table, the key can
 * be generated by the database and is copied back into the entity after insert.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_PREDEFINED".
 */
public class UserPredefinedDao extends AbstractDao<UserPredefined, Long> {

    public static final String TABLENAME = "USER_PREDEFINED";

    /**
     * Properties of entity UserPredefined.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserIcon = new Property(1, String.class, "userIcon", false, "USER_ICON");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
    };

    public UserPredefinedDao(DaoConfig config) {
        super(config);
    }

    public UserPredefinedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is not declared NOT NULL, so inserting NULL there makes SQLite choose a new rowid,
        // typically one above the largest existing id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PREDEFINED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ICON\" TEXT," + // 1: userIcon
                "\"NICKNAME\" TEXT);"); // 2: nickname
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PREDEFINED\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserPredefined entity) {
        // Resets parameters left from the previous entity, so a null icon or nickname is stored as
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which triggers the automatic id. A set id inserts at
        // exactly that key, and a duplicate key raises a constraint error.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userIcon = entity.getUserIcon();
        if (userIcon != null) {
            stmt.bindString(2, userIcon);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at offset+0 with getLong; a NULL column gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserPredefined readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: id, userIcon, nickname. With offset 3, the
        // columns read are 3, 4 and 5.
        UserPredefined entity = new UserPredefined( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userIcon
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // nickname
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserPredefined entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserIcon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * Stores the insert's rowid in the entity and returns it as the key, so after inserting an
     * object with a null id, getId returns the generated number. Because _id aliases rowid, the
     * two values are the same.
     */
    @Override
    protected Long updateKeyAfterInsert(UserPredefined entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserPredefined entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
