/*
 * Gson model of a member leaving a room: seat, colaId, room id and the member list, each zero or
 * null when the JSON omits it.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CptLeaveRoomNotifyItem(
        @SerializedName("seat") var seat: Int = 0,
        @SerializedName("colaId") var colaId: Long = 0L,
        @SerializedName("cptRoomId") var cptRoomId: Long = 0L,
        @SerializedName("cptMemberInfoList") var memberInfoList: ArrayList<MemberInfo>? = null) {

    override fun toString(): String {
        return "CptLeaveRoomNotifyItem(seat=$seat, colaId=$colaId, cptRoomId=$cptRoomId, cptMemberInfoList=$memberInfoList)"
    }
}
