/*
 * Holds the schema steps Room chains to bring an older chat database file up to version 3. A
 * version 1 file runs MIGRATION_1_2 and then MIGRATION_2_3.
 */
package com.iqiyi.cola.chatsdk.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.migration.Migration

object DatabaseMigrations {

    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // NOT NULL needs a DEFAULT here so that existing rows get 0, read as false, for
            // isReplay.
            database.execSQL("ALTER TABLE ChatMessageInfo ADD COLUMN isReplay INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE ChatMessageInfo ADD COLUMN extra TEXT")
        }
    }
}
