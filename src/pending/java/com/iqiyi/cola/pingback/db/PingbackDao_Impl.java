package com.iqiyi.cola.pingback.db;

import android.arch.b.b.f_2;
import android.arch.b.b.i_2;
import android.arch.b.b.j_2;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Pingbacks DAO. On write it converts the date to millis and the params map to JSON, and converts
 * them back on read.
 */
public class PingbackDao_Impl implements PbPackageDao {
    private final DateConverter dateConverter = new DateConverter();
    private final f_2 database;
    private final android.arch.b.b.b_2 deletionAdapter;
    private final android.arch.b.b.c_2 insertionAdapter;
    private final JsonMapConverter mapConverter = new JsonMapConverter();
    private final j_2 popFlagResetter;

    public PingbackDao_Impl(f_2 database) {
        this.database = database;
        this.insertionAdapter = new android.arch.b.b.c_2<PbPackage>(database) {
            @Override
            public String a() {
                // nullif(?, 0) turns id 0 into NULL so SQLite assigns a new autoincrement id. A
                // nonzero id replaces the row with that id.
                return "INSERT OR REPLACE INTO `pingbacks`(`id`,`host`,`path`,`created_time`,`life_count`,`pop_flag`,`params`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void a(android.arch.b.a.f_2 stmt, PbPackage value) {
                stmt.a(1, value.getId());
                if (value.getHost() == null) {
                    // host, path and params are NOT NULL in the table, so binding null for any of
                    // them fails the insert.
                    stmt.a(2);
                } else {
                    stmt.a(2, value.getHost());
                }
                if (value.getPath() == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.getPath());
                }
                stmt.a(4, PingbackDao_Impl.this.dateConverter.toMillis(value.getCreatedTime()));
                stmt.a(5, value.getLifeCount());
                stmt.a(6, value.getPopFlag());
                String _tmp = PingbackDao_Impl.this.mapConverter.toJson(value.getParams());
                if (_tmp == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, _tmp);
                }
            }
        };
        this.deletionAdapter = new android.arch.b.b.b_2<PbPackage>(database) {
            @Override
            public String a() {
                // Matches rows by id only; the other fields of each package are ignored.
                return "DELETE FROM `pingbacks` WHERE `id` = ?";
            }

            @Override
            public void a(android.arch.b.a.f_2 stmt, PbPackage value) {
                stmt.a(1, value.getId());
            }
        };
        this.popFlagResetter = new j_2(database) {
            @Override
            public String a() {
                // Clears pop_flag on every row, which makes all stored pingbacks eligible for
                // getAll again.
                return "UPDATE pingbacks SET pop_flag = 0";
            }
        };
    }

    @Override
    public void insert(PbPackage pingback) {
        this.database.f();
        try {
            // If the write throws, the next call is skipped but the call in finally still runs.
            this.insertionAdapter.a(pingback);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void delete(List<PbPackage> pingbacks) {
        this.database.f();
        try {
            this.deletionAdapter.a(pingbacks);
            this.database.h();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void resetPopFlags() {
        // The statement is obtained before the transaction and handed back in finally after use.
        android.arch.b.a.f_2 stmt = this.popFlagResetter.c();
        this.database.f();
        try {
            stmt.a();
            this.database.h();
        } finally {
            this.database.g();
            this.popFlagResetter.a(stmt);
        }
    }

    @Override
    public List<PbPackage> getAll() {
        // Returns at most 10 rows with pop_flag 0. With no ORDER BY, the order of rows is not
        // defined.
        i_2 _statement = i_2.a("SELECT * FROM pingbacks WHERE pop_flag = 0 LIMIT 10", 0);
        Cursor _cursor = this.database.a(_statement);
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
            int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            int _cursorIndexOfCreatedTime = _cursor.getColumnIndexOrThrow("created_time");
            int _cursorIndexOfLifeCount = _cursor.getColumnIndexOrThrow("life_count");
            int _cursorIndexOfPopFlag = _cursor.getColumnIndexOrThrow("pop_flag");
            int _cursorIndexOfParams = _cursor.getColumnIndexOrThrow("params");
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
            // The cursor and statement are released even if a column read or conversion throws.
            _cursor.close();
            _statement.b();
        }
    }
}
