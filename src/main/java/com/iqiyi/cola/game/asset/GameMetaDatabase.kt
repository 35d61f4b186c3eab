/*
 * Provides one process-wide Room database at schema version 3 holding the GameDetail table, built
 * lazily through SingletonHolder.
 */
package com.iqiyi.cola.game.asset

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.iqiyi.cola.util.SingletonHolder

@Database(
    entities = [(GameDetail::class)],
    version = 3
)
abstract class GameMetaDatabase : RoomDatabase() {

    abstract val gameDetailDao: GameDetailDao
    abstract val linkedDao: RoleStore
    abstract fun extra(): GameEngineDao
    companion object : SingletonHolder<GameMetaDatabase, Context>({
        /**
         * Uses the application context so the singleton holds no Activity; old files upgrade 1 to
         * 2 then 2 to 3.
         */
        Room.databaseBuilder(
            it.applicationContext,
            GameMetaDatabase::class.java, "game-meta-database"
        )
            .addMigrations(
                GameMigrations.migration1To2,
                GameMigrations.migration2To3
            )
            .build()
    })
}
