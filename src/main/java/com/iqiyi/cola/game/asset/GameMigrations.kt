/*
 * Schema steps for GameMetaDatabase, each adding one GameDetail column with a default so existing
 * rows satisfy NOT NULL.
 */
package com.iqiyi.cola.game.asset

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

object GameMigrations {

    val migration1To2: Migration =
        (object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE GameDetail ADD COLUMN requiredSp INTEGER NOT NULL DEFAULT 0")
            }
        })

    val migration2To3: Migration =
        (object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get '[]', an empty JSON array, as their tips.
                database.execSQL("ALTER TABLE GameDetail ADD COLUMN tips TEXT NOT NULL DEFAULT '[]'")
            }
        })
}
