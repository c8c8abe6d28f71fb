/*
 * Maps ChatMessage objects to rows of the CHAT_MESSAGE SQLite table for greenDAO's AbstractDao.
 * Each field has one ordinal that serves as its Properties index and its cursor offset from the
 * start column, and is one less than its statement bind index; createTable, bindValues and both
 * readEntity methods must keep that one ordering. Inserts bind a null id as NULL so SQLite assigns
 * the row id, which updateKeyAfterInsert then copies back into the entity.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHAT_MESSAGE".
 */
public class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag; each ordinal below must equal the column's
         * position in createTable and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FromUserId = new Property(2, String.class, "fromUserId", false, "FROM_USER_ID");
        public final static Property ToUserId = new Property(3, String.class, "toUserId", false, "TO_USER_ID");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property ContentType = new Property(5, Integer.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property ContentExt = new Property(7, String.class, "contentExt", false, "CONTENT_EXT");
        public final static Property SendTime = new Property(8, java.util.Date.class, "sendTime", false, "SEND_TIME");
        public final static Property SendStatus = new Property(9, Integer.class, "sendStatus", false, "SEND_STATUS");
        public final static Property ReadStatus = new Property(10, Integer.class, "readStatus", false, "READ_STATUS");
        public final static Property StanzaId = new Property(11, String.class, "stanzaId", false, "STANZA_ID");
    };

    public ChatMessageDao(DaoConfig config) {
        super(config);
    }

    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CHAT_MESSAGE"
        // and does nothing when the table exists; with false, a second call fails with an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, which SQLite treats as the row id, so the rowId
        // returned by an insert is this column's value.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"FROM_USER_ID\" TEXT," + // 2: fromUserId
                "\"TO_USER_ID\" TEXT," + // 3: toUserId
                "\"TYPE\" INTEGER," + // 4: type
                "\"CONTENT_TYPE\" INTEGER," + // 5: contentType
                "\"CONTENT\" TEXT," + // 6: content
                "\"CONTENT_EXT\" TEXT," + // 7: contentExt
                "\"SEND_TIME\" INTEGER," + // 8: sendTime
                "\"SEND_STATUS\" INTEGER," + // 9: sendStatus
                "\"READ_STATUS\" INTEGER," + // 10: readStatus
                "\"STANZA_ID\" TEXT);"); // 11: stanzaId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table is a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        // The statement may be reused across entities, so earlier bindings are cleared first;
        // every null field below is then left unbound and written as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the property ordinal: id, ordinal 0, binds to
            // index 1.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String fromUserId = entity.getFromUserId();
        if (fromUserId != null) {
            stmt.bindString(3, fromUserId);
        }

        String toUserId = entity.getToUserId();
        if (toUserId != null) {
            stmt.bindString(4, toUserId);
        }

        Integer type = entity.getType();
        if (type != null) {
            // Integer values widen to long for bindLong; type, ordinal 4, goes to index 5.
            stmt.bindLong(5, type);
        }

        Integer contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(6, contentType);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        String contentExt = entity.getContentExt();
        if (contentExt != null) {
            stmt.bindString(8, contentExt);
        }

        java.util.Date sendTime = entity.getSendTime();
        if (sendTime != null) {
            // Dates are written as milliseconds since the epoch, the form that readEntity turns
            // back into a Date.
            stmt.bindLong(9, sendTime.getTime());
        }

        Integer sendStatus = entity.getSendStatus();
        if (sendStatus != null) {
            stmt.bindLong(10, sendStatus);
        }

        Integer readStatus = entity.getReadStatus();
        if (readStatus != null) {
            stmt.bindLong(11, readStatus);
        }

        String stanzaId = entity.getStanzaId();
        if (stanzaId != null) {
            stmt.bindString(12, stanzaId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so the same code can read
        // rows whose columns begin later in the cursor; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getInt and getLong have no way to
        // return null.
        ChatMessage entity = new ChatMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromUserId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // toUserId
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // contentType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // contentExt
                cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // sendTime
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sendStatus
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // readStatus
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // stanzaId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        // Overwrites every field of an existing entity in place, setting a field to null where the
        // column is NULL, so nothing from the old state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFromUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setContentType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentExt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSendTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSendStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setReadStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setStanzaId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        // Copies the SQLite row id into the entity so a later update or delete by key finds this
        // row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatMessage entity) {
        // A null entity and an entity not yet inserted both give a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true tells the base class that entities can be changed in place, which matches the
        // setter-based readEntity overload.
        return true;
    }

}
