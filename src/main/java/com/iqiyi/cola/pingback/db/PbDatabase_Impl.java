/*
 * A Room database implementation with a single table, tb_pb_package, at schema version 1.
 * createOpenHelper builds a RoomOpenHelper delegate that creates the schema, checks it after
 * migrations, and passes create and open events to any registered RoomDatabase callbacks. On open
 * it stores the database and starts invalidation tracking before the callbacks run. clearAllTables
 * empties the table and compacts the file. getPbPackageDao creates one PingbackDao_Impl on first
 * use and returns that same instance to every later caller.
 */
package com.iqiyi.cola.pingback.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class PbDatabase_Impl extends PbDatabase {

    /**
     * Volatile so that an instance written under the lock in getPbPackageDao is fully visible to
     * the unlocked fast-path read.
     */
    private volatile PbPackageDao pingbackDaoInstance;

    // Builds the open helper for the tb_pb_package schema
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version. The first hash string after the delegate
        // is the same identity hash that createAllTables writes into room_master_table, which lets
        // Room spot a schema mismatch on open.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Creates all tables
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column is NOT NULL, and id uses AUTOINCREMENT, so deleted ids are never
                // reused.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_pb_package` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `host` TEXT NOT NULL, `path` TEXT NOT NULL, `created_time` INTEGER NOT NULL, `life_count` INTEGER NOT NULL, `pop_flag` INTEGER NOT NULL, `params` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in row 42; INSERT OR REPLACE keeps a single row
                // even if creation runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"742cab8909a2c63b28046df3dd95081c\")");
            }

            // Drops all tables
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only tb_pb_package is dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `tb_pb_package`");
            }

            // Notifies the registered callbacks that the database was created
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Callbacks are optional, so a null list skips notification; the size is read once
                // before the loop.
                if (PbDatabase_Impl.this.mCallbacks != null) {
                    int _size = PbDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PbDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            // Stores the opened database and notifies the registered callbacks
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and tracking is initialized before the callbacks, so
                // callbacks can already run queries that the tracker observes.
                PbDatabase_Impl.this.mDatabase = _db;
                PbDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (PbDatabase_Impl.this.mCallbacks != null) {
                    int _size = PbDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) PbDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // Checks that the existing table matches the expected schema
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The map capacity of 7 matches the seven columns. In each Column, the last
                // argument is the primary-key position: 1 for id and 0 for columns outside the
                // key.
                HashMap<String, TableInfo.Column> _columnsPingbacks = new HashMap<>(7);
                _columnsPingbacks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPingbacks.put("host", new TableInfo.Column("host", "TEXT", true, 0));
                _columnsPingbacks.put("path", new TableInfo.Column("path", "TEXT", true, 0));
                _columnsPingbacks.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0));
                _columnsPingbacks.put("life_count", new TableInfo.Column("life_count", "INTEGER", true, 0));
                _columnsPingbacks.put("pop_flag", new TableInfo.Column("pop_flag", "INTEGER", true, 0));
                _columnsPingbacks.put("params", new TableInfo.Column("params", "TEXT", true, 0));
                TableInfo _infoPingbacks = new TableInfo("tb_pb_package", _columnsPingbacks, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingPingbacks = TableInfo.read(_db, "tb_pb_package");
                // TableInfo equality compares columns, foreign keys and indices; any difference
                // throws here and the open fails, showing the expected and found schema.
                if (!_infoPingbacks.equals(_existingPingbacks)) {
                    throw new IllegalStateException("Migration didn't properly handle tb_pb_package(com.iqiyi.cola.pingback.db.PbPackage).\n Expected:\n" + _infoPingbacks + "\n Found:\n" + _existingPingbacks);
                }
            }
        }
                , "742cab8909a2c63b28046df3dd95081c", "29c95433e577f41e07c5a888fde525d0");
        // The helper uses the configured factory and database name, and receives the callback
        // built above.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build());
    }

    // Empties the table; required of every RoomDatabase since Room 1.1.
    @Override
    public void clearAllTables() {
        // Runs only off the main thread; the check throws otherwise.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, and endTransaction in finally commits it or
            // rolls it back if the delete threw.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tb_pb_package`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint flushes the write-ahead log first. VACUUM runs only when no outer
            // transaction is open, because SQLite does not allow VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Creates the invalidation tracker for the tb_pb_package table
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only changes to tb_pb_package can be observed through this tracker.
        return new InvalidationTracker(this, "tb_pb_package");
    }

    @Override
    public PbPackageDao getPbPackageDao() {
        // This fast path avoids locking once the DAO exists; the check is repeated inside the lock
        // so two racing threads still create only one instance.
        if (this.pingbackDaoInstance != null) {
            return this.pingbackDaoInstance;
        }
        PbPackageDao pbPackageDao;
        synchronized (this) {
            if (this.pingbackDaoInstance == null) {
                this.pingbackDaoInstance = new PingbackDao_Impl(this);
            }
            pbPackageDao = this.pingbackDaoInstance;
        }
        return pbPackageDao;
    }
}
