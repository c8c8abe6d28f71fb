/*
 * Maps UserCard objects to rows of the six-column SQLite table USER_CARD through greenDAO's
 * AbstractDao. bindValues writes an entity into an insert or update statement, and readKey and the
 * two readEntity methods read rows back from a cursor. updateKeyAfterInsert writes the new row id
 * into the entity. The column order is shared by the Properties ordinals, the CREATE TABLE
 * statement, the bind indexes (ordinal + 1) and the cursor offsets, so these four must change
 * together.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_CARD".
 */
public class UserCardDao extends AbstractDao<UserCard, Long> {

    /**
     * This must match the quoted table name that createTable and dropTable repeat as literals.
     */
    public static final String TABLENAME = "USER_CARD";

    /**
     * Properties of entity UserCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position in the table and in cursor reads, and it binds at
         * ordinal + 1. For example, IsOwn has ordinal 5 and binds at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property CardId = new Property(2, String.class, "cardId", false, "CARD_ID");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property IsFree = new Property(4, String.class, "isFree", false, "IS_FREE");
        public final static Property IsOwn = new Property(5, String.class, "isOwn", false, "IS_OWN");
    };

    public UserCardDao(DaoConfig config) {
        super(config);
    }

    public UserCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing USER_CARD table is left alone instead of causing an
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so a NULL key on insert makes SQLite pick a fresh row id.
        // The other five columns are TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_CARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"CARD_ID\" TEXT," + // 2: cardId
                "\"STATUS\" TEXT," + // 3: status
                "\"IS_FREE\" TEXT," + // 4: isFree
                "\"IS_OWN\" TEXT);"); // 5: isOwn
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserCard entity) {
        // The statement may be reused. Clearing resets every parameter to NULL, so a null field
        // skipped below is stored as NULL instead of an earlier entity's value.
        stmt.clearBindings();

        // A null id is left unbound so SQLite assigns the key on insert; a set id is written as
        // the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String cardId = entity.getCardId();
        if (cardId != null) {
            stmt.bindString(3, cardId);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }

        String isFree = entity.getIsFree();
        if (isFree != null) {
            stmt.bindString(5, isFree);
        }

        String isOwn = entity.getIsOwn();
        if (isOwn != null) {
            stmt.bindString(6, isOwn);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserCard readEntity(Cursor cursor, int offset) {
        // offset marks this entity's first column in the cursor: offset 0 reads columns 0 to 5,
        // and offset 4 reads columns 4 to 9. Each column is tested with isNull, so NULL becomes a
        // null field.
        UserCard entity = new UserCard( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // isFree
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // isOwn
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserCard entity, int offset) {
        // Refreshes an existing object from the same six columns and overwrites every field,
        // including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCardId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsFree(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsOwn(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(UserCard entity, long rowId) {
        // Copies the row id SQLite returned into the entity and returns it. A card inserted with a
        // null id then has getId() equal to that row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserCard entity) {
        // Returns null for a null entity and for one that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao modify entity objects in place, which
        // updateKeyAfterInsert and the refreshing readEntity depend on.
        return true;
    }

}
