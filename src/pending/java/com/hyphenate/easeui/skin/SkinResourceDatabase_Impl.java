package com.hyphenate.easeui.skin;

import android.arch.b.a.b_2;
import android.arch.b.a.c_2;
import android.arch.b.b.a_2;
import android.arch.b.b.d_2;
import android.arch.b.b.h_2;

import java.util.HashMap;
import java.util.HashSet;

public class SkinResourceDatabase_Impl extends SkinResourceDatabase {
  private volatile SkinResourceDao _skinResourceDao;

  @Override
  protected c_2 b(a_2 configuration) {
    // The hash written into room_master_table below must equal the first string passed after this
    // callback, so change both together.
    final h_2 _openCallback = new h_2(configuration, new h_2.a_2(1) {
      @Override
      public void b(b_2 _db) {
        // resId is the primary key, so each resource id has at most one row. The three TEXT
        // columns accept null; resId and operate do not.
        _db.c("CREATE TABLE IF NOT EXISTS `SkinResource` (`resId` INTEGER NOT NULL, `resUrl` TEXT, `resUrlV2` TEXT, `txtColor` TEXT, `operate` INTEGER NOT NULL, PRIMARY KEY(`resId`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with OR REPLACE keeps exactly one row here however often this runs.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"db6d846d5ce401a76480a6188485c9f4\")");
      }

      @Override
      public void a(b_2 _db) {
        // IF EXISTS stops this from failing when the table is already gone. Every saved row is
        // lost.
        _db.c("DROP TABLE IF EXISTS `SkinResource`");
      }

      @Override
      protected void d(b_2 _db) {
        if (SkinResourceDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = SkinResourceDatabase_Impl.this.c.size(); _i < _size; _i++) {
            SkinResourceDatabase_Impl.this.c.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(b_2 _db) {
        // a is assigned before a(_db) and the c entries run, so all of them see this _db.
        SkinResourceDatabase_Impl.this.a = _db;
        SkinResourceDatabase_Impl.this.a(_db);
        if (SkinResourceDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = SkinResourceDatabase_Impl.this.c.size(); _i < _size; _i++) {
            SkinResourceDatabase_Impl.this.c.get(_i).b(_db);
          }
        }
      }

      // Checks that the existing SkinResource table matches the expected schema.
      @Override
      protected void e(b_2 _db) {
        // These entries must match the CREATE TABLE statement above column by column. Any
        // difference in name, type or nullability fails the equals check and throws.
        final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsSkinResource = new HashMap<String, android.arch.b.b.b.b_2.a_2>(5);
        _columnsSkinResource.put("resId", new android.arch.b.b.b.b_2.a_2("resId", "INTEGER", true, 1));
        _columnsSkinResource.put("resUrl", new android.arch.b.b.b.b_2.a_2("resUrl", "TEXT", false, 0));
        _columnsSkinResource.put("resUrlV2", new android.arch.b.b.b.b_2.a_2("resUrlV2", "TEXT", false, 0));
        _columnsSkinResource.put("txtColor", new android.arch.b.b.b.b_2.a_2("txtColor", "TEXT", false, 0));
        _columnsSkinResource.put("operate", new android.arch.b.b.b.b_2.a_2("operate", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysSkinResource = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
        final HashSet<android.arch.b.b.b.b_2.d_2> _indicesSkinResource = new HashSet<android.arch.b.b.b.b_2.d_2>(0);
        final android.arch.b.b.b.b_2 _infoSkinResource = new android.arch.b.b.b.b_2("SkinResource", _columnsSkinResource, _foreignKeysSkinResource, _indicesSkinResource);
        final android.arch.b.b.b.b_2 _existingSkinResource = android.arch.b.b.b.b_2.a(_db, "SkinResource");
        if (! _infoSkinResource.equals(_existingSkinResource)) {
          throw new IllegalStateException("Migration didn't properly handle SkinResource(com.hyphenate.easeui.skin.SkinResource).\n"
                  + " Expected:\n" + _infoSkinResource + "\n"
                  + " Found:\n" + _existingSkinResource);
        }
      }
    }, "db6d846d5ce401a76480a6188485c9f4", "80635ce24b3e6c784b97c3c9d9a8ca49");
    final c_2.b_2 _sqliteConfig = c_2.b_2.a(configuration.b)
            .a(configuration.c)
            .a(_openCallback)
            .a();
    final c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected d_2 c() {
    return new d_2(this, "SkinResource");
  }

  @Override
  public SkinResourceDao skinDao() {
    // The field is volatile, so the unlocked fast path never sees a half-built DAO. The locked
    // recheck creates at most one instance.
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
