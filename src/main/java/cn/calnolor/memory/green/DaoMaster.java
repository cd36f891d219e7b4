/*
 * Builds the greenDAO schema for the two entity tables and hands out sessions. The constructor
 * registers both DAO classes so their configs land in daoConfigMap, which every DaoSession clones.
 * DevOpenHelper creates the tables when the database file is new. MyApp opens the database through
 * DevOpenHelper and keeps one session.
 */
package cn.calnolor.memory.green;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates or drops their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and DevOpenHelper; a database file stored with a lower version
     * makes onUpgrade run when it is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        EventModelDao.createTable(db, ifNotExists);
        UserModelDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        EventModelDao.dropTable(db, ifExists);
        UserModelDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap. DaoSession's constructor looks up both classes there,
        // so a DAO left out here fails when a session is created.
        registerDaoClass(EventModelDao.class);
        registerDaoClass(UserModelDao.class);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same row twice returns the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables in {@link #onCreate(Database)}; its getWritableDb() wraps the SQLite
     * database in a StandardDatabase. WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
