/*
 * Maps FriendInfo objects to rows of the SQLite table FRIEND_INFO through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and bindValues writes one entity into a prepared
 * statement. readKey and the two readEntity methods turn cursor rows back into objects, while
 * updateKeyAfterInsert and getKey tie the entity's id to the SQLite row id. Four places share one
 * column order: the Properties ordinals, the CREATE TABLE statement, the bind indexes (ordinal +
 * 1) and the cursor offsets. Adding or moving a column means changing all four together.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_INFO".
 */
public class FriendInfoDao extends AbstractDao<FriendInfo, Long> {

    /**
     * This must equal the quoted table name that createTable and dropTable repeat as literals.
     */
    public static final String TABLENAME = "FRIEND_INFO";

    /**
     * Properties of entity FriendInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its ordinal, which equals the column's position
         * in the table and in cursor reads. bindValues uses ordinal + 1 because statement
         * parameters count from 1; for example, UserId has ordinal 1 and binds at index 2. Only Id
         * is flagged as the primary key, and it maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FriendId = new Property(2, String.class, "friendId", false, "FRIEND_ID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property LastEventName = new Property(4, String.class, "lastEventName", false, "LAST_EVENT_NAME");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Relationship = new Property(6, String.class, "relationship", false, "RELATIONSHIP");
    };

    public FriendInfoDao(DaoConfig config) {
        super(config);
    }

    public FriendInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "FRIEND_INFO"
        // (...). Running it against an existing schema is then a no-op instead of an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY, SQLite uses it as the row id: inserting NULL there
        // makes SQLite assign a fresh id. This is why an entity's id may still be null when it is
        // inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"FRIEND_ID\" TEXT," + // 2: friendId
                "\"TYPE\" TEXT," + // 3: type
                "\"LAST_EVENT_NAME\" TEXT," + // 4: lastEventName
                "\"REMARK\" TEXT," + // 5: remark
                "\"RELATIONSHIP\" TEXT);"); // 6: relationship
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FriendInfo entity) {
        // The statement may be reused for several entities. Clearing first resets every parameter
        // to NULL, so a field that is null on this entity is stored as NULL instead of the
        // previous entity's value.
        stmt.clearBindings();

        // A null id is left unbound, so SQLite chooses the row id on insert. A non-null id is
        // written as the key itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(3, friendId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String lastEventName = entity.getLastEventName();
        if (lastEventName != null) {
            stmt.bindString(5, lastEventName);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }

        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(7, relationship);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FriendInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. A plain query uses offset 0
        // and reads columns 0 to 6; a row with three other columns in front uses offset 3 and
        // reads columns 3 to 9. Each column is checked with isNull first, so a NULL column becomes
        // a null field rather than whatever the getter returns for NULL.
        FriendInfo entity = new FriendInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastEventName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // relationship
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FriendInfo entity, int offset) {
        // Uses the same column mapping as the constructing readEntity but overwrites the fields of
        // an existing object. Every field is assigned, including nulls, so no stale value survives
        // from before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastEventName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRelationship(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(FriendInfo entity, long rowId) {
        // Receives the row id SQLite returned for the insert and writes it into the entity. A
        // record inserted with a null id therefore carries its key afterwards: a new row id 42
        // makes getId() return 42, and 42 is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FriendInfo entity) {
        // Returns null both for a null entity and for one never inserted, because that entity's id
        // is still null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entity objects may be changed in place.
        // updateKeyAfterInsert and the refreshing readEntity both rely on that.
        return true;
    }

}
