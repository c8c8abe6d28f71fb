/*
 * Stores UserInfo profile objects in the SQLite table USER_INFO through greenDAO's AbstractDao,
 * with the user's text id as primary key. The Properties ordinals 0–22 set one column order.
 * createTable, bindValues (parameter index ordinal+1) and both readEntity methods (cursor index
 * offset+ordinal) must all follow that order, or values shift between columns without any error.
 * createTable and dropTable are static and run on a raw SQLiteDatabase during schema setup, while
 * the base class calls bindValues when writing and readKey/readEntity when reading. A null Java
 * field becomes SQL NULL and comes back as null, and the birthday Date is kept as a millisecond
 * count.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
 */
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    /**
     * createTable and dropTable write this name as a literal instead of using the constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. This is
         * the only property flagged as key, matching the TEXT PRIMARY KEY NOT NULL column, and
         * readKey reads it at offset+0.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property MobileNo = new Property(1, String.class, "mobileNo", false, "MOBILE_NO");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Weixin = new Property(3, String.class, "weixin", false, "WEIXIN");
        public final static Property Qq = new Property(4, String.class, "qq", false, "QQ");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        /**
         * Declared as Date although the column is INTEGER. bindValues and readEntity convert
         * through getTime() and new Date(long), so values are whole milliseconds and carry no time
         * zone.
         */
        public final static Property Birthday = new Property(6, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property UserIcon = new Property(7, String.class, "userIcon", false, "USER_ICON");
        public final static Property Nickname = new Property(8, String.class, "nickname", false, "NICKNAME");
        public final static Property CurrentLevelDesc = new Property(9, String.class, "currentLevelDesc", false, "CURRENT_LEVEL_DESC");
        public final static Property NextLevelDesc = new Property(10, String.class, "nextLevelDesc", false, "NEXT_LEVEL_DESC");
        /**
         * Integer-typed properties use the boxed type so a missing value can be null; they are
         * bound with bindLong and read back with getInt.
         */
        public final static Property CurrentExp = new Property(11, Integer.class, "currentExp", false, "CURRENT_EXP");
        public final static Property NextExp = new Property(12, Integer.class, "nextExp", false, "NEXT_EXP");
        public final static Property OrganizeCount = new Property(13, Integer.class, "organizeCount", false, "ORGANIZE_COUNT");
        public final static Property JoinCount = new Property(14, Integer.class, "joinCount", false, "JOIN_COUNT");
        public final static Property Evaluation = new Property(15, String.class, "evaluation", false, "EVALUATION");
        public final static Property CoverFileId = new Property(16, String.class, "coverFileId", false, "COVER_FILE_ID");
        public final static Property PengAccount = new Property(17, String.class, "pengAccount", false, "PENG_ACCOUNT");
        public final static Property WeixinNickname = new Property(18, String.class, "weixinNickname", false, "WEIXIN_NICKNAME");
        public final static Property QqNickname = new Property(19, String.class, "qqNickname", false, "QQ_NICKNAME");
        /**
         * Kept as a String, not a boolean, and stored as TEXT exactly as the entity holds it; no
         * conversion happens here.
         */
        public final static Property HasPassword = new Property(20, String.class, "hasPassword", false, "HAS_PASSWORD");
        public final static Property BeginnerGuideStatus = new Property(21, String.class, "beginnerGuideStatus", false, "BEGINNER_GUIDE_STATUS");
        /**
         * Last ordinal: a new property would take ordinal 23, a column appended to createTable,
         * bind index 24, cursor index offset+23 and a matching constructor argument in readEntity.
         */
        public final static Property CardCount = new Property(22, Integer.class, "cardCount", false, "CARD_COUNT");
    };

    /**
     * Both constructors only hand their arguments to AbstractDao; the second also passes the
     * DaoSession the DAO will belong to.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table. With false, a second call makes execSQL throw because the table
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Names are double-quoted so they are used exactly as written. Only USER_ID is NOT NULL;
        // every other column accepts the NULL that bindValues leaves for a null field.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"MOBILE_NO\" TEXT," + // 1: mobileNo
                "\"EMAIL\" TEXT," + // 2: email
                "\"WEIXIN\" TEXT," + // 3: weixin
                "\"QQ\" TEXT," + // 4: qq
                "\"GENDER\" TEXT," + // 5: gender
                "\"BIRTHDAY\" INTEGER," + // 6: birthday
                "\"USER_ICON\" TEXT," + // 7: userIcon
                "\"NICKNAME\" TEXT," + // 8: nickname
                "\"CURRENT_LEVEL_DESC\" TEXT," + // 9: currentLevelDesc
                "\"NEXT_LEVEL_DESC\" TEXT," + // 10: nextLevelDesc
                "\"CURRENT_EXP\" INTEGER," + // 11: currentExp
                "\"NEXT_EXP\" INTEGER," + // 12: nextExp
                "\"ORGANIZE_COUNT\" INTEGER," + // 13: organizeCount
                "\"JOIN_COUNT\" INTEGER," + // 14: joinCount
                "\"EVALUATION\" TEXT," + // 15: evaluation
                "\"COVER_FILE_ID\" TEXT," + // 16: coverFileId
                "\"PENG_ACCOUNT\" TEXT," + // 17: pengAccount
                "\"WEIXIN_NICKNAME\" TEXT," + // 18: weixinNickname
                "\"QQ_NICKNAME\" TEXT," + // 19: qqNickname
                "\"HAS_PASSWORD\" TEXT," + // 20: hasPassword
                "\"BEGINNER_GUIDE_STATUS\" TEXT," + // 21: beginnerGuideStatus
                "\"CARD_COUNT\" INTEGER);"); // 22: cardCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is missing; true turns that case into
        // a no-op. Dropping deletes every stored profile.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * SQLite parameters are 1-based, so each field binds at its ordinal plus one: email (ordinal
     * 2) at 3, birthday (6) at 7, cardCount (22) at 23. Fields are read through getters, so entity
     * must not be null.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // The statement can be reused for many entities. Clearing first resets every parameter to
        // NULL, so a field skipped below because it is null does not keep the previous entity's
        // value.
        stmt.clearBindings();

        // A null userId leaves parameter 1 NULL, which the NOT NULL primary key rejects. The write
        // then fails with a constraint error rather than storing a row without a key.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        String mobileNo = entity.getMobileNo();
        if (mobileNo != null) {
            stmt.bindString(2, mobileNo);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(4, weixin);
        }

        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(5, qq);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }

        // Stored as getTime(), the millisecond count since the epoch, so a Date whose getTime() is
        // 86400000 is written as 86400000 and read back as an equal Date.
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(7, birthday.getTime());
        }

        String userIcon = entity.getUserIcon();
        if (userIcon != null) {
            stmt.bindString(8, userIcon);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(9, nickname);
        }

        String currentLevelDesc = entity.getCurrentLevelDesc();
        if (currentLevelDesc != null) {
            stmt.bindString(10, currentLevelDesc);
        }

        String nextLevelDesc = entity.getNextLevelDesc();
        if (nextLevelDesc != null) {
            stmt.bindString(11, nextLevelDesc);
        }

        // The null check must come first: bindLong takes a primitive long, so passing a null
        // Integer would throw NullPointerException on unboxing instead of storing NULL.
        Integer currentExp = entity.getCurrentExp();
        if (currentExp != null) {
            stmt.bindLong(12, currentExp);
        }

        Integer nextExp = entity.getNextExp();
        if (nextExp != null) {
            stmt.bindLong(13, nextExp);
        }

        Integer organizeCount = entity.getOrganizeCount();
        if (organizeCount != null) {
            stmt.bindLong(14, organizeCount);
        }

        Integer joinCount = entity.getJoinCount();
        if (joinCount != null) {
            stmt.bindLong(15, joinCount);
        }

        String evaluation = entity.getEvaluation();
        if (evaluation != null) {
            stmt.bindString(16, evaluation);
        }

        String coverFileId = entity.getCoverFileId();
        if (coverFileId != null) {
            stmt.bindString(17, coverFileId);
        }

        String pengAccount = entity.getPengAccount();
        if (pengAccount != null) {
            stmt.bindString(18, pengAccount);
        }

        String weixinNickname = entity.getWeixinNickname();
        if (weixinNickname != null) {
            stmt.bindString(19, weixinNickname);
        }

        String qqNickname = entity.getQqNickname();
        if (qqNickname != null) {
            stmt.bindString(20, qqNickname);
        }

        String hasPassword = entity.getHasPassword();
        if (hasPassword != null) {
            stmt.bindString(21, hasPassword);
        }

        String beginnerGuideStatus = entity.getBeginnerGuideStatus();
        if (beginnerGuideStatus != null) {
            stmt.bindString(22, beginnerGuideStatus);
        }

        Integer cardCount = entity.getCardCount();
        if (cardCount != null) {
            stmt.bindLong(23, cardCount);
        }
    }

    /**
     * Reads only the key column at offset+0 without constructing a UserInfo; a NULL there gives
     * null.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * Builds a new UserInfo through its 23-argument constructor. offset is where this entity's
     * first column sits in the cursor row; with offset 5, userId is column 5 and cardCount is
     * column 27.
     */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order must equal the constructor's parameter order;
        // two swapped String columns would still compile but put values in the wrong fields.
        // isNull is checked first so SQL NULL becomes Java null rather than a default such as 0
        // from getInt.
        UserInfo entity = new UserInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mobileNo
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // weixin
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qq
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
                cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // birthday
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userIcon
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // nickname
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // currentLevelDesc
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // nextLevelDesc
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // currentExp
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // nextExp
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // organizeCount
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // joinCount
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // evaluation
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // coverFileId
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // pengAccount
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // weixinNickname
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // qqNickname
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // hasPassword
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // beginnerGuideStatus
                cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // cardCount
        );
        return entity;
    }

    /**
     * Refreshes an existing object in place from the row, overwriting every field including
     * userId. A NULL column sets the field to null instead of leaving its old value.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMobileNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWeixin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQq(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Inverse of the birthday binding: the stored millisecond count is wrapped back into a new
        // Date.
        entity.setBirthday(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setUserIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNickname(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCurrentLevelDesc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNextLevelDesc(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCurrentExp(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setNextExp(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setOrganizeCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setJoinCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setEvaluation(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCoverFileId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPengAccount(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWeixinNickname(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setQqNickname(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setHasPassword(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBeginnerGuideStatus(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCardCount(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
    }

    /**
     * The key is the text userId the caller set, so the SQLite rowid of the insert is ignored and
     * the entity is left unchanged. The Long-keyed DAOs differ: they copy the rowid into their id.
     */
    @Override
    protected String updateKeyAfterInsert(UserInfo entity, long rowId) {
        return entity.getUserId();
    }

    /**
     * A null entity gives a null key instead of a NullPointerException.
     */
    @Override
    public String getKey(UserInfo entity) {
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
