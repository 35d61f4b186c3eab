/*
 * Gson-mapped payload with a seat, colaId and room id, plus an optional list of room members.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class CptEnterRoomNotifyItem (
    @SerializedName("seat")
    var seat: Int = 0,
    @SerializedName("colaId")
    var colaId: Long = 0L,
    @SerializedName("cptRoomId")
    var cptRoomId: Long = 0L,
    @SerializedName("cptMemberInfoList")
    var cptMemberInfoList: ArrayList<MemberInfo>? = null
)
