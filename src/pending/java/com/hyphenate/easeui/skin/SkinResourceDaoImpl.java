package com.hyphenate.easeui.skin;

import android.arch.b.b.b_2;
import android.arch.b.b.c_2;
import android.arch.b.b.f_2;
import android.arch.b.b.i_2;
import android.arch.b.b.j_2;
import android.database.Cursor;

public class SkinResourceDaoImpl implements SkinResourceDao {
  private final f_2 __db;

  private final c_2<SkinResource> __insertionAdapterOfSkinResource;

  private final b_2<SkinResource> __deletionAdapterOfSkinResource;

  private final j_2 __preparedStmtOfClearAll;

  public SkinResourceDaoImpl(f_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfSkinResource = new c_2<SkinResource>(__db) {
      @Override
      public String a() {
        // Because resId is the primary key, OR REPLACE makes saving an existing resId overwrite
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `SkinResource`(`resId`,`resUrl`,`resUrlV2`,`txtColor`,`operate`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, SkinResource value) {
        // Bind positions 1 to 5 follow the column order in the SQL above. Null strings use the
        // single-argument call instead of passing a value.
        stmt.a(1, value.getResId());
        if (value.getResUrl() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getResUrl());
        }
        if (value.getResUrlV2() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getResUrlV2());
        }
        if (value.getTxtColor() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getTxtColor());
        }
        stmt.a(5, value.getOperate());
      }
    };
    this.__deletionAdapterOfSkinResource = new b_2<SkinResource>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `SkinResource` WHERE `resId` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, SkinResource value) {
        stmt.a(1, value.getResId());
      }
    };
    this.__preparedStmtOfClearAll = new j_2(__db) {
      @Override
      public String a() {
        // SQLite matches table names case-insensitively, so skinResource addresses the
        // SkinResource table.
        final String _query = "DELETE FROM skinResource";
        return _query;
      }
    };
  }

  @Override
  public void saveResource(SkinResource resource) {
    // g() runs in finally even if the insert throws. h() is reached only when the insert returns
    // normally.
    __db.f();
    try {
      __insertionAdapterOfSkinResource.a(resource);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public SkinResource getResource(int resId) {
    // resId is the primary key, so at most one row matches, and only the first is read.
    final String _sql = "SELECT * FROM skinResource WHERE resId=?";
    final i_2 _statement = i_2.a(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, resId);
    final Cursor _cursor = __db.a(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, before any row
      // is read.
      final int _cursorIndexOfResId = _cursor.getColumnIndexOrThrow("resId");
      final int _cursorIndexOfResUrl = _cursor.getColumnIndexOrThrow("resUrl");
      final int _cursorIndexOfResUrlV = _cursor.getColumnIndexOrThrow("resUrlV2");
      final int _cursorIndexOfTxtColor = _cursor.getColumnIndexOrThrow("txtColor");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final SkinResource _result;
      if(_cursor.moveToFirst()) {
        _result = new SkinResource();
        final int _tmpResId;
        _tmpResId = _cursor.getInt(_cursorIndexOfResId);
        _result.setResId(_tmpResId);
        final String _tmpResUrl;
        _tmpResUrl = _cursor.getString(_cursorIndexOfResUrl);
        _result.setResUrl(_tmpResUrl);
        final String _tmpResUrlV2;
        _tmpResUrlV2 = _cursor.getString(_cursorIndexOfResUrlV);
        _result.setResUrlV2(_tmpResUrlV2);
        final String _tmpTxtColor;
        _tmpTxtColor = _cursor.getString(_cursorIndexOfTxtColor);
        _result.setTxtColor(_tmpTxtColor);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
      } else {
        // An unknown resId yields null, not an exception.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and statement are released even when reading throws.
      _cursor.close();
      _statement.b();
    }
  }
}
