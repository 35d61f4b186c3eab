/*
 * Gson model pairing a nullable MemberInfo list with nullable RoomInfo; its fields match
 * CptWaitAgainNotify's, but instances of the two classes never compare equal.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CptOpeningNotifyItem(
        @SerializedName("cptMemberInfoList") var memberInfoList: ArrayList<MemberInfo>? = null,
        @SerializedName("roomInfo") var roomInfo: RoomInfo? = null ) {

    override fun toString(): String {
        return "CptOpeningNotifyItem(cptMemberInfoList=$memberInfoList, roomInfo=$roomInfo)"
    }
}
