package com.iqiyi.cola.pingback.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface PbPackageDao {

  companion object

  /**
   * REPLACE overwrites any existing row that has the same id; an id of 0 always adds a new row.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(pbPackage: PbPackage)

  /**
   * Deletes the given rows by id.
   */
  @Delete
  fun delete(pbPackages: List<PbPackage>)

  /**
   * Clears pop_flag on every row, so all stored packages can be fetched again.
   */
  @Query("update tb_pb_package set pop_flag = 0")
  fun resetPopFlags()

  /**
   * At most 10 rows whose pop_flag is 0. With no ORDER BY, row order is not guaranteed.
   */
  @Query("select * from tb_pb_package where pop_flag = 0 limit 10")
  fun getAll(): List<PbPackage>
}
