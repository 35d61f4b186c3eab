/*
 * Gson-mapped, parcelable room action holding the member list, room info, room id and optional
 * game ids.
 */
package com.iqiyi.cola.competitionroom.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CptAction(
    @SerializedName("cptMemberInfoList")
    val cptMemberInfoList: ArrayList<MemberInfo>,
    @SerializedName("roomInfo")
    val roomInfo: RoomInfo,
    @SerializedName("cptRoomId")
    private val cptRoomId: Long,
    @SerializedName("gameIds")
    private val gameIds: List<Int>?
) : Parcelable {

    // gameIds is left out of the string form
    override fun toString(): String {
        return "CptAction(cptMemberInfoList=$cptMemberInfoList, roomInfo=$roomInfo, cptRoomId=$cptRoomId)"
    }
}
