/*
 * Per-player settlement result, parsed from JSON by Gson and made Parcelable. None of its fields
 * has a default, so every value comes from the JSON or from the Parcel.
 */
package com.iqiyi.cola.competitionroom.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SettleInfo(
    @SerializedName("colaId")
    val colaId: Long,
    @SerializedName("rank")
    val rank: Int,
    @SerializedName("score")
    val score: Int,
    @SerializedName("goldNum")
    val goldNum: Int,
    @SerializedName("totalScore")
    val totalScore: Int,
    @SerializedName("roundId")
    val roundId: Int
):Parcelable{
    /**
     * Must mirror writeToParcel: one long for colaId, then five ints in order. Any mismatch shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(colaId)
        parcel.writeInt(rank)
        parcel.writeInt(score)
        parcel.writeInt(goldNum)
        parcel.writeInt(totalScore)
        parcel.writeInt(roundId)
    }

    override fun toString(): String {
        return "SettleInfo(colaId=$colaId, rank=$rank, score=$score, totalScore=$totalScore, roundId=$roundId)"
    }

    /**
     * Returning 0 means no file descriptors are carried.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel looks up this CREATOR to rebuild instances; it delegates to the Parcel constructor
     * above.
     */
    companion object CREATOR : Parcelable.Creator<SettleInfo> {
        override fun createFromParcel(parcel: Parcel): SettleInfo {
            return SettleInfo(parcel)
        }

        override fun newArray(size: Int): Array<SettleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
