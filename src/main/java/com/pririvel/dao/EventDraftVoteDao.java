/*
 * Maps EventDraftVote objects to the four-column EVENT_DRAFT_VOTE SQLite table through greenDAO's
 * AbstractDao. The ordinals 0 to 3 set the order shared by Properties, the CREATE TABLE statement,
 * the statement bind indexes (ordinal + 1) and the cursor positions (offset + ordinal). Inserting
 * with a null id lets SQLite assign the row id, which updateKeyAfterInsert copies back.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EVENT_DRAFT_VOTE".
 */
public class EventDraftVoteDao extends AbstractDao<EventDraftVote, Long> {

    public static final String TABLENAME = "EVENT_DRAFT_VOTE";

    /**
     * Properties of entity EventDraftVote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * EVENT_DRAFT_ID is a TEXT column with no foreign-key constraint, so the database does not
         * check its value against any other table.
         */
        public final static Property EventDraftId = new Property(1, String.class, "eventDraftId", false, "EVENT_DRAFT_ID");
        public final static Property VoteType = new Property(2, String.class, "voteType", false, "VOTE_TYPE");
        public final static Property VoteValue = new Property(3, String.class, "voteValue", false, "VOTE_VALUE");
    };

    public EventDraftVoteDao(DaoConfig config) {
        super(config);
    }

    public EventDraftVoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false, a second call fails on the existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_DRAFT_VOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_DRAFT_ID\" TEXT," + // 1: eventDraftId
                "\"VOTE_TYPE\" TEXT," + // 2: voteType
                "\"VOTE_VALUE\" TEXT);"); // 3: voteValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_DRAFT_VOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventDraftVote entity) {
        // Bindings from a previous entity are cleared, so any null field below is inserted as
        // NULL: a vote with only voteType set binds index 3 and leaves 1, 2 and 4 NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String eventDraftId = entity.getEventDraftId();
        if (eventDraftId != null) {
            stmt.bindString(2, eventDraftId);
        }

        String voteType = entity.getVoteType();
        if (voteType != null) {
            stmt.bindString(3, voteType);
        }

        String voteValue = entity.getVoteValue();
        if (voteValue != null) {
            stmt.bindString(4, voteValue);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of the entity's four columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventDraftVote readEntity(Cursor cursor, int offset) {
        // Arguments run in column order id, eventDraftId, voteType, voteValue, so the
        // EventDraftVote constructor must take them in that order.
        EventDraftVote entity = new EventDraftVote( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // eventDraftId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // voteType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // voteValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventDraftVote entity, int offset) {
        // Every field is overwritten, including with null, so the entity ends up matching the row
        // exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventDraftId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVoteType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVoteValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(EventDraftVote entity, long rowId) {
        // The row id assigned by SQLite becomes the entity's id, since _id aliases the row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventDraftVote entity) {
        // A null entity and a vote not yet inserted both give a null key.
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
