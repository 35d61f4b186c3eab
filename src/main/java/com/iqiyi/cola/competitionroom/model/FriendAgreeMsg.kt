/*
 * Gson-mapped message holding a room id plus sender and receiver ids, each 0L when the JSON omits
 * it.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class FriendAgreeMsg(
        @SerializedName("cptRoomId") val cptRoomId: Long = 0L,
        @SerializedName("sender") val sender: Long = 0L,
        @SerializedName("receiver") val receiver: Long = 0L )
