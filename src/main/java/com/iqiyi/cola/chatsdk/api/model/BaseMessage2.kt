/*
 * Base for chat message payloads: holds the msg and defaultMsg text fields and serializes any
 * subclass instance to JSON through one shared Gson.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

open class BaseMessage2 {


    @SerializedName("msg")
    private val msg: String = ""

    @SerializedName("defaultMsg")
    private val defaultMsg: String = ""

    fun getDefaultMsg(): String {
        return defaultMsg
    }


    companion object {
        private val gson = Gson()
    }

    fun toJson(): String {
        return gson.toJson(this)
    }
}
