/*
 * Carries one mission entry filled by Gson from the annotated JSON names, and moves it through an
 * Android Parcel and back. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order: missionId, then the nested TaskReward, then three ints, then the prize count
 * followed by each VitalityItem. equals and hashCode cover the same six fields, so any two items
 * that are equal also hash alike.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.goldlottery.model.VitalityItem

class NewTaskMissionItem(
        @SerializedName("missionId") var missionId: Int,
        @SerializedName("missionInfo") val missionInfo: TaskReward,
        @SerializedName("goldAmount") val goldAmount: Int,
        @SerializedName("vitalityDayValue") val vitalityDayValue: Int,
        @SerializedName("vitalityWeekValue") val vitalityWeekValue: Int,
        @SerializedName("prizeList") val prizeList: ArrayList<VitalityItem>
) : Parcelable {
    /**
     * The text leaves out missionId, so two items that print the same can still be unequal.
     */
    override fun toString(): String {
        return "NewTaskMissionItem(missionInfo=$missionInfo, goldAmount=$goldAmount, vitalityDayValue=$vitalityDayValue, vitalityWeekValue=$vitalityWeekValue, prizeList=$prizeList)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as NewTaskMissionItem

        if (missionId != other.missionId) return false
        if (missionInfo != other.missionInfo) return false
        if (goldAmount != other.goldAmount) return false
        if (vitalityDayValue != other.vitalityDayValue) return false
        if (vitalityWeekValue != other.vitalityWeekValue) return false
        if (prizeList != other.prizeList) return false

        return true
    }

    /**
     * Folds the fields together by multiplying by 31 at each step, and Int overflow simply wraps.
     * For example, missionId 2 seeds the result with 2, and the next step gives 62 plus
     * missionInfo's hash.
     */
    override fun hashCode(): Int {
        var result = missionId
        result = 31 * result + missionInfo.hashCode()
        result = 31 * result + goldAmount
        result = 31 * result + vitalityDayValue
        result = 31 * result + vitalityWeekValue
        result = 31 * result + prizeList.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(missionId)
        // The nested TaskReward is written inline here with flags 0, so CREATOR must read it back
        // at this same spot, before goldAmount.
        missionInfo.writeToParcel(parcel, 0)
        parcel.writeInt(goldAmount)
        parcel.writeInt(vitalityDayValue)
        parcel.writeInt(vitalityWeekValue)
        // The count goes out before the items so the reader knows how many VitalityItems follow;
        // an empty list writes only 0.
        parcel.writeInt(prizeList.size)
        prizeList.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NewTaskMissionItem> = object : Parcelable.Creator<NewTaskMissionItem> {
            override fun createFromParcel(parcel: Parcel): NewTaskMissionItem {
                val missionId = parcel.readInt()
                val missionInfo = TaskReward.CREATOR.createFromParcel(parcel)
                val goldAmount = parcel.readInt()
                val vitalityDayValue = parcel.readInt()
                val vitalityWeekValue = parcel.readInt()
                // For a size of 3 the loop calls VitalityItem.CREATOR three times; for 0 it never
                // runs and the list stays empty.
                val size = parcel.readInt()
                val prizeList = ArrayList<VitalityItem>(size)
                (0 until size).forEach {
                    prizeList.add(VitalityItem.CREATOR.createFromParcel(parcel))
                }
                return NewTaskMissionItem(missionId, missionInfo, goldAmount, vitalityDayValue, vitalityWeekValue, prizeList)
            }

            override fun newArray(size: Int): Array<NewTaskMissionItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
