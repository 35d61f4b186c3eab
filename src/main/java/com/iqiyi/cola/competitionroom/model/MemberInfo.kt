/*
 * Describes one room member, parsed from JSON by Gson and passed between Android components as a
 * Parcelable. Gson fills each field from its serialized key. Because every constructor parameter
 * has a default, Kotlin also generates a no-argument constructor, so keys missing from the JSON
 * keep those defaults. writeToParcel flattens the eighteen fields into a Parcel in declaration
 * order. CREATOR.createFromParcel then rebuilds the object by reading them back positionally in
 * exactly that order.
 */
package com.iqiyi.cola.competitionroom.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MemberInfo(
    @SerializedName("isMaster")
    val isMaster: Boolean = false,
    @SerializedName("timeStamp")
    val timeStamp: Long = 0,
    @SerializedName("passportId")
    val passportId: Long = 0,
    @SerializedName("seat")
    val seat: Int = 0,
    @SerializedName("colaId")
    val colaId: Long = 0,
    @SerializedName("nickName")
    val nickName: String = "",
    @SerializedName("sex")
    val sex: Int = 0,
    @SerializedName("mcuState")
    val mcuState: Int = 0,
    @SerializedName("userIcon")
    val userIcon: String = "",
    @SerializedName("statusCode")
    val statusCode: Int = 0,
    @SerializedName("statusDesc")
    val statusDesc: String = "",
    @SerializedName("rank")
    val rank: Int = 0,
    @SerializedName("totalRank")
    val totalRank: Int = 0,
    @SerializedName("totalScore")
    val totalScore: Int = 0,
    @SerializedName("geniusGame")
    val geniusGame: String = "",
    @SerializedName("geniusDesc")
    val geniusDesc: String = "",
    @SerializedName("mcuRoomId")
    val mcuRoomId: String = "",
    @SerializedName("cost")
    val cost: Int = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MemberInfo> {
        /**
         * A Parcel carries no field names, so adding, removing or reordering a field needs the
         * same change in writeToParcel. Otherwise later values are read at the wrong offsets or as
         * the wrong type. Each readString()!! throws if a null string was written.
         */
        override fun createFromParcel(parcel: Parcel): MemberInfo {
            // Fields are read in the same order writeToParcel writes them
            return MemberInfo(
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the Parcel machinery to
         * fill with members.
         */
        override fun newArray(size: Int): Array<MemberInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Lists every field, quoting the string ones so that empty values show as ''.
     */
    override fun toString(): String {
        return "MemberInfo(isMaster=$isMaster, timeStamp=$timeStamp, passportId=$passportId, seat=$seat, colaId=$colaId, nickName='$nickName', sex=$sex, mcuState=$mcuState, userIcon='$userIcon', statusCode=$statusCode, statusDesc='$statusDesc', rank=$rank, totalRank=$totalRank, totalScore=$totalScore, geniusGame='$geniusGame', geniusDesc='$geniusDesc', mcuRoomId='$mcuRoomId', cost=$cost)"
    }

    /**
     * Returning 0 declares that no file descriptors are among the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // isMaster is stored as an int, 1 for true and 0 for false; createFromParcel treats any
        // nonzero int as true.
        parcel.writeInt(if (isMaster) 1 else 0)
        parcel.writeLong(timeStamp)
        parcel.writeLong(passportId)
        parcel.writeInt(seat)
        parcel.writeLong(colaId)
        // Each string written here must be non-null for the matching !! read in createFromParcel
        // to succeed.
        parcel.writeString(nickName)
        parcel.writeInt(sex)
        parcel.writeInt(mcuState)
        parcel.writeString(userIcon)
        parcel.writeInt(statusCode)
        parcel.writeString(statusDesc)
        parcel.writeInt(rank)
        parcel.writeInt(totalRank)
        parcel.writeInt(totalScore)
        parcel.writeString(geniusGame)
        parcel.writeString(geniusDesc)
        parcel.writeString(mcuRoomId)
        parcel.writeInt(cost)
    }

}
