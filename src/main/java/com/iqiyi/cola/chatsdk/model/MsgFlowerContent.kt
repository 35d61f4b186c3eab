/*
 * Gson-mapped body that holds businessType plus a msg and a defaultMsg string, both of which can
 * be null.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName

data class MsgFlowerContent(
        @SerializedName("businessType") val businessType: Int,
        @SerializedName("msg") val msg: String?,
        @SerializedName("defaultMsg") val defaultMsg: String?
)
