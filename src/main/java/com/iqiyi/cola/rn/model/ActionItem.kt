/*
 * Gson-mapped pair of an integer type code and its React Native parameter map.
 */
package com.iqiyi.cola.rn.model

import com.facebook.react.bridge.ReadableMap
import com.google.gson.annotations.SerializedName

data class ActionItem(
    @SerializedName("type")
    val type: Int,
    @SerializedName("params")
    val params: ReadableMap
)
