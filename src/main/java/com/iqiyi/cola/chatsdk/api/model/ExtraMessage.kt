/*
 * Pairs a possibly null content string with its itype, and serializes itself to JSON using one
 * Gson shared by every instance.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ExtraMessage(@SerializedName("msgContent") val msgContent: String?,
                        @SerializedName("itype") val itype: String) {
    fun toJson(): String {
        return gson.toJson(this)
    }

    companion object {
        private val gson = Gson()
    }
}
