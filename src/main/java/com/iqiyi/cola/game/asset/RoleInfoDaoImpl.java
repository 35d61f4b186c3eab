/*
 * Saves role records to a Room-backed SQLite table and loads a chosen subset of them by id. The
 * constructor prepares an insert statement and a delete-all statement once. saveRoles binds each
 * RoleInfo's six fields into the insert inside one transaction. loadRoles builds a query with one
 * placeholder per requested id and maps the matching rows back into RoleInfo objects.
 */
package com.iqiyi.cola.game.asset;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RoleInfoDaoImpl implements RoleStore {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<RoleInfo> insertionAdapter;

    private final SharedSQLiteStatement deleteAllAdapter;

    public RoleInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RoleInfo>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row whose unique key already exists, so saving a
                // role again updates it; the six placeholders are filled by position in bind.
                return "INSERT OR REPLACE INTO `RoleInfo`(`roleId`,`roleName`,`roleDescription`,`roleSelectImage`,`roleUnSelectImage`,`roleStageImage`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RoleInfo value) {
                // roleId goes to placeholder 1 and the five text fields to 2 through 6 in
                // column-list order; each null text field is bound as NULL explicitly.
                statement.bindLong(1, value.getRoleId());
                if (value.getRoleName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getRoleName());
                }
                if (value.getRoleDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getRoleDescription());
                }
                if (value.getRoleSelectImage() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getRoleSelectImage());
                }
                if (value.getRoleUnSelectImage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getRoleUnSelectImage());
                }
                if (value.getRoleStageImage() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getRoleStageImage());
                }
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM RoleInfo";
            }
        };
    }

    @Override
    public void saveRoles(RoleInfo[] roleInfo) {
        // One transaction covers the whole array: a failure on any row skips
        // setTransactionSuccessful, so endTransaction rolls back the roles already inserted in
        // this call.
        database.beginTransaction();
        try {
            insertionAdapter.insert(roleInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<RoleInfo> loadRoles(final int[] roleIds) {
        // The SQL text depends on how many ids are passed, so it is built on each call rather than
        // prepared once. roleIds must not be null, since its length is read directly.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM RoleInfo WHERE roleId IN (");
        final int _inputSize = roleIds.length;
        // Appends one comma-separated placeholder per id: for roleIds {3, 7} the query ends in IN
        // (?,?), and the loop below binds 3 at index 1 and 7 at index 2.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
        int _argIndex = 1;
        for (int _item : roleIds) {
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        // Rows are not necessarily returned in the order of roleIds. Ids with no stored role are
        // absent, and a repeated id still matches its row only once.
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfRoleId = _cursor.getColumnIndexOrThrow("roleId");
            final int _cursorIndexOfRoleName = _cursor.getColumnIndexOrThrow("roleName");
            final int _cursorIndexOfRoleDescription = _cursor.getColumnIndexOrThrow("roleDescription");
            final int _cursorIndexOfRoleSelectImage = _cursor.getColumnIndexOrThrow("roleSelectImage");
            final int _cursorIndexOfRoleUnSelectImage = _cursor.getColumnIndexOrThrow("roleUnSelectImage");
            final int _cursorIndexOfRoleStageImage = _cursor.getColumnIndexOrThrow("roleStageImage");
            // Indexes are looked up once by name; the list is sized to the row count and is empty
            // when nothing matches.
            final List<RoleInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RoleInfo _item_1;
                _item_1 = new RoleInfo(_cursor.getInt(_cursorIndexOfRoleId), _cursor.getString(_cursorIndexOfRoleName), _cursor.getString(_cursorIndexOfRoleDescription), _cursor.getString(_cursorIndexOfRoleSelectImage), _cursor.getString(_cursorIndexOfRoleUnSelectImage), _cursor.getString(_cursorIndexOfRoleStageImage));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
