/*
 * Builds and opens the local SQLite schema for eleven entity tables. An OpenHelper subclass hands
 * SCHEMA_VERSION to SQLiteOpenHelper, which calls onCreate on a new file and onUpgrade when the
 * stored version is older. The DaoMaster constructor then registers a DaoConfig for each DAO
 * class, and newSession passes those configs to a DaoSession that builds the working DAOs.
 */
package com.pririvel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库模型
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * 数据版本
     */
    public static final int SCHEMA_VERSION = 47;

    /**
     * 创建数据表
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes its CREATE fail, so true is
        // needed unless the database is known to be empty.
        ChatMessageDao.createTable(db, ifNotExists);
        SignInfoDao.createTable(db, ifNotExists);
        NotifyInfoDao.createTable(db, ifNotExists);
        LoginUserDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        FriendInfoDao.createTable(db, ifNotExists);
        UserCardDao.createTable(db, ifNotExists);
        UserPredefinedDao.createTable(db, ifNotExists);
        EventDraftDao.createTable(db, ifNotExists);
        EventDraftVoteDao.createTable(db, ifNotExists);
        UserPropertyDao.createTable(db, ifNotExists);
    }

    /**
     * 删除数据表
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ChatMessageDao.dropTable(db, ifExists);
        SignInfoDao.dropTable(db, ifExists);
        NotifyInfoDao.dropTable(db, ifExists);
        LoginUserDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        FriendInfoDao.dropTable(db, ifExists);
        UserCardDao.dropTable(db, ifExists);
        UserPredefinedDao.dropTable(db, ifExists);
        EventDraftDao.dropTable(db, ifExists);
        EventDraftVoteDao.dropTable(db, ifExists);
        UserPropertyDao.dropTable(db, ifExists);
    }

    /**
     * 数据库打开帮助类，首次创建数据库时建表
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // SQLiteOpenHelper compares this version with the one stored in the file, so raising
            // SCHEMA_VERSION is what triggers onUpgrade on existing databases.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // With ifExists true, the drop passes over tables an older schema never had; onCreate
            // then rebuilds them all empty, so every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration stores a DaoConfig keyed by DAO class in daoConfigMap, which
        // DaoSession reads; a class left out here makes that lookup return null.
        registerDaoClass(ChatMessageDao.class);
        registerDaoClass(SignInfoDao.class);
        registerDaoClass(NotifyInfoDao.class);
        registerDaoClass(LoginUserDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(FriendInfoDao.class);
        registerDaoClass(UserCardDao.class);
        registerDaoClass(UserPredefinedDao.class);
        registerDaoClass(EventDraftDao.class);
        registerDaoClass(EventDraftVoteDao.class);
        registerDaoClass(UserPropertyDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope keeps loaded entities per session, so loading one key twice returns the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
