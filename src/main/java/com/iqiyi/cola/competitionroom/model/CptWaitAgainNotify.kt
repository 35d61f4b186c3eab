/*
 * Holds the same member list and room info as CptOpeningNotifyItem, under identical JSON keys, but
 * as a distinct type.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CptWaitAgainNotify(
        @SerializedName("cptMemberInfoList") var memberInfoList: ArrayList<MemberInfo>? = null,
        @SerializedName("roomInfo") var roomInfo: RoomInfo? = null ) {

    override fun toString(): String {
        return "CptWaitAgainNotify(cptMemberInfoList=$memberInfoList, roomInfo=$roomInfo)"
    }
}
