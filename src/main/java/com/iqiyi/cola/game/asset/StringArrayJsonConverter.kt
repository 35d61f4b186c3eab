/*
 * Converts string arrays to and from JSON array text such as ["a","b"] using Gson.
 */
package com.iqiyi.cola.game.asset

import com.google.gson.Gson

class StringArrayJsonConverter {
  private val gson = Gson()

  fun toJson(stringArray: Array<String>): String = gson.toJson(stringArray)

  fun fromJson(stringArrayJson: String): Array<String> =
    gson.fromJson(stringArrayJson, Array<String>::class.java)
}
