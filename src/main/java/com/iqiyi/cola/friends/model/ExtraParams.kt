/*
 * Gson-mapped pair of an integer type and an optional params string, defaulting to 0 and null.
 */
package com.iqiyi.cola.friends.model

import com.google.gson.annotations.SerializedName

data class ExtraParams(@SerializedName("type")
                       val type: Int = 0,
                       @SerializedName("params")
                       val params: String? = null)
