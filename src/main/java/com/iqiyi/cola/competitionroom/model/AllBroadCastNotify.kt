/*
 * Gson-mapped payload holding a room's member list, plus a seat number, room id and colaId.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class AllBroadCastNotify (
    @SerializedName("cptMemberInfoList")
    var cptMemberInfoList: ArrayList<MemberInfo>? = null,
    @SerializedName("seat")
    var seat: Int = 0,
    @SerializedName("cptRoomId")
    var cptRoomId: Long = 0,
    @SerializedName("colaId")
    var colaId: Long = 0
)
