/*
 * Declares the Room database, version 1, holding only PbPackage rows; the two converters let it
 * store their Date and map fields.
 */
package com.iqiyi.cola.pingback.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters

@Database(entities = [PbPackage::class], version = 1)
@TypeConverters(value = [(DateConverter::class), (JsonMapConverter::class)])
abstract class PbDatabase : RoomDatabase() {
  abstract fun getPbPackageDao(): PbPackageDao
}
