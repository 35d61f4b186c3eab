package com.iqiyi.cola.pingback.db

import android.arch.persistence.room.Dao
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

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertAll(pbPackages: List<PbPackage>)

  /**
   * Clears every row in the table.
   */
  @Query("delete from tb_pb_package")
  fun deleteAll()

  /**
   * With no ORDER BY, row order is not guaranteed.
   */
  @Query("select * from tb_pb_package")
  fun getAll(): List<PbPackage>
}
