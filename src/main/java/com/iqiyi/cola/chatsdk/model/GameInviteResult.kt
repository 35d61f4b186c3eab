/*
 * Gson-mapped record that pairs a game id and a room id with an integer handleResult code and the
 * shared businessType key.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName

data class GameInviteResult(
        @SerializedName("gameId") val gameId : Long,
        @SerializedName("gameRoomId") val gameRoomId : Long,
        @SerializedName("handleResult") val handleResult : Int,
        @SerializedName("businessType") val businessType : Int,
        @SerializedName("gameName") val gameName : String?
)
