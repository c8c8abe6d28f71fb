/*
 * Maps LoginUser objects to rows of the SQLite table LOGIN_USER through greenDAO's AbstractDao. It
 * follows the same pattern as the other DAOs in this package, but two fields need conversion. The
 * Date lastLoginTime is written as epoch milliseconds and rebuilt from them, and the Integer
 * isLogout is widened to a long when bound and read back with getInt. The Properties ordinals, the
 * CREATE TABLE column order, the bind indexes (ordinal + 1) and the cursor offsets must stay
 * aligned.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LOGIN_USER".
 */
public class LoginUserDao extends AbstractDao<LoginUser, Long> {

    /**
     * This must match the quoted name repeated in createTable and dropTable.
     */
    public static final String TABLENAME = "LOGIN_USER";

    /**
     * Properties of entity LoginUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in cursor reads, and its bind
         * index is ordinal + 1. For example, Token has ordinal 2 and binds at index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property UserAuthType = new Property(3, String.class, "userAuthType", false, "USER_AUTH_TYPE");
        public final static Property UserAuthAccount = new Property(4, String.class, "userAuthAccount", false, "USER_AUTH_ACCOUNT");
        /**
         * The property type is Date.class, but the column is INTEGER. bindValues and readEntity do
         * the conversion, so a query condition on this column compares millisecond numbers.
         */
        public final static Property LastLoginTime = new Property(5, java.util.Date.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
        public final static Property IsLogout = new Property(6, Integer.class, "isLogout", false, "IS_LOGOUT");
    };

    public LoginUserDao(DaoConfig config) {
        super(config);
    }

    public LoginUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, "IF NOT EXISTS " is inserted and running against an existing
        // table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so a NULL key on insert makes SQLite assign a new row id.
        // LAST_LOGIN_TIME and IS_LOGOUT are INTEGER columns, unlike the TEXT columns of the other
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LOGIN_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"TOKEN\" TEXT," + // 2: token
                "\"USER_AUTH_TYPE\" TEXT," + // 3: userAuthType
                "\"USER_AUTH_ACCOUNT\" TEXT," + // 4: userAuthAccount
                "\"LAST_LOGIN_TIME\" INTEGER," + // 5: lastLoginTime
                "\"IS_LOGOUT\" INTEGER);"); // 6: isLogout
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGIN_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LoginUser entity) {
        // Resets every parameter of a possibly reused statement to NULL. Any field that is null
        // and left unbound below is then stored as NULL rather than a previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound so SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }

        String userAuthType = entity.getUserAuthType();
        if (userAuthType != null) {
            stmt.bindString(4, userAuthType);
        }

        String userAuthAccount = entity.getUserAuthAccount();
        if (userAuthAccount != null) {
            stmt.bindString(5, userAuthAccount);
        }

        // The Date is bound as getTime(), its offset in milliseconds from the epoch. For example,
        // a Date 1500 ms after the epoch is stored as 1500.
        java.util.Date lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindLong(6, lastLoginTime.getTime());
        }

        // The Integer is unboxed and widened to the long that bindLong takes. The null check above
        // keeps a null value from being unboxed.
        Integer isLogout = entity.getIsLogout();
        if (isLogout != null) {
            stmt.bindLong(7, isLogout);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column at offset and returns null for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LoginUser readEntity(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor: offset 0 reads
        // columns 0 to 6. Column offset+5 becomes a Date built from its stored milliseconds, so
        // 1500 returns a Date 1500 ms after the epoch. Every column is tested with isNull first so
        // a NULL column gives a null field.
        LoginUser entity = new LoginUser( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userAuthType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userAuthAccount
                cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastLoginTime
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // isLogout
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LoginUser entity, int offset) {
        // Refreshes an existing object with the same conversions as the constructing readEntity.
        // It assigns every field, including nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserAuthType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserAuthAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastLoginTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setIsLogout(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(LoginUser entity, long rowId) {
        // Copies the row id SQLite returned into the entity and returns it as the key. A login
        // saved with a null id therefore has its id set once the insert finishes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LoginUser entity) {
        // Returns null for a null entity and for an entity whose id was never set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to change entity objects in place, as
        // updateKeyAfterInsert and the refreshing readEntity do.
        return true;
    }

}
