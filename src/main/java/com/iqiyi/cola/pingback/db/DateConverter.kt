/*
 * Lets Room store a Date as epoch milliseconds and rebuild it on read.
 */
package com.iqiyi.cola.pingback.db

import android.arch.persistence.room.TypeConverter
import java.util.Date

class DateConverter {

  @TypeConverter
  fun toDate(value: Long): Date = Date(value)

  @TypeConverter
  fun toMillis(date: Date) = date.time
}
