/*
 * Holds a draw result parsed by Gson and passes it between Android components as a Parcelable.
 * writeToParcel writes the fourteen fields in declaration order, and the Parcel constructor reads
 * them back in that same order, so the two must change together. The private fields are parceled
 * just like the public ones.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 中奖结果
 */
data class LotteryResultInfo(
        @SerializedName("freeTimes")
        val freeTimes: Int,
        @SerializedName("goldNum")
        val goldNum: Long,
        @SerializedName("freeSeq")
        val freeSeq: Int,
        @SerializedName("nextFreeTime")
        val nextFreeTime: Long,
        @SerializedName("gainPieces")
        private val gainPieces: Int,
        @SerializedName("oneLotteryCost")
        val oneLotteryCost: Int,
        @SerializedName("ownPieces")
        private val ownPieces: Int,
        @SerializedName("gainTimes")
        val gainTimes: Int,
        @SerializedName("needWinTimes")
        val needWinTimes: Int,
        @SerializedName("vipCardStatus")
        private val vipCardStatus: Int,
        @SerializedName("activitinessStatus")
        val activitinessStatus: Int,
        @SerializedName("activitinessFreeTimes")
        private val activitinessFreeTimes: Int,
        @SerializedName("freeTimesTip")
        val freeTimesTip: String,
        @SerializedName("rewardId")
        val rewardId: Int
) : Parcelable {

    /**
     * Read order and types must match writeToParcel exactly: goldNum and nextFreeTime are longs,
     * freeTimesTip is the only string, and all others are ints. readString()!! throws a
     * NullPointerException if a null string was written at that position.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt()) {
    }

    /**
     * Lists every field in declaration order, private ones included; only freeTimesTip is wrapped
     * in quotes.
     */
    override fun toString(): String {
        return "LotteryResultInfo(freeTimes=$freeTimes, goldNum=$goldNum, freeSeq=$freeSeq, nextFreeTime=$nextFreeTime" +
                ", gainPieces=$gainPieces, oneLotteryCost=$oneLotteryCost, ownPieces=$ownPieces, gainTimes=$gainTimes" +
                ", needWinTimes=$needWinTimes, vipCardStatus=$vipCardStatus, activitinessStatus=$activitinessStatus" +
                ", activitinessFreeTimes=$activitinessFreeTimes, freeTimesTip='$freeTimesTip', rewardId=$rewardId)"
    }

    /**
     * Only ints, longs and one string are written, so flags is not consulted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(freeTimes)
        parcel.writeLong(goldNum)
        parcel.writeInt(freeSeq)
        parcel.writeLong(nextFreeTime)
        parcel.writeInt(gainPieces)
        parcel.writeInt(oneLotteryCost)
        parcel.writeInt(ownPieces)
        parcel.writeInt(gainTimes)
        parcel.writeInt(needWinTimes)
        parcel.writeInt(vipCardStatus)
        parcel.writeInt(activitinessStatus)
        parcel.writeInt(activitinessFreeTimes)
        parcel.writeString(freeTimesTip)
        parcel.writeInt(rewardId)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's unparceling looks this up by the name CREATOR; createFromParcel delegates to the
     * Parcel constructor, and newArray returns size null slots.
     */
    companion object CREATOR : Parcelable.Creator<LotteryResultInfo> {
        override fun createFromParcel(parcel: Parcel): LotteryResultInfo {
            return LotteryResultInfo(parcel)
        }

        override fun newArray(size: Int): Array<LotteryResultInfo?> {
            return arrayOfNulls(size)
        }
    }
}
