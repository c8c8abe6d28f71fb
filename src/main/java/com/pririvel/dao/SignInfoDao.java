/*
 * Maps SignInfo objects to rows of the three-column SQLite table SIGN_INFO through greenDAO's
 * AbstractDao. It uses the entity's id, pKeyId and RSAPublicKey accessors. bindValues writes these
 * into a statement, readEntity rebuilds or refreshes objects from cursor rows, and
 * updateKeyAfterInsert stores the new row id. The Properties ordinals, the CREATE TABLE order, the
 * bind indexes and the cursor offsets must stay aligned.
 */
package com.pririvel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SIGN_INFO".
 */
public class SignInfoDao extends AbstractDao<SignInfo, Long> {

    /**
     * This must match the quoted name repeated in createTable and dropTable.
     */
    public static final String TABLENAME = "SIGN_INFO";

    /**
     * Properties of entity SignInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 means cursor column offset+1 and bind index 2.
         */
        public final static Property PKeyId = new Property(1, String.class, "pKeyId", false, "P_KEY_ID");
        /**
         * The column name here is RSAPUBLIC_KEY, which must exactly match the column in
         * createTable. Queries built from this Property use that name, not the field name.
         */
        public final static Property RSAPublicKey = new Property(2, String.class, "RSAPublicKey", false, "RSAPUBLIC_KEY");
    };

    public SignInfoDao(DaoConfig config) {
        super(config);
    }

    public SignInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of raising
        // an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so inserting a NULL key lets SQLite assign the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"SIGN_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"P_KEY_ID\" TEXT," + // 1: pKeyId
                "\"RSAPUBLIC_KEY\" TEXT);"); // 2: RSAPublicKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIGN_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SignInfo entity) {
        // Resets all parameters of a possibly reused statement to NULL, so skipped null fields are
        // stored as NULL rather than an earlier entity's values.
        stmt.clearBindings();

        // A null id stays unbound so SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pKeyId = entity.getPKeyId();
        if (pKeyId != null) {
            stmt.bindString(2, pKeyId);
        }

        String RSAPublicKey = entity.getRSAPublicKey();
        if (RSAPublicKey != null) {
            stmt.bindString(3, RSAPublicKey);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SignInfo readEntity(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column: offset 0 reads columns 0 to
        // 2. Each isNull check turns a NULL column into a null argument.
        SignInfo entity = new SignInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pKeyId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // RSAPublicKey
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SignInfo entity, int offset) {
        // Refreshes an existing object by assigning all three fields from the same columns,
        // including nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPKeyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRSAPublicKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(SignInfo entity, long rowId) {
        // Stores the row id SQLite returned in the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SignInfo entity) {
        // Returns null for a null entity and for one whose id has not been set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true allows AbstractDao to change entity objects in place, as updateKeyAfterInsert does.
        return true;
    }

}
