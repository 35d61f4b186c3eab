/*
 * Describes one member of a team room: identity, seat, role, status and display strings, filled by
 * Gson and carried between Android components as a Parcelable. The status getters compare status
 * against the companion's statusReady and statusPlaying values. writeToParcel and CREATOR read and
 * write the same fixed order of longs, ints and nullable strings, so both must change together.
 * equals and hashCode cover all twelve constructor fields.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TeamMemberInfo constructor(@SerializedName("colaId") val colaId: Long,
                       @SerializedName("initTime") private val initTime: Long,
                       @SerializedName("isMaster") val isMaster: Boolean,
                       @SerializedName("mode") private val mode: Int,
                       @SerializedName("nickName") val nickName: String?,
                       @SerializedName("roleId") var roleId: Int,
                       @SerializedName("seat") val seat: Int,
                       @SerializedName("sex") val sex: Int,
                       @SerializedName("status") val status: Int,
                       @SerializedName("userIcon") var userIcon: String?,
                       @SerializedName("timeStamp") private val timeStamp: Long,
                       @SerializedName("medalNote") val medalNote: String?) :
        Parcelable {
    /**
     * True when status equals statusReady, which is 1 unless that companion var is reassigned.
     * Because it is shared, reassigning it changes the result for every instance.
     */
    val isStatusReady: Boolean
        get() = status == statusReady

    /**
     * The same check against statusPlaying, which is 2 by default. With the default values, a
     * status of 0 matches neither getter.
     */
    val isStatusPlaying: Boolean
        get() = status == statusPlaying

    companion object {
        val statusNone = 0
        var statusReady = 1
        var statusPlaying = 2

        @JvmField
        val CREATOR: Parcelable.Creator<TeamMemberInfo> = object : Parcelable.Creator<TeamMemberInfo> {
            override fun createFromParcel(source: Parcel): TeamMemberInfo {
                // Reads the arguments left to right in writeToParcel's order. isMaster comes back
                // true for any nonzero int, and the three strings may come back null, which the
                // nullable parameters accept.
                return TeamMemberInfo(source.readLong(),
                        source.readLong(),
                        source.readInt() != 0,
                        source.readInt(),
                        source.readString(),
                        source.readInt(),
                        source.readInt(),
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        source.readLong(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<TeamMemberInfo?> = arrayOfNulls(size)

        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other is TeamMemberInfo) {
            other.apply {
                return this@TeamMemberInfo.colaId == colaId &&
                        this@TeamMemberInfo.initTime == initTime &&
                        this@TeamMemberInfo.isMaster == isMaster &&
                        this@TeamMemberInfo.mode == mode &&
                        this@TeamMemberInfo.nickName == nickName &&
                        this@TeamMemberInfo.roleId == roleId &&
                        this@TeamMemberInfo.seat == seat &&
                        this@TeamMemberInfo.sex == sex &&
                        this@TeamMemberInfo.status == status &&
                        this@TeamMemberInfo.userIcon == userIcon &&
                        this@TeamMemberInfo.timeStamp == timeStamp &&
                        this@TeamMemberInfo.medalNote == medalNote
            }
        }
        return false
    }

    /**
     * Uses the same 31-multiplier fold as the other fields. Null strings add 0, isMaster adds 1 or
     * 0, and Long fields use Long.hashCode.
     */
    override fun hashCode(): Int {
        var result = colaId.hashCode()
        result = result * 31 + initTime.hashCode()
        result = result * 31 + (if (isMaster) 1 else 0)
        result = result * 31 + mode
        result = result * 31 + (nickName?.hashCode() ?: 0)
        result = result * 31 + roleId
        result = result * 31 + seat
        result = result * 31 + sex
        result = result * 31 + status
        result = result * 31 + (userIcon?.hashCode() ?: 0)
        result = result * 31 + timeStamp.hashCode()
        result = result * 31 + (medalNote?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TeamMemberInfo(colaId=$colaId, initTime=$initTime, isMaster=$isMaster, mode=$mode, nickName=$nickName, roleId=$roleId, seat=$seat, sex=$sex, status=$status, userIcon=$userIcon, timeStamp=$timeStamp, medalNote=$medalNote)"
    }

    override fun describeContents(): Int = 0

    /**
     * Writes twelve values in constructor order. writeString accepts null, so a missing nickName,
     * userIcon or medalNote comes back as null after the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(colaId)
            writeLong(initTime)
            // isMaster is written as 1 or 0 because the reader converts it back with != 0.
            writeInt(if (isMaster) 1 else 0)
            writeInt(mode)
            writeString(nickName)
            writeInt(roleId)
            writeInt(seat)
            writeInt(sex)
            writeInt(status)
            writeString(userIcon)
            writeLong(timeStamp)
            writeString(medalNote)
        }
    }
}
