/*
 * A Room DAO for tb_pb_package that inserts rows with replace-on-conflict, deletes rows by id,
 * sets every pop_flag to 0, and reads up to ten rows whose pop_flag is 0. DateConverter stores
 * created_time as milliseconds and JsonMapConverter stores params as JSON text, and both convert
 * the values back when a row is read. The insert, delete and flag-reset statements are built once
 * in the constructor and reused. Each write runs in its own transaction on the shared
 * RoomDatabase.
 */
package com.iqiyi.cola.pingback.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PingbackDao_Impl implements PbPackageDao {
    private final DateConverter dateConverter = new DateConverter();
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<PbPackage> deletionAdapter;
    private final EntityInsertionAdapter<PbPackage> insertionAdapter;
    private final JsonMapConverter mapConverter = new JsonMapConverter();
    private final SharedSQLiteStatement popFlagResetter;

    public PingbackDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PbPackage>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next autoincrement
                // id. For example, a package with id 0 gets a fresh row, while one with id 5
                // replaces row 5.
                return "INSERT OR REPLACE INTO `tb_pb_package`(`id`,`host`,`path`,`created_time`,`life_count`,`pop_flag`,`params`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PbPackage value) {
                stmt.bindLong(1, value.getId());
                // A null host or path binds SQL NULL; the column is NOT NULL with no default, so
                // the insert is aborted.
                if (value.getHost() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHost());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPath());
                }
                stmt.bindLong(4, PingbackDao_Impl.this.dateConverter.toMillis(value.getCreatedTime()));
                stmt.bindLong(5, value.getLifeCount());
                stmt.bindLong(6, value.getPopFlag());
                // params is stored as JSON text; if conversion yields null, NULL is bound and the
                // NOT NULL column refuses the row.
                String _tmp = PingbackDao_Impl.this.mapConverter.toJson(value.getParams());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
            }
        };
        // Rows are matched by id only, so other fields of the passed objects have no effect.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<PbPackage>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tb_pb_package` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PbPackage value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Compiles the update once; callers must pair acquire with release so the statement can be
        // reused.
        this.popFlagResetter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE tb_pb_package SET pop_flag = 0";
            }
        };
    }

    @Override
    public void insert(PbPackage pingback) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // change back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(pingback);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(List<PbPackage> pingbacks) {
        this.database.beginTransaction();
        try {
            // All deletions share one transaction, so either the whole list is removed or none is;
            // an empty list changes nothing.
            this.deletionAdapter.handleMultiple(pingbacks);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void resetPopFlags() {
        // Acquired before the transaction and released in finally, so the shared statement is
        // returned even when the update fails.
        SupportSQLiteStatement stmt = this.popFlagResetter.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.popFlagResetter.release(stmt);
        }
    }

    @Override
    public List<PbPackage> getAll() {
        // The query takes no bind arguments. LIMIT 10 caps each batch at ten rows, and with no
        // ORDER BY SQLite decides which rows come first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_pb_package WHERE pop_flag = 0 LIMIT 10", 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            // getColumnIndexOrThrow fails fast if the table is missing a column the mapping needs.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
            int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("created_time");
            int _cursorIndexOfLifeCount = _cursor.getColumnIndexOrThrow("life_count");
            int _cursorIndexOfPopFlag = _cursor.getColumnIndexOrThrow("pop_flag");
            int _cursorIndexOfParams = _cursor.getColumnIndexOrThrow("params");
            // Sized to the row count; no matching rows gives an empty list, not null.
            List<PbPackage> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                long _tmpId = _cursor.getLong(_cursorIndexOfId);
                String _tmpHost = _cursor.getString(_cursorIndexOfHost);
                String _tmpPath = _cursor.getString(_cursorIndexOfPath);
                Date _tmpCreatedTime = this.dateConverter.toDate(_cursor.getLong(_cursorIndexOfCreatedTime));
                int _tmpLifeCount = _cursor.getInt(_cursorIndexOfLifeCount);
                int _tmpPopFlag = _cursor.getInt(_cursorIndexOfPopFlag);
                Map<String, String> _tmpParams = this.mapConverter.fromJson(_cursor.getString(_cursorIndexOfParams));
                PbPackage pbPackage = new PbPackage(_tmpId, _tmpHost, _tmpPath, _tmpCreatedTime, _tmpLifeCount, _tmpPopFlag, _tmpParams);
                _result.add(pbPackage);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally happens even when
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
