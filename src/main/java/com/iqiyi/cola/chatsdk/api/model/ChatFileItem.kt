/*
 * Describes a chat file by length, duration, local path, URL and status, read through Gson names,
 * and extends BaseMessage2.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

class ChatFileItem(@SerializedName("filelength") private var filelength: Long,
                       @SerializedName("duration") val duration: Int,
                       @SerializedName("filepath") var filepath: String = "",
                       @SerializedName("url") val url: String = "",
                       @SerializedName("status") var status: Int = 0
                       ):BaseMessage2()
