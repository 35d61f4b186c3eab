/*
 * Lets Room keep a string-to-string map in one text column as JSON, written and parsed back by a
 * single Gson instance.
 */
package com.iqiyi.cola.pingback.db

import android.arch.persistence.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonMapConverter {

  private val gson = Gson()

  @TypeConverter
  fun fromJson(param: String): Map<String, String> =
    gson.fromJson<Map<String, String>>(param, object : TypeToken<Map<String, String>>() {}.type)

  @TypeConverter
  fun toJson(pairs: Map<String, String>): String = gson.toJson(pairs)
}
