// Room 1.1.1 compiler output for SkinResource / SkinResourceDao (run over them once); replaces the earlier
// copy that kept the obfuscated Room names.
package com.hyphenate.easeui.skin;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;

/**
 * Reads and writes SkinResource rows in the `skin-resource` table of the database passed to the
 * constructor: saveResource stores one object, and getResource loads one by its resId.
 */
@SuppressWarnings("unchecked")
public class SkinResourceDaoImpl implements SkinResourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSkinResource;

  public SkinResourceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSkinResource = new EntityInsertionAdapter<SkinResource>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means saving a resource whose resId already exists overwrites that
        // whole row instead of failing, because resId is the table's primary key.
        return "INSERT OR REPLACE INTO `skin-resource`(`resId`,`resUrl`,`resUrlV2`,`txtColor`,`operate`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkinResource value) {
        // Placeholder positions 1 to 5 follow the column order in the statement above; the three
        // string fields are null-checked so a null value is written as SQL NULL.
        stmt.bindLong(1, value.getResId());
        if (value.getResUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResUrl());
        }
        if (value.getResUrlV2() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResUrlV2());
        }
        if (value.getTxtColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTxtColor());
        }
        stmt.bindLong(5, value.getOperate());
      }
    };
  }

  @Override
  public void saveResource(SkinResource skinResource) {
    // The insert is committed only if setTransactionSuccessful is reached; if insert throws,
    // endTransaction in the finally block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSkinResource.insert(skinResource);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SkinResource getResource(int resId) {
    // At most one row can match, since resId is the primary key.
    final String _sql = "select * from `skin-resource` where resId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, resId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfResId = _cursor.getColumnIndexOrThrow("resId");
      final int _cursorIndexOfResUrl = _cursor.getColumnIndexOrThrow("resUrl");
      final int _cursorIndexOfResUrlV2 = _cursor.getColumnIndexOrThrow("resUrlV2");
      final int _cursorIndexOfTxtColor = _cursor.getColumnIndexOrThrow("txtColor");
      final int _cursorIndexOfOperate = _cursor.getColumnIndexOrThrow("operate");
      final SkinResource _result;
      // If no row has the given resId, null is returned, so callers must handle a missing
      // resource; for example, getResource(5) on an empty table yields null.
      if(_cursor.moveToFirst()) {
        _result = new SkinResource();
        final int _tmpResId;
        _tmpResId = _cursor.getInt(_cursorIndexOfResId);
        _result.setResId(_tmpResId);
        final String _tmpResUrl;
        _tmpResUrl = _cursor.getString(_cursorIndexOfResUrl);
        _result.setResUrl(_tmpResUrl);
        final String _tmpResUrlV2;
        _tmpResUrlV2 = _cursor.getString(_cursorIndexOfResUrlV2);
        _result.setResUrlV2(_tmpResUrlV2);
        final String _tmpTxtColor;
        _tmpTxtColor = _cursor.getString(_cursorIndexOfTxtColor);
        _result.setTxtColor(_tmpTxtColor);
        final int _tmpOperate;
        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate);
        _result.setOperate(_tmpOperate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally runs even when reading a column
      // throws; release hands the query object back to the pool that acquire drew it from.
      _cursor.close();
      _statement.release();
    }
  }
}
