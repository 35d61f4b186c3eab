/*
 * A player entry in GameMessageWrapper.gameUserInfos; data-class equality and hashCode cover all
 * four fields, private ones included.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

data class GameUserInfo(
        @SerializedName("result")
        val result: Int = -1,

        @SerializedName("nickName")
        private val nickName: String = "",

        @SerializedName("colaId")
        val colaId: Long = -1,

        @SerializedName("userIcon")
        private val userIcon: String = ""
)
