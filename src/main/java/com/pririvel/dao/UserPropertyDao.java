/*
 * Maps UserProperty objects to a four-column SQLite table of per-user key–value strings, keyed by
 * a database-generated integer "_id". Static createTable/dropTable manage the schema. The base
 * AbstractDao calls bindValues when writing and readKey/readEntity when reading, each in the
 * column order 0–3 of Properties. The table declares nothing unique on USER_ID or PROPERTY_KEY, so
 * inserting the same user and key twice stores two rows; a caller that wants one value per key has
 * to find and update the existing row.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_PROPERTY".
 */
public class UserPropertyDao extends AbstractDao<UserProperty, Long> {

    public static final String TABLENAME = "USER_PROPERTY";

    /**
     * Properties of entity UserProperty.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property PropertyKey = new Property(2, String.class, "propertyKey", false, "PROPERTY_KEY");
        public final static Property PropertyValue = new Property(3, String.class, "propertyValue", false, "PROPERTY_VALUE");
    };

    public UserPropertyDao(DaoConfig config) {
        super(config);
    }

    public UserPropertyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID is plain TEXT with no foreign key to USER_INFO. Rows may therefore name users
        // that are not stored, and dropping or deleting a user leaves its properties in place.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PROPERTY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"PROPERTY_KEY\" TEXT," + // 2: propertyKey
                "\"PROPERTY_VALUE\" TEXT);"); // 3: propertyValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PROPERTY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserProperty entity) {
        // The statement is reused between entities. Clearing resets every parameter to NULL, so a
        // null key or value is written as NULL rather than the previous entity's string.
        stmt.clearBindings();

        Long id = entity.getId();
        // With a null id, parameter 1 stays NULL and SQLite picks the rowid; updateKeyAfterInsert
        // then copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String propertyKey = entity.getPropertyKey();
        if (propertyKey != null) {
            stmt.bindString(3, propertyKey);
        }

        String propertyValue = entity.getPropertyValue();
        if (propertyValue != null) {
            stmt.bindString(4, propertyValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset+0; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserProperty readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: id, userId, propertyKey, propertyValue. With
        // offset 4, they come from cursor columns 4 to 7.
        UserProperty entity = new UserProperty( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // propertyKey
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // propertyValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserProperty entity, int offset) {
        // Overwrites all four fields, so a NULL column clears a value the object held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPropertyKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPropertyValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * Writes the insert's rowid into the entity and returns it as the key. Inserting a null-id
     * property into a table whose largest _id is 7 typically gives rowid 8, so getId() returns 8
     * afterwards.
     */
    @Override
    protected Long updateKeyAfterInsert(UserProperty entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserProperty entity) {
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
