/*
 * Describes one task mission filled by Gson and moves it through an Android Parcel and back.
 * writeToParcel emits the fields in a fixed sequence, writing rewardList as a count followed by
 * each RewardItem, between missionIcon and nextRecoverTime. CREATOR reads them back one by one in
 * that same sequence and then calls the constructor. equals and hashCode both use all fourteen
 * fields. Because most fields are var, changing one changes the hash.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TaskMission(
        @SerializedName("missionId") val missionId: Int,
        @SerializedName("maxCount") var maxCount: Int,
        @SerializedName("enabled") var enabled: Int,
        @SerializedName("gameId") var gameId: Int,
        @SerializedName("actionType") var actionType: Int,
        @SerializedName("completeCount") var completeCount: Int,
        @SerializedName("rewardGetCount") var rewardGetCount: Int,
        @SerializedName("nextEnabledTime") var nextEnabledTime: Long,
        @SerializedName("missionName") var missionName: String,
        @SerializedName("missionDescription") var missionDescription: String,
        @SerializedName("missionIcon") val missionIcon: String,
        @SerializedName("rewardList") var rewardList: ArrayList<RewardItem>,
        @SerializedName("nextRecoverTime") var nextRecoverTime: Long,
        @SerializedName("achieveText") var achieveText: String) : Parcelable {
    /**
     * Every field is included, with the text fields wrapped in single quotes.
     */
    override fun toString(): String {
        return "TaskMission(missionId=$missionId, maxCount=$maxCount, enabled=$enabled, gameId=$gameId, actionType=$actionType, completeCount=$completeCount, rewardGetCount=$rewardGetCount, nextEnabledTime=$nextEnabledTime, missionName='$missionName', missionDescription='$missionDescription', missionIcon='$missionIcon', rewardList=$rewardList, nextRecoverTime=$nextRecoverTime, achieveText='$achieveText')"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each check returns false at the first field that differs. rewardList uses ArrayList.equals,
     * which matches elements in order through RewardItem's data-class equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as TaskMission

        if (missionId != other.missionId) return false
        if (maxCount != other.maxCount) return false
        if (enabled != other.enabled) return false
        if (gameId != other.gameId) return false
        if (actionType != other.actionType) return false
        if (completeCount != other.completeCount) return false
        if (rewardGetCount != other.rewardGetCount) return false
        if (nextEnabledTime != other.nextEnabledTime) return false
        if (missionName != other.missionName) return false
        if (missionDescription != other.missionDescription) return false
        if (missionIcon != other.missionIcon) return false
        if (rewardList != other.rewardList) return false
        if (nextRecoverTime != other.nextRecoverTime) return false
        if (achieveText != other.achieveText) return false

        return true
    }

    /**
     * Worked start: missionId 1 and maxCount 3 give 31*1+3 = 34, and then enabled 1 gives 31*34+1
     * = 1055. If any field changes while the object is a key in a HashMap or HashSet, its hash
     * changes too, so lookups for that key no longer find it.
     */
    override fun hashCode(): Int {
        var result = missionId
        result = 31 * result + maxCount
        result = 31 * result + enabled
        result = 31 * result + gameId
        result = 31 * result + actionType
        result = 31 * result + completeCount
        result = 31 * result + rewardGetCount
        result = 31 * result + nextEnabledTime.hashCode()
        result = 31 * result + missionName.hashCode()
        result = 31 * result + missionDescription.hashCode()
        result = 31 * result + missionIcon.hashCode()
        result = 31 * result + rewardList.hashCode()
        result = 31 * result + nextRecoverTime.hashCode()
        result = 31 * result + achieveText.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(missionId)
        parcel.writeInt(maxCount)
        parcel.writeInt(enabled)
        parcel.writeInt(gameId)
        parcel.writeInt(actionType)
        parcel.writeInt(completeCount)
        parcel.writeInt(rewardGetCount)
        parcel.writeLong(nextEnabledTime)
        parcel.writeString(missionName)
        parcel.writeString(missionDescription)
        parcel.writeString(missionIcon)
        // Worked case: two rewards write 2, then each RewardItem's int and string, then
        // nextRecoverTime. An empty list writes only 0.
        parcel.writeInt(rewardList.size)
        rewardList.forEach {
            it.writeToParcel(parcel, 0)
        }
        // These two fields come after the reward list, so the reader reaches them only after it
        // has consumed exactly as many items as the count says.
        parcel.writeLong(nextRecoverTime)
        parcel.writeString(achieveText)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TaskMission> = object : Parcelable.Creator<TaskMission> {
            override fun createFromParcel(parcel: Parcel): TaskMission {
                val missionId = parcel.readInt()
                val maxCount = parcel.readInt()
                val enabled = parcel.readInt()
                val gameId = parcel.readInt()
                val actionType = parcel.readInt()
                val completeCount = parcel.readInt()
                val rewardGetCount = parcel.readInt()
                val nextEnabledTime = parcel.readLong()
                val missionName = parcel.readString()!!
                val missionDescription = parcel.readString()!!
                val missionIcon = parcel.readString()!!
                // size is the count written before the rewards. The loop reads that many
                // RewardItems, and for 0 it leaves the list empty.
                val size = parcel.readInt()
                val rewardList = ArrayList<RewardItem>(size)
                (0 until size).forEach {
                    rewardList.add(RewardItem.CREATOR.createFromParcel(parcel))
                }
                val nextRecoverTime = parcel.readLong()
                // Here, as in the three reads above, readString()!! throws if the parcel holds a
                // null string at that position.
                val achieveText = parcel.readString()!!

                return TaskMission(missionId, maxCount, enabled, gameId, actionType, completeCount, rewardGetCount, nextEnabledTime, missionName, missionDescription, missionIcon, rewardList, nextRecoverTime, achieveText)
            }

            // Returns an array of the requested length with every slot null, as Parcelable.Creator
            // requires for typed arrays.
            override fun newArray(size: Int): Array<TaskMission?> {
                return arrayOfNulls(size)
            }
        }
    }
}
