/*
 * Converts int arrays to and from JSON array text such as [1,2,3] using Gson.
 */
package com.iqiyi.cola.game.asset

import com.google.gson.Gson

class IntArrayJsonConverter {
  private val gson = Gson()

  fun toJson(intArray: IntArray): String = gson.toJson(intArray)

  fun fromJson(intArrayJson: String): IntArray = gson.fromJson(intArrayJson, IntArray::class.java)

}
