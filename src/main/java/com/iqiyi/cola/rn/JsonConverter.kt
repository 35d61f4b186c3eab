/*
 * Recursively copies org.json objects and arrays into React Native writable maps and arrays. It
 * picks the matching put or push call from each value's runtime type, and nested containers
 * recurse through the other function.
 */
package com.iqiyi.cola.rn

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import org.json.JSONArray
import org.json.JSONObject

object JsonConverter {
    fun convertJsonObject(jsonObject: JSONObject): WritableMap {
        val map = WritableNativeMap()
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = jsonObject[key]
            // Values with no matching branch, such as a Long or JSONObject.NULL, are stored as
            // text. For example, {"n": 3000000000} yields the string "3000000000", and null yields
            // "null".
            when (value) {
                is JSONObject -> map.putMap(key, convertJsonObject(value))
                is JSONArray -> map.putArray(key, convertJsonArray(value))
                is Boolean -> map.putBoolean(key, value)
                is Int -> map.putInt(key, value)
                is Double -> map.putDouble(key, value)
                is String -> map.putString(key, value)
                else -> map.putString(key, value.toString())
            }
        }
        return map
    }

    fun convertJsonArray(jsonArray: JSONArray): WritableArray {
        val rcArray = WritableNativeArray()
        // Indices are walked in order, so element positions match the source array.
        for (i in 0 until jsonArray.length()) {
            when (val value = jsonArray.get(i)) {
                is JSONObject -> rcArray.pushMap(convertJsonObject(value))
                is JSONArray -> rcArray.pushArray(convertJsonArray(value))
                is Boolean -> rcArray.pushBoolean(value)
                is Int -> rcArray.pushInt(value)
                is Double -> rcArray.pushDouble(value)
                is String -> rcArray.pushString(value)
                else -> rcArray.pushString(value.toString())
            }
        }

        return rcArray
    }
}
