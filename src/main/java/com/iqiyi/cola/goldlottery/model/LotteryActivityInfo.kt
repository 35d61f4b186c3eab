/*
 * Gson-mapped lottery activity state that can be passed through a Parcel and compared by value.
 * writeToParcel and the parcel constructor share one fixed order: nine Ints, four Longs, endDesc,
 * then a count and that many RewardItems. equals and hashCode both go through all fifteen
 * properties in the same order.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class LotteryActivityInfo (
    @field:SerializedName("activityId") val activityId: Int,
    @field:SerializedName("freeTimes") val freeTimes: Int,
    @field:SerializedName("roundTimes") val roundTimes: Int,
    @field:SerializedName("boxStatus") val boxStatus: Int,
    @field:SerializedName("dailyFreeTimes") val dailyFreeTimes: Int,
    @field:SerializedName("needWinTimes") val needWinTimes: Int,
    @field:SerializedName("offlinePrize") val offlinePrize: Int,
    @field:SerializedName("oneLotteryCost") val oneLotteryCost: Int,
    @field:SerializedName("activityStatus") val activityStatus: Int,
    @field:SerializedName("nextFreeTime") val nextFreeTime: Long,
    @field:SerializedName("nextBoxOpenTime") val nextBoxOpenTime: Long,
    @field:SerializedName("goldNum") val goldNum: Long,
    @field:SerializedName("closeTime") val closeTime: Long,
    @field:SerializedName("endDesc") val endDesc: String,
    @field:SerializedName("prizeList") val prizeList: java.util.ArrayList<RewardItem>
) : Parcelable {
    /**
     * Reads must match writeToParcel one for one; swapping an Int read with a Long read would
     * shift every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        ArrayList<RewardItem>().apply {
            // This is the list length prefix, and the loop then decodes exactly that many
            // RewardItems.
            val len = parcel.readInt()
            repeat(len) {
                add(RewardItem.CREATOR.createFromParcel(parcel))
            }
        }
    )

    /**
     * boxStatus and nextBoxOpenTime are not included in this text.
     */
    override fun toString(): String {
        return "LotteryActivityInfo(activityId=$activityId, freeTimes=$freeTimes, roundTimes=$roundTimes, dailyFreeTimes=$dailyFreeTimes, needWinTimes=$needWinTimes, offlinePrize=$offlinePrize, oneLotteryCost=$oneLotteryCost, activityStatus=$activityStatus, nextFreeTime=$nextFreeTime, goldNum=$goldNum, closeTime=$closeTime, endDesc='$endDesc', prizeList=$prizeList)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(activityId)
        parcel.writeInt(freeTimes)
        parcel.writeInt(roundTimes)
        parcel.writeInt(boxStatus)
        parcel.writeInt(dailyFreeTimes)
        parcel.writeInt(needWinTimes)
        parcel.writeInt(offlinePrize)
        parcel.writeInt(oneLotteryCost)
        parcel.writeInt(activityStatus)
        parcel.writeLong(nextFreeTime)
        parcel.writeLong(nextBoxOpenTime)
        parcel.writeLong(goldNum)
        parcel.writeLong(closeTime)
        parcel.writeString(endDesc)
        // Writing the size first lets the parcel constructor know how many items to read back.
        parcel.writeInt(prizeList.size)
        prizeList.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Value equality over every property; null or any other type gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LotteryActivityInfo) return false

        if (activityId != other.activityId) return false
        if (freeTimes != other.freeTimes) return false
        if (roundTimes != other.roundTimes) return false
        if (boxStatus != other.boxStatus) return false
        if (dailyFreeTimes != other.dailyFreeTimes) return false
        if (needWinTimes != other.needWinTimes) return false
        if (offlinePrize != other.offlinePrize) return false
        if (oneLotteryCost != other.oneLotteryCost) return false
        if (activityStatus != other.activityStatus) return false
        if (nextFreeTime != other.nextFreeTime) return false
        if (nextBoxOpenTime != other.nextBoxOpenTime) return false
        if (goldNum != other.goldNum) return false
        if (closeTime != other.closeTime) return false
        if (endDesc != other.endDesc) return false
        // ArrayList equality compares sizes, then compares elements pairwise and in order using
        // RewardItem's equals.
        if (prizeList != other.prizeList) return false

        return true
    }

    /**
     * Folds each property into the running result with the usual 31 multiplier, covering the same
     * properties equals checks. For example, activityId 2 and freeTimes 3 give 31 * 2 + 3 = 65
     * before roundTimes is added, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = activityId
        result = 31 * result + freeTimes
        result = 31 * result + roundTimes
        result = 31 * result + boxStatus
        result = 31 * result + dailyFreeTimes
        result = 31 * result + needWinTimes
        result = 31 * result + offlinePrize
        result = 31 * result + oneLotteryCost
        result = 31 * result + activityStatus
        // Long properties contribute through Long.hashCode, which mixes the upper and lower 32
        // bits.
        result = 31 * result + nextFreeTime.hashCode()
        result = 31 * result + nextBoxOpenTime.hashCode()
        result = 31 * result + goldNum.hashCode()
        result = 31 * result + closeTime.hashCode()
        result = 31 * result + endDesc.hashCode()
        result = 31 * result + prizeList.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<LotteryActivityInfo> {
        override fun createFromParcel(parcel: Parcel): LotteryActivityInfo {
            return LotteryActivityInfo(parcel)
        }

        /**
         * The Parcelable contract requires this for arrays, and every slot starts null.
         */
        override fun newArray(size: Int): Array<LotteryActivityInfo?> {
            return arrayOfNulls(size)
        }
    }
}
