/*
 * Holds a friend status, an optional User and a source type, and serializes itself with a shared
 * Gson. Default Gson settings leave a null user out of the output.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.models.User

class FriendDetail(@SerializedName("friendStatus") val friendStatus: Int,
                   @SerializedName("user") val user: User?,
                   @SerializedName("sourceType") val sourceType: Int) {
    fun toJson(): String {
        return gson.toJson(this)
    }

    companion object {
        private val gson = Gson()
    }
}
