/*
 * Gson model of a room result notification: member and settlement lists, room info, two ids and a
 * lastGame flag, all mutable and null or zero by default.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CptInningResultNotify(
        @SerializedName("cptMemberInfoList") var memberInfoList: ArrayList<MemberInfo>? = null,
        @SerializedName("roomInfo") var roomInfo: RoomInfo? = null,
        @SerializedName("settleScreeningId") var settleScreeningId: Long = 0L,
        @SerializedName("lastGame") var lastGame: Boolean = false,
        @SerializedName("cptRoomId") var cptRoomId: Long = 0L,
        @SerializedName("settleInfoList") var settleInfoList: ArrayList<SettleInfo>? = null ) {

    /**
     * The string leaves out settleScreeningId and cptRoomId, so two instances can print alike yet
     * differ under equals.
     */
    override fun toString(): String {
        return "CptInningResultNotify(cptMemberInfoList=$memberInfoList, roomInfo=$roomInfo, lastGame=$lastGame, settleInfoList=$settleInfoList)"
    }
}
