/*
 * Identifies a user by a string colaId, nickname and icon, with sex as a nullable integer.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("colaId") val colaId: String,
    @SerializedName("nickName") val nickName: String,
    @SerializedName("userIcon") val userIcon: String,
    @SerializedName("sex") val sex: Int?
)
