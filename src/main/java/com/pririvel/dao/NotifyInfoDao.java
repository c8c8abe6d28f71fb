/*
 * Maps NotifyInfo objects to rows of the four-column SQLite table NOTIFY_INFO through greenDAO's
 * AbstractDao. bindValues writes an entity into a statement, and readKey and the readEntity
 * methods read rows back from a cursor. updateKeyAfterInsert stores the new row id in the entity.
 * The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets
 * must all change together.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NOTIFY_INFO".
 */
public class NotifyInfoDao extends AbstractDao<NotifyInfo, Long> {

    /**
     * This must match the quoted name that createTable and dropTable repeat.
     */
    public static final String TABLENAME = "NOTIFY_INFO";

    /**
     * Properties of entity NotifyInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the column position; binding uses ordinal + 1 since statement
         * parameters start at 1. For example, IsRead has ordinal 3 and binds at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property NotifyType = new Property(2, String.class, "notifyType", false, "NOTIFY_TYPE");
        public final static Property IsRead = new Property(3, String.class, "isRead", false, "IS_READ");
    };

    public NotifyInfoDao(DaoConfig config) {
        super(config);
    }

    public NotifyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so a NULL key on insert makes SQLite assign a fresh row id.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"NOTIFY_TYPE\" TEXT," + // 2: notifyType
                "\"IS_READ\" TEXT);"); // 3: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NotifyInfo entity) {
        // Sets every parameter of a possibly reused statement to NULL first. Null fields skipped
        // below are then stored as NULL, not as leftovers from an earlier entity.
        stmt.clearBindings();

        // A null id is not bound, so SQLite chooses the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String notifyType = entity.getNotifyType();
        if (notifyType != null) {
            stmt.bindString(3, notifyType);
        }

        String isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindString(4, isRead);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NotifyInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin: offset 0 reads columns 0 to 3, and offset 2
        // reads columns 2 to 5. The isNull checks turn NULL columns into null fields.
        NotifyInfo entity = new NotifyInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // notifyType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // isRead
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotifyInfo entity, int offset) {
        // Overwrites every field of an existing object, including with nulls, from the same
        // columns the constructing readEntity uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNotifyType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsRead(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(NotifyInfo entity, long rowId) {
        // Writes the row id from the insert into the entity and returns it. A notification
        // inserted with a null id then carries that id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotifyInfo entity) {
        // Returns null for a null entity or one that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao modify entity objects in place, which updateKeyAfterInsert and the
        // refreshing readEntity rely on.
        return true;
    }

}
