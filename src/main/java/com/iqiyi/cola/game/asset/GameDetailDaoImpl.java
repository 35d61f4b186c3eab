/*
 * Stores and reads game detail records in a Room-backed SQLite table, mapping each GameDetail
 * field to one column. The constructor builds the prepared-statement adapters once. The insert
 * methods bind entity fields to those statements inside a transaction. The two queries read rows
 * back by column name and rebuild GameDetail objects through its 21-argument constructor. Four
 * fields pass through JSON converters, written as text and parsed back on read, so the insert
 * column order, the bind indexes and the constructor argument order must all stay in step.
 */
package com.iqiyi.cola.game.asset;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GameDetailDaoImpl implements GameDetailDao {
    /**
     * Shared by every adapter and query; all transactions and cursor queries in this class run
     * against it.
     */
    private final RoomDatabase database;
    /**
     * Built once in the constructor and reused by insert and insertAll; Room keeps one compiled
     * statement for the adapter and rebinds it for each entity.
     */
    private final EntityInsertionAdapter<GameDetail> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<GameDetail> deletionAdapter;
    private final SharedSQLiteStatement deleteAllAdapter;

    /**
     * Encodes roleInfoList and indexType to JSON text on write and decodes them on read; one
     * instance serves both the insertion binding and both queries.
     */
    private final IntArrayJsonConverter intArrayConverter = new IntArrayJsonConverter();
    /**
     * Plays the same role for tips and loadPath.
     */
    private final StringArrayJsonConverter stringArrayConverter = new StringArrayJsonConverter();


    public GameDetailDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<GameDetail>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that collides with an existing unique key is
                // overwritten instead of failing, so saving the same game again updates it. The 21
                // placeholders are filled by position in bind below, so adding a column needs a
                // matching change there, in both queries and in the GameDetail constructor.
                return "INSERT OR REPLACE INTO `GameDetail`(`gameId`,`requiredSp`,`gameName`,`gameMaxIcon`,`gameMiddleIcon`,`gameMinIcon`,`gameSquareIcon`,`roleInfoList`,`gameVersion`,`gameType`,`engineType`,`indexType`,`playerNum`,`timeout`,`upgradeUrl`,`landscape`,`iconSize`,`tag`,`tips`,`startParams`,`loadPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GameDetail value) {
                // Placeholder numbers are 1-based and follow the column list: gameId is 1,
                // requiredSp is 2, and so on up to loadPath at 21. Numeric fields are bound
                // directly with bindLong. Each nullable text field gets an explicit bindNull,
                // since bindString does not accept a null value.
                statement.bindLong(1, value.getGameId());
                statement.bindLong(2, value.getRequiredSp());
                if (value.getGameName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getGameName());
                }
                if (value.getGameMaxIcon() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getGameMaxIcon());
                }
                if (value.getGameMiddleIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getGameMiddleIcon());
                }
                if (value.getGameMinIcon() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getGameMinIcon());
                }
                if (value.getGameSquareIcon() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getGameSquareIcon());
                }
                // roleInfoList is stored as JSON text in column 8; if the converter returns null,
                // the column is left NULL rather than failing the bind.
                String tmp = intArrayConverter.toJson(value.getRoleInfoList());
                if (tmp == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, tmp);
                }
                if (value.getGameVersion() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getGameVersion());
                }
                statement.bindLong(10, value.getGameType());
                if (value.getEngineType() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getEngineType());
                }
                // indexType uses the same int-array converter and lands in column 12.
                String tmp_1 = intArrayConverter.toJson(value.getIndexType());
                if (tmp_1 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, tmp_1);
                }
                statement.bindLong(13, value.getPlayerNum());
                statement.bindLong(14, value.getTimeout());
                if (value.getUpgradeUrl() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getUpgradeUrl());
                }
                statement.bindLong(16, value.getLandscape());
                statement.bindLong(17, value.getIconSize());
                if (value.getTag() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getTag());
                }
                // tips, and loadPath in column 21 below, use the string-array converter instead.
                String tmp_2 = stringArrayConverter.toJson(value.getTips());
                if (tmp_2 == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, tmp_2);
                }
                if (value.getStartParams() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.getStartParams());
                }
                String tmp_3 = stringArrayConverter.toJson(value.getLoadPath());
                if (tmp_3 == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, tmp_3);
                }
            }
        };
        // Matches rows by gameId alone, so only that field of the passed entity decides which row
        // is deleted.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<GameDetail>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `GameDetail` WHERE `gameId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GameDetail value) {
                statement.bindLong(1, value.getGameId());
            }
        };
        // Holds one reusable statement with no parameters; deleteAll acquires it and releases it
        // afterwards so later calls reuse the same compiled statement.
        this.deleteAllAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM GameDetail";
            }
        };
    }

    @Override
    public void insertAll(GameDetail[] gameDetailList) {
        // Wrapping the batch in a transaction makes it all or nothing: if any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written in this call. It also commits once for the whole array instead of once per row.
        database.beginTransaction();
        try {
            insertionAdapter.insert(gameDetailList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(GameDetail gameDetail) {
        // Single-entity form of insertAll, with the same commit-or-roll-back rule.
        database.beginTransaction();
        try {
            insertionAdapter.insert(gameDetail);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction begins and released in the finally block after
        // endTransaction, so the statement is handed back even when the delete throws.
        SupportSQLiteStatement acquire = deleteAllAdapter.acquire();
        database.beginTransaction();
        try {
            // Removes every row; running it on an empty table is not an error.
            acquire.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllAdapter.release(acquire);
        }
    }

    @Override
    public List<GameDetail> getAll() {
        // SQLite table names are case-insensitive, so the lowercase name reaches the same
        // GameDetail table the inserts write to.
        final String _sql = "SELECT * FROM gamedetail";
        // Takes zero bound arguments; the query object comes from Room's pool and is handed back
        // by release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are resolved by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing, which signals a schema out
            // of step with this mapping.
            final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("gameId");
            final int _cursorIndexOfRequiredSp = _cursor.getColumnIndexOrThrow("requiredSp");
            final int _cursorIndexOfGameName = _cursor.getColumnIndexOrThrow("gameName");
            final int _cursorIndexOfGameMaxIcon = _cursor.getColumnIndexOrThrow("gameMaxIcon");
            final int _cursorIndexOfGameMiddleIcon = _cursor.getColumnIndexOrThrow("gameMiddleIcon");
            final int _cursorIndexOfGameMinIcon = _cursor.getColumnIndexOrThrow("gameMinIcon");
            final int _cursorIndexOfGameSquareIcon = _cursor.getColumnIndexOrThrow("gameSquareIcon");
            final int _cursorIndexOfRoleInfoList = _cursor.getColumnIndexOrThrow("roleInfoList");
            final int _cursorIndexOfGameVersion = _cursor.getColumnIndexOrThrow("gameVersion");
            final int _cursorIndexOfGameType = _cursor.getColumnIndexOrThrow("gameType");
            final int _cursorIndexOfEngineType = _cursor.getColumnIndexOrThrow("engineType");
            final int _cursorIndexOfIndexType = _cursor.getColumnIndexOrThrow("indexType");
            final int _cursorIndexOfPlayerNum = _cursor.getColumnIndexOrThrow("playerNum");
            final int _cursorIndexOfTimeout = _cursor.getColumnIndexOrThrow("timeout");
            final int _cursorIndexOfUpgradeUrl = _cursor.getColumnIndexOrThrow("upgradeUrl");
            final int _cursorIndexOfLandscape = _cursor.getColumnIndexOrThrow("landscape");
            final int _cursorIndexOfIconSize = _cursor.getColumnIndexOrThrow("iconSize");
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTips = _cursor.getColumnIndexOrThrow("tips");
            final int _cursorIndexOfStartParams = _cursor.getColumnIndexOrThrow("startParams");
            final int _cursorIndexOfLoadPath = _cursor.getColumnIndexOrThrow("loadPath");
            // Pre-sized to the row count; an empty table yields an empty list, never null.
            final List<GameDetail> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GameDetail _item;
                // Arguments follow the constructor's order, which matches the insert column order.
                // getString returns null for a NULL column, so fromJson receives null wherever a
                // JSON column was stored as NULL.
                _item = new GameDetail(_cursor.getInt(_cursorIndexOfGameId), _cursor.getInt(_cursorIndexOfRequiredSp), _cursor.getString(_cursorIndexOfGameName), _cursor.getString(_cursorIndexOfGameMaxIcon), _cursor.getString(_cursorIndexOfGameMiddleIcon), _cursor.getString(_cursorIndexOfGameMinIcon), _cursor.getString(_cursorIndexOfGameSquareIcon), intArrayConverter.fromJson(_cursor.getString(_cursorIndexOfRoleInfoList)), _cursor.getString(_cursorIndexOfGameVersion), _cursor.getInt(_cursorIndexOfGameType), _cursor.getString(_cursorIndexOfEngineType), intArrayConverter.fromJson(_cursor.getString(_cursorIndexOfIndexType)), _cursor.getInt(_cursorIndexOfPlayerNum), _cursor.getInt(_cursorIndexOfTimeout), _cursor.getString(_cursorIndexOfUpgradeUrl), _cursor.getInt(_cursorIndexOfLandscape), _cursor.getInt(_cursorIndexOfIconSize), _cursor.getString(_cursorIndexOfTag), stringArrayConverter.fromJson(_cursor.getString(_cursorIndexOfTips)), _cursor.getString(_cursorIndexOfStartParams), stringArrayConverter.fromJson(_cursor.getString(_cursorIndexOfLoadPath)));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query here frees both whether the loop
            // finished or threw.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GameDetail findById(int gameId) {
        // Uses the same row mapping as getAll, filtered to one gameId that is bound as the only
        // parameter.
        final String _sql = "SELECT * FROM gamedetail WHERE gameId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, gameId);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("gameId");
            final int _cursorIndexOfRequiredSp = _cursor.getColumnIndexOrThrow("requiredSp");
            final int _cursorIndexOfGameName = _cursor.getColumnIndexOrThrow("gameName");
            final int _cursorIndexOfGameMaxIcon = _cursor.getColumnIndexOrThrow("gameMaxIcon");
            final int _cursorIndexOfGameMiddleIcon = _cursor.getColumnIndexOrThrow("gameMiddleIcon");
            final int _cursorIndexOfGameMinIcon = _cursor.getColumnIndexOrThrow("gameMinIcon");
            final int _cursorIndexOfGameSquareIcon = _cursor.getColumnIndexOrThrow("gameSquareIcon");
            final int _cursorIndexOfRoleInfoList = _cursor.getColumnIndexOrThrow("roleInfoList");
            final int _cursorIndexOfGameVersion = _cursor.getColumnIndexOrThrow("gameVersion");
            final int _cursorIndexOfGameType = _cursor.getColumnIndexOrThrow("gameType");
            final int _cursorIndexOfEngineType = _cursor.getColumnIndexOrThrow("engineType");
            final int _cursorIndexOfIndexType = _cursor.getColumnIndexOrThrow("indexType");
            final int _cursorIndexOfPlayerNum = _cursor.getColumnIndexOrThrow("playerNum");
            final int _cursorIndexOfTimeout = _cursor.getColumnIndexOrThrow("timeout");
            final int _cursorIndexOfUpgradeUrl = _cursor.getColumnIndexOrThrow("upgradeUrl");
            final int _cursorIndexOfLandscape = _cursor.getColumnIndexOrThrow("landscape");
            final int _cursorIndexOfIconSize = _cursor.getColumnIndexOrThrow("iconSize");
            final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
            final int _cursorIndexOfTips = _cursor.getColumnIndexOrThrow("tips");
            final int _cursorIndexOfStartParams = _cursor.getColumnIndexOrThrow("startParams");
            final int _cursorIndexOfLoadPath = _cursor.getColumnIndexOrThrow("loadPath");
            final GameDetail _result;
            // Only the first row is read; if no row matches, the method returns null, so callers
            // must check for it.
            if (_cursor.moveToFirst()) {
                _result = new GameDetail(_cursor.getInt(_cursorIndexOfGameId), _cursor.getInt(_cursorIndexOfRequiredSp), _cursor.getString(_cursorIndexOfGameName), _cursor.getString(_cursorIndexOfGameMaxIcon), _cursor.getString(_cursorIndexOfGameMiddleIcon), _cursor.getString(_cursorIndexOfGameMinIcon), _cursor.getString(_cursorIndexOfGameSquareIcon), intArrayConverter.fromJson(_cursor.getString(_cursorIndexOfRoleInfoList)), _cursor.getString(_cursorIndexOfGameVersion), _cursor.getInt(_cursorIndexOfGameType), _cursor.getString(_cursorIndexOfEngineType), intArrayConverter.fromJson(_cursor.getString(_cursorIndexOfIndexType)), _cursor.getInt(_cursorIndexOfPlayerNum), _cursor.getInt(_cursorIndexOfTimeout), _cursor.getString(_cursorIndexOfUpgradeUrl), _cursor.getInt(_cursorIndexOfLandscape), _cursor.getInt(_cursorIndexOfIconSize), _cursor.getString(_cursorIndexOfTag), stringArrayConverter.fromJson(_cursor.getString(_cursorIndexOfTips)), _cursor.getString(_cursorIndexOfStartParams), stringArrayConverter.fromJson(_cursor.getString(_cursorIndexOfLoadPath)));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
