/*
 * Implements GameMetaDatabase on SQLite through Room's open-helper machinery, with three tables
 * (GameEngine, GameDetail and RoleInfo) at schema version 3. createOpenHelper wires a delegate
 * that creates, drops and validates those tables and reports open and create events to registered
 * callbacks. The invalidation tracker watches the same three tables, and clearAllTables empties
 * them. Each DAO getter lazily builds one shared DAO object bound to this database. Table and
 * column definitions appear in several places here, and they must all stay in agreement.
 */
package com.iqiyi.cola.game.asset;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class GameMetaDatabase_Impl extends GameMetaDatabase {
    /**
     * Volatile so that the unlocked first check in each getter sees a fully built DAO published by
     * another thread.
     */
    private volatile GameDetailDao gameDao;
    private volatile RoleStore roleDao;
    private volatile GameEngineDao engineDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The argument is the schema version; RoomOpenHelper calls this delegate to create,
        // rebuild or validate the schema depending on the version stored on disk.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // GameEngine rows are keyed by engineType, so a second row with the same engine
                // type conflicts with the first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `GameEngine` (`engineType` TEXT NOT NULL, `engineVersion` TEXT NOT NULL, `upgradeUrl` TEXT NOT NULL, PRIMARY KEY(`engineType`))");
                // Every column is NOT NULL except tag, startParams and loadPath; validateMigration
                // expects exactly these nullability and key settings.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `GameDetail` (`gameId` INTEGER NOT NULL, `requiredSp` INTEGER NOT NULL, `gameName` TEXT NOT NULL, `gameMaxIcon` TEXT NOT NULL, `gameMiddleIcon` TEXT NOT NULL, `gameMinIcon` TEXT NOT NULL, `gameSquareIcon` TEXT NOT NULL, `roleInfoList` TEXT NOT NULL, `gameVersion` TEXT NOT NULL, `gameType` INTEGER NOT NULL, `engineType` TEXT NOT NULL, `indexType` TEXT NOT NULL, `playerNum` INTEGER NOT NULL, `timeout` INTEGER NOT NULL, `upgradeUrl` TEXT NOT NULL, `landscape` INTEGER NOT NULL, `iconSize` INTEGER NOT NULL, `tag` TEXT, `tips` TEXT NOT NULL, `startParams` TEXT, `loadPath` TEXT, PRIMARY KEY(`gameId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RoleInfo` (`roleId` INTEGER NOT NULL, `roleName` TEXT NOT NULL, `roleDescription` TEXT NOT NULL, `roleSelectImage` TEXT NOT NULL, `roleUnSelectImage` TEXT NOT NULL, `roleStageImage` TEXT NOT NULL, PRIMARY KEY(`roleId`))");
                // Room's master table holds the schema identity hash, which RoomOpenHelper
                // compares on open so that a schema change without a version bump fails fast.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps this idempotent when tables are recreated; the hash must
                // equal the first hash passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"23dc19146ae5788de700bb4ea84a697f\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Leaves room_master_table in place; a following createAllTables overwrites its
                // row.
                _db.execSQL("DROP TABLE IF EXISTS `GameEngine`");
                _db.execSQL("DROP TABLE IF EXISTS `GameDetail`");
                _db.execSQL("DROP TABLE IF EXISTS `RoleInfo`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callback was added; the index loop runs each one in
                // registration order.
                if (GameMetaDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GameMetaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        GameMetaDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database and invalidation tracker are set before user callbacks run, so
                // those callbacks can already query and observe tables.
                GameMetaDatabase_Impl.this.mDatabase = _db;
                GameMetaDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (GameMetaDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GameMetaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        GameMetaDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Column arguments are name, type affinity, not-null flag and primary-key position
                // (1 means first key column, 0 means not a key); for example, engineType with true
                // and 1 matches its NOT NULL and PRIMARY KEY in the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsGameEngine = new HashMap<String, TableInfo.Column>(3);
                _columnsGameEngine.put("engineType", new TableInfo.Column("engineType", "TEXT", true, 1));
                _columnsGameEngine.put("engineVersion", new TableInfo.Column("engineVersion", "TEXT", true, 0));
                _columnsGameEngine.put("upgradeUrl", new TableInfo.Column("upgradeUrl", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGameEngine = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGameEngine = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGameEngine = new TableInfo("GameEngine", _columnsGameEngine, _foreignKeysGameEngine, _indicesGameEngine);
                // Reads the table's real schema from the database; any difference in columns, keys
                // or indices throws with both definitions in the message, which stops the app from
                // opening a database that was migrated incorrectly.
                final TableInfo _existingGameEngine = TableInfo.read(_db, "GameEngine");
                if (!_infoGameEngine.equals(_existingGameEngine)) {
                    throw new IllegalStateException("Migration didn't properly handle GameEngine(com.iqiyi.cola.game.asset.GameEngine).\n"
                            + " Expected:\n" + _infoGameEngine + "\n"
                            + " Found:\n" + _existingGameEngine);
                }
                // The capacity 21 equals the number of GameDetail columns listed below.
                final HashMap<String, TableInfo.Column> _columnsGameDetail = new HashMap<String, TableInfo.Column>(21);
                _columnsGameDetail.put("gameId", new TableInfo.Column("gameId", "INTEGER", true, 1));
                _columnsGameDetail.put("requiredSp", new TableInfo.Column("requiredSp", "INTEGER", true, 0));
                _columnsGameDetail.put("gameName", new TableInfo.Column("gameName", "TEXT", true, 0));
                _columnsGameDetail.put("gameMaxIcon", new TableInfo.Column("gameMaxIcon", "TEXT", true, 0));
                _columnsGameDetail.put("gameMiddleIcon", new TableInfo.Column("gameMiddleIcon", "TEXT", true, 0));
                _columnsGameDetail.put("gameMinIcon", new TableInfo.Column("gameMinIcon", "TEXT", true, 0));
                _columnsGameDetail.put("gameSquareIcon", new TableInfo.Column("gameSquareIcon", "TEXT", true, 0));
                _columnsGameDetail.put("roleInfoList", new TableInfo.Column("roleInfoList", "TEXT", true, 0));
                _columnsGameDetail.put("gameVersion", new TableInfo.Column("gameVersion", "TEXT", true, 0));
                _columnsGameDetail.put("gameType", new TableInfo.Column("gameType", "INTEGER", true, 0));
                _columnsGameDetail.put("engineType", new TableInfo.Column("engineType", "TEXT", true, 0));
                _columnsGameDetail.put("indexType", new TableInfo.Column("indexType", "TEXT", true, 0));
                _columnsGameDetail.put("playerNum", new TableInfo.Column("playerNum", "INTEGER", true, 0));
                _columnsGameDetail.put("timeout", new TableInfo.Column("timeout", "INTEGER", true, 0));
                _columnsGameDetail.put("upgradeUrl", new TableInfo.Column("upgradeUrl", "TEXT", true, 0));
                _columnsGameDetail.put("landscape", new TableInfo.Column("landscape", "INTEGER", true, 0));
                _columnsGameDetail.put("iconSize", new TableInfo.Column("iconSize", "INTEGER", true, 0));
                // tag is nullable (false), and so are startParams and loadPath, which matches the
                // three columns created without NOT NULL.
                _columnsGameDetail.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
                _columnsGameDetail.put("tips", new TableInfo.Column("tips", "TEXT", true, 0));
                _columnsGameDetail.put("startParams", new TableInfo.Column("startParams", "TEXT", false, 0));
                _columnsGameDetail.put("loadPath", new TableInfo.Column("loadPath", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGameDetail = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGameDetail = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGameDetail = new TableInfo("GameDetail", _columnsGameDetail, _foreignKeysGameDetail, _indicesGameDetail);
                final TableInfo _existingGameDetail = TableInfo.read(_db, "GameDetail");
                if (!_infoGameDetail.equals(_existingGameDetail)) {
                    throw new IllegalStateException("Migration didn't properly handle GameDetail(com.iqiyi.cola.game.asset.GameDetail).\n"
                            + " Expected:\n" + _infoGameDetail + "\n"
                            + " Found:\n" + _existingGameDetail);
                }
                final HashMap<String, TableInfo.Column> _columnsRoleInfo = new HashMap<String, TableInfo.Column>(6);
                _columnsRoleInfo.put("roleId", new TableInfo.Column("roleId", "INTEGER", true, 1));
                _columnsRoleInfo.put("roleName", new TableInfo.Column("roleName", "TEXT", true, 0));
                _columnsRoleInfo.put("roleDescription", new TableInfo.Column("roleDescription", "TEXT", true, 0));
                _columnsRoleInfo.put("roleSelectImage", new TableInfo.Column("roleSelectImage", "TEXT", true, 0));
                _columnsRoleInfo.put("roleUnSelectImage", new TableInfo.Column("roleUnSelectImage", "TEXT", true, 0));
                _columnsRoleInfo.put("roleStageImage", new TableInfo.Column("roleStageImage", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRoleInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRoleInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRoleInfo = new TableInfo("RoleInfo", _columnsRoleInfo, _foreignKeysRoleInfo, _indicesRoleInfo);
                final TableInfo _existingRoleInfo = TableInfo.read(_db, "RoleInfo");
                if (!_infoRoleInfo.equals(_existingRoleInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle RoleInfo(com.iqiyi.cola.game.asset.RoleInfo).\n"
                            + " Expected:\n" + _infoRoleInfo + "\n"
                            + " Found:\n" + _existingRoleInfo);
                }
            }
        }, "23dc19146ae5788de700bb4ea84a697f", "861ac29f3d1ef30bc2bc62f57304e046");
        // The RoomOpenHelper is installed as the SQLite callback, so its create, upgrade and open
        // handling drives the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the same tables as the schema, so observers are notified of writes to any of the
        // three.
        return new InvalidationTracker(this,
                "GameEngine", "GameDetail","RoleInfo");
    }

    /**
     * Empties every table in one transaction, then checkpoints the log and compacts the file.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database was built to allow
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes share one transaction: if any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `GameEngine`");
            _db.execSQL("DELETE FROM `GameDetail`");
            _db.execSQL("DELETE FROM `RoleInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full checkpoint writes the write-ahead log into the main file; the result cursor
            // is closed immediately because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so compaction is skipped when the caller
            // still holds an outer transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public GameDetailDao getGameDetailDao() {
        // Double-checked locking: the fast path avoids the lock once the DAO exists, and the
        // second check inside the lock ensures only one GameDetailDaoImpl per database instance.
        if (gameDao != null) {
            return gameDao;
        } else {
            synchronized(this) {
                if(gameDao == null) {
                    gameDao = new GameDetailDaoImpl(this);
                }
                return gameDao;
            }
        }
    }

    @Override
    public RoleStore getLinkedDao() {
        // Same lazy single-instance pattern, here creating a RoleInfoDaoImpl behind the RoleStore
        // type.
        if (roleDao != null) {
            return roleDao;
        } else {
            synchronized(this) {
                if(roleDao == null) {
                    roleDao = new RoleInfoDaoImpl(this);
                }
                return roleDao;
            }
        }
    }

    @Override
    public GameEngineDao extra() {
        // Same pattern again, creating one GameEngineDaoImpl on first use.
        if (engineDao != null) {
            return engineDao;
        } else {
            synchronized(this) {
                if(engineDao == null) {
                    engineDao = new GameEngineDaoImpl(this);
                }
                return engineDao;
            }
        }
    }
}
