/*
 * Maps EventDraft objects to rows of the EVENT_DRAFT SQLite table through greenDAO's AbstractDao.
 * Eighteen columns, ordinals 0 to 17, keep one order across Properties, the CREATE TABLE
 * statement, bindValues (bind index = ordinal + 1) and both readEntity methods (cursor position =
 * offset + ordinal). All columns other than _id and MAX_USER are TEXT, so flag and mode values
 * travel as strings and the DAO does no conversion on them. A null id on insert lets SQLite assign
 * the row id, which updateKeyAfterInsert writes back.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EVENT_DRAFT".
 */
public class EventDraftDao extends AbstractDao<EventDraft, Long> {

    /**
     * The same name is spelled out literally in the CREATE and DROP statements, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "EVENT_DRAFT";

    /**
     * Properties of entity EventDraft.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key at ordinal 0, stored in _id; the remaining entries are listed in the order
         * their columns appear in the table.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property EventName = new Property(2, String.class, "eventName", false, "EVENT_NAME");
        public final static Property EventDesc = new Property(3, String.class, "eventDesc", false, "EVENT_DESC");
        public final static Property PayType = new Property(4, String.class, "payType", false, "PAY_TYPE");
        public final static Property ImgId = new Property(5, String.class, "imgId", false, "IMG_ID");
        public final static Property VoiceId = new Property(6, String.class, "voiceId", false, "VOICE_ID");
        public final static Property VideoId = new Property(7, String.class, "videoId", false, "VIDEO_ID");
        public final static Property CardId = new Property(8, String.class, "cardId", false, "CARD_ID");
        /**
         * Flags and modes are String properties; whatever text the entity holds is stored and read
         * back unchanged, with no check of allowed values.
         */
        public final static Property TimeVoteFlag = new Property(9, String.class, "timeVoteFlag", false, "TIME_VOTE_FLAG");
        public final static Property TimeVoteMode = new Property(10, String.class, "timeVoteMode", false, "TIME_VOTE_MODE");
        public final static Property IsCreateNewTime = new Property(11, String.class, "isCreateNewTime", false, "IS_CREATE_NEW_TIME");
        public final static Property LocationVoteFlag = new Property(12, String.class, "locationVoteFlag", false, "LOCATION_VOTE_FLAG");
        public final static Property LocationVoteMode = new Property(13, String.class, "locationVoteMode", false, "LOCATION_VOTE_MODE");
        public final static Property IsCreateLocation = new Property(14, String.class, "isCreateLocation", false, "IS_CREATE_LOCATION");
        public final static Property NeedAudit = new Property(15, String.class, "needAudit", false, "NEED_AUDIT");
        public final static Property UserLimit = new Property(16, String.class, "userLimit", false, "USER_LIMIT");
        /**
         * MAX_USER is the one numeric column besides _id; it is read with getInt and bound with
         * bindLong.
         */
        public final static Property MaxUser = new Property(17, Integer.class, "maxUser", false, "MAX_USER");
    };

    public EventDraftDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session form links this DAO to a DaoSession; both constructors hand the configuration
     * straight to AbstractDao.
     */
    public EventDraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, repeated creation is harmless; without it, calling createTable on a
        // database that already has EVENT_DRAFT raises an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No NOT NULL or foreign-key constraints are declared, so the data columns may hold NULL,
        // matching the nullable fields bound below.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_DRAFT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"EVENT_NAME\" TEXT," + // 2: eventName
                "\"EVENT_DESC\" TEXT," + // 3: eventDesc
                "\"PAY_TYPE\" TEXT," + // 4: payType
                "\"IMG_ID\" TEXT," + // 5: imgId
                "\"VOICE_ID\" TEXT," + // 6: voiceId
                "\"VIDEO_ID\" TEXT," + // 7: videoId
                "\"CARD_ID\" TEXT," + // 8: cardId
                "\"TIME_VOTE_FLAG\" TEXT," + // 9: timeVoteFlag
                "\"TIME_VOTE_MODE\" TEXT," + // 10: timeVoteMode
                "\"IS_CREATE_NEW_TIME\" TEXT," + // 11: isCreateNewTime
                "\"LOCATION_VOTE_FLAG\" TEXT," + // 12: locationVoteFlag
                "\"LOCATION_VOTE_MODE\" TEXT," + // 13: locationVoteMode
                "\"IS_CREATE_LOCATION\" TEXT," + // 14: isCreateLocation
                "\"NEED_AUDIT\" TEXT," + // 15: needAudit
                "\"USER_LIMIT\" TEXT," + // 16: userLimit
                "\"MAX_USER\" INTEGER);"); // 17: maxUser
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_DRAFT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventDraft entity) {
        // Clearing first means a field skipped because it is null ends up as SQL NULL, rather than
        // keeping a value bound for an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the INTEGER PRIMARY KEY column gets a row id from SQLite
        // on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String eventName = entity.getEventName();
        if (eventName != null) {
            // Example: a draft holding only userId and eventName binds indexes 2 and 3; after
            // clearBindings, indexes 1 and 4 to 18 are NULL, and the insert gets a new row id.
            stmt.bindString(3, eventName);
        }

        String eventDesc = entity.getEventDesc();
        if (eventDesc != null) {
            stmt.bindString(4, eventDesc);
        }

        String payType = entity.getPayType();
        if (payType != null) {
            // payType, ordinal 4, binds to index 5; each string field below follows the same
            // ordinal + 1 rule.
            stmt.bindString(5, payType);
        }

        String imgId = entity.getImgId();
        if (imgId != null) {
            stmt.bindString(6, imgId);
        }

        String voiceId = entity.getVoiceId();
        if (voiceId != null) {
            stmt.bindString(7, voiceId);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(8, videoId);
        }

        String cardId = entity.getCardId();
        if (cardId != null) {
            stmt.bindString(9, cardId);
        }

        String timeVoteFlag = entity.getTimeVoteFlag();
        if (timeVoteFlag != null) {
            stmt.bindString(10, timeVoteFlag);
        }

        String timeVoteMode = entity.getTimeVoteMode();
        if (timeVoteMode != null) {
            stmt.bindString(11, timeVoteMode);
        }

        String isCreateNewTime = entity.getIsCreateNewTime();
        if (isCreateNewTime != null) {
            stmt.bindString(12, isCreateNewTime);
        }

        String locationVoteFlag = entity.getLocationVoteFlag();
        if (locationVoteFlag != null) {
            stmt.bindString(13, locationVoteFlag);
        }

        String locationVoteMode = entity.getLocationVoteMode();
        if (locationVoteMode != null) {
            stmt.bindString(14, locationVoteMode);
        }

        String isCreateLocation = entity.getIsCreateLocation();
        if (isCreateLocation != null) {
            stmt.bindString(15, isCreateLocation);
        }

        String needAudit = entity.getNeedAudit();
        if (needAudit != null) {
            stmt.bindString(16, needAudit);
        }

        String userLimit = entity.getUserLimit();
        if (userLimit != null) {
            stmt.bindString(17, userLimit);
        }

        Integer maxUser = entity.getMaxUser();
        if (maxUser != null) {
            // maxUser, ordinal 17, is the last parameter, at index 18; the Integer widens to long
            // here.
            stmt.bindLong(18, maxUser);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset itself, the first of this entity's 18 consecutive
        // columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventDraft readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, so the EventDraft constructor must take its 18 values in
        // the same order as the columns; each isNull test lets a NULL column become a Java null,
        // which getInt alone could not return.
        EventDraft entity = new EventDraft( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eventName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // eventDesc
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // payType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // voiceId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // videoId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cardId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // timeVoteFlag
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // timeVoteMode
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // isCreateNewTime
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // locationVoteFlag
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // locationVoteMode
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // isCreateLocation
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // needAudit
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userLimit
                cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // maxUser
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventDraft entity, int offset) {
        // Refills an existing draft from the cursor: all 18 setters run, so a NULL column clears
        // the matching field rather than leaving the previous value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPayType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVoiceId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVideoId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCardId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimeVoteFlag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTimeVoteMode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsCreateNewTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocationVoteFlag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocationVoteMode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsCreateLocation(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setNeedAudit(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserLimit(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // MAX_USER is read as an int; the other non-key columns in this method are read as
        // strings.
        entity.setMaxUser(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
    }

    @Override
    protected Long updateKeyAfterInsert(EventDraft entity, long rowId) {
        // After insert, the SQLite row id becomes the entity's id because _id is the row id alias;
        // without this, a later update by key would not find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventDraft entity) {
        // Returns null for a null entity and for a draft not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Drafts can be refreshed in place, matching the setter-based readEntity overload above.
        return true;
    }

}
