/*
 * Gson-mapped message with a room id and sender id, 0L when omitted.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class FriendApplyMsg(
        @SerializedName("cptRoomId") val cptRoomId: Long = 0L,
        @SerializedName("sender") val sender: Long = 0L )
