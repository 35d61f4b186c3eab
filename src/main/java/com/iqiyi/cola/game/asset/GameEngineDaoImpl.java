/*
 * Finds the GameEngine row for an engine type with a bound query and maps its first row, returning
 * null when no row matches.
 */
package com.iqiyi.cola.game.asset;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

/**
 * Room access to the GameEngine table.
 */
public class GameEngineDaoImpl implements GameEngineDao {
    private final RoomDatabase database;

    public GameEngineDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public GameEngine findByType(String engineType) {
        // Taken from Room's shared pool, so it is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM GameEngine WHERE engineType = ?", 1);
        _statement.bindString(1, engineType);
        final Cursor _cursor = database.query(_statement);
        try {
            if (!_cursor.moveToFirst()) {
                return null;
            }
            // Each column is looked up by name, so a missing column throws instead of reading the
            // wrong value.
            return new GameEngine(_cursor.getString(_cursor.getColumnIndexOrThrow("engineType")),
                    _cursor.getString(_cursor.getColumnIndexOrThrow("engineVersion")),
                    _cursor.getString(_cursor.getColumnIndexOrThrow("upgradeUrl")));
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
