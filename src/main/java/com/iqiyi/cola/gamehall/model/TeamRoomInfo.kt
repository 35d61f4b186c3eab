/*
 * Groups a team room id with its member list and moves both through a Parcel by writing the member
 * count, then each member, then the id. createFromParcel must read in that same order.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TeamRoomInfo constructor(@SerializedName("teamMemberInfoList") val teamMemberInfoList: List<TeamMemberInfo>,
                               @SerializedName("teamRoomId") val teamRoomId: Long): Parcelable {
    /**
     * The list's element-based hash times 31, plus Long.hashCode of the room id.
     */
    override fun hashCode(): Int {
        return teamMemberInfoList.hashCode() * 31 + teamRoomId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other is TeamRoomInfo) {
            other.apply {
                return this@TeamRoomInfo.teamMemberInfoList == teamMemberInfoList &&
                        this@TeamRoomInfo.teamRoomId == teamRoomId
            }
        }
        return false
    }

    override fun toString(): String {
        return "TeamRoomInfo(teamMemberInfoList=$teamMemberInfoList, teamRoomId=$teamRoomId)"
    }



    /**
     * A companion object named CREATOR gives the class the static CREATOR field that Parcel looks
     * up.
     */
    companion object CREATOR: Parcelable.Creator<TeamRoomInfo> {
        /**
         * The list argument is evaluated before readLong, so all members are read first. With a
         * count of 0 the loop never runs, and the next long read is the room id.
         */
        override fun createFromParcel(source: Parcel): TeamRoomInfo = TeamRoomInfo(ArrayList<TeamMemberInfo>().apply {
            var size = source.readInt()
            while (size-- != 0) {
                add(TeamMemberInfo.CREATOR.createFromParcel(source))
            }
        }, source.readLong())

        override fun newArray(size: Int): Array<TeamRoomInfo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(teamMemberInfoList.size)
            teamMemberInfoList.forEach{
                it.writeToParcel(this, 0)
            }
            writeLong(teamRoomId)
        }
    }
}
