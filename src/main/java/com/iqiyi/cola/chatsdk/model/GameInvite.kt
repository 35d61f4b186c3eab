/*
 * Gson-mapped game invitation. Its businessType field reads the same JSON key that the IMMessage
 * predicates test, for example 0 in isGameInvite.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName

data class GameInvite(
        @SerializedName("gameId") val gameId: Long,
        @SerializedName("gameType") val gameType: Int,
        @SerializedName("gameTimeout") val gameTimeout: Int,
        @SerializedName("gameRoomId") val gameRoomId: Long,
        @SerializedName("teamRoomId") val teamRoomId: Long,
        @SerializedName("businessType") val businessType: Int,
        @SerializedName("gameName") val gameName: String?
)
