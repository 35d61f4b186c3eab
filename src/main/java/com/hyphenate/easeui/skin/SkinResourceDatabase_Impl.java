// Room 1.1.1 compiler output for SkinResource / SkinResourceDao (run over them once); replaces the earlier
// copy that kept the obfuscated Room names.
package com.hyphenate.easeui.skin;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Callback;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.RoomOpenHelper.Delegate;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;
import java.lang.IllegalStateException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds the database that backs SkinResourceDatabase, holding the single `skin-resource` table at
 * schema version 1, and hands out one shared, lazily created SkinResourceDao.
 */
@SuppressWarnings("unchecked")
public class SkinResourceDatabase_Impl extends SkinResourceDatabase {
  /**
   * The field is volatile so that the unlocked read in skinDao sees a fully built DAO that another
   * thread published.
   */
  private volatile SkinResourceDao _skinResourceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version, and the first hash string must equal the
    // one stored in room_master_table below; RoomOpenHelper compares them when the database is
    // opened to detect a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and nullability here match what the DAO binds: resId and operate are
        // non-null integers, and the URLs and text colour are nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `skin-resource` (`resId` INTEGER NOT NULL, `resUrl` TEXT, `resUrlV2` TEXT, `txtColor` TEXT, `operate` INTEGER NOT NULL, PRIMARY KEY(`resId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"08df0bdecacc0d76828bcd49621744e3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `skin-resource`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database and its invalidation tracker are set up before the user callbacks
        // run, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the table the code expects. Each Column takes a name, a type, a not-null flag
        // and a primary-key position, so resId is key column 1 and the others are 0. It is then
        // compared with the live schema read by TableInfo.read, and any difference throws with
        // both descriptions.
        final HashMap<String, TableInfo.Column> _columnsSkinResource = new HashMap<String, TableInfo.Column>(5);
        _columnsSkinResource.put("resId", new TableInfo.Column("resId", "INTEGER", true, 1));
        _columnsSkinResource.put("resUrl", new TableInfo.Column("resUrl", "TEXT", false, 0));
        _columnsSkinResource.put("resUrlV2", new TableInfo.Column("resUrlV2", "TEXT", false, 0));
        _columnsSkinResource.put("txtColor", new TableInfo.Column("txtColor", "TEXT", false, 0));
        _columnsSkinResource.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkinResource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkinResource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkinResource = new TableInfo("skin-resource", _columnsSkinResource, _foreignKeysSkinResource, _indicesSkinResource);
        final TableInfo _existingSkinResource = TableInfo.read(_db, "skin-resource");
        if (! _infoSkinResource.equals(_existingSkinResource)) {
          throw new IllegalStateException("Migration didn't properly handle skin-resource(com.hyphenate.easeui.skin.SkinResource).\n"
                  + " Expected:\n" + _infoSkinResource + "\n"
                  + " Found:\n" + _existingSkinResource);
        }
      }
    }, "08df0bdecacc0d76828bcd49621744e3", "7eddc8167154ac3111275c2a28d30850");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the `skin-resource` table is observed for changes.
    return new InvalidationTracker(this, "skin-resource");
  }

  @Override
  public void clearAllTables() {
    // Calls made from the main thread are rejected, because the delete, checkpoint and VACUUM
    // below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction. The finally block then ends it, forces a full
      // write-ahead-log checkpoint, and runs VACUUM only when no outer transaction is still open,
      // because SQLite refuses VACUUM inside a transaction.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `skin-resource`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SkinResourceDao skinDao() {
    // Double-checked locking: the fast path avoids the lock once the DAO exists, and the re-check
    // inside synchronized makes two racing threads share a single SkinResourceDaoImpl.
    if (_skinResourceDao != null) {
      return _skinResourceDao;
    } else {
      synchronized(this) {
        if(_skinResourceDao == null) {
          _skinResourceDao = new SkinResourceDaoImpl(this);
        }
        return _skinResourceDao;
      }
    }
  }
}
