/*
 * Room row for one stored package: host, path and string parameters, plus creation time, a life
 * count starting at 5, and a pop flag starting at 0; id 0 lets Room assign the key.
 */
package com.iqiyi.cola.pingback.db

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.util.Date

@Entity(tableName = "tb_pb_package")
data class PbPackage(
  @PrimaryKey(autoGenerate = true)
  var id: Long = 0,
  var host: String,
  var path: String,
  @ColumnInfo(name = "created_time")
  val createdTime: Date = Date(),
  @ColumnInfo(name = "life_count")
  var lifeCount: Int = 5,
  @ColumnInfo(name = "pop_flag")
  var popFlag: Int = 0,
  val params: MutableMap<String, String>
)
