/*
 * Declares the Room database for the skin-resource table and hands out one instance per process.
 */
package com.hyphenate.easeui.skin

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.iqiyi.cola.util.SingletonHolder

/**
 * Schema version 1 with no exported schema; changing SkinResource's columns needs a version bump
 * and a migration.
 */
@Database(
    entities = [
    SkinResource::class
    ],
    version = 1, exportSchema = false
)
abstract class SkinResourceDatabase : RoomDatabase() {
    abstract fun skinDao(): SkinResourceDao

    companion object SkinResourceDatabaseFactory :
        SingletonHolder<SkinResourceDatabase, Context>({
            /**
             * Uses the application context so the long-lived database does not hold on to an
             * Activity.
             */
            Room.databaseBuilder(it.applicationContext, SkinResourceDatabase::class.java, "skin-resource-database").build()
        })
}
