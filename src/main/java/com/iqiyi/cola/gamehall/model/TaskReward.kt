/*
 * Describes one mission's reward state, filled by Gson from the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel share one
 * fixed field order, with the reward list written as a count followed by each RewardItem. Any
 * field added, removed or reordered must therefore change both sides together. equals and hashCode
 * cover every constructor field, while toString prints all fields except missionDescription and
 * rewardList.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TaskReward(@SerializedName("missionId") private val missionId: Int,
                 @SerializedName("maxCount") val maxCount: Int,
                 @SerializedName("completeCount") val completeCount: Int,
                 @SerializedName("missionDescription") var missionDescription: String,
                 @SerializedName("rewardList") val rewardList: ArrayList<RewardItem>,
                 @SerializedName("rewardGetCount") val rewardGetCount: Int,
                 @SerializedName("nextEnabledTime") val nextEnabledTime: Long,
                 @SerializedName("goldAmount") private val goldAmount: Long,
                 @SerializedName("spGet") private val spGet: Int,
                 @SerializedName("enabled") private val enabled: Int,
                 @SerializedName("maxSp") private val maxSp: Int,
                 @SerializedName("gameId") val gameId: Int,
                 @SerializedName("actionType") val actionType: Int,
                 @SerializedName("allComplete") private val allComplete: Boolean,
                 @SerializedName("achieveText") val achieveText: String,
                 @SerializedName("missionName") val missionName: String,
                 @SerializedName("staminaPoints") private val staminaPoints: Int) : Parcelable {

    /** Stamina points this reward gave (spGet); read by the video-ad reward screen. */
    val earnedStrength: Int get() = spGet

    /** The user's stamina points once this reward is added. */
    val currentStrength: Int get() = staminaPoints

    override fun toString(): String {
        return "TaskReward(missionId=$missionId, maxCount=$maxCount, completeCount=$completeCount, rewardGetCount=$rewardGetCount, nextEnabledTime=$nextEnabledTime, goldAmount=$goldAmount, spGet=$spGet, enabled=$enabled, maxSp=$maxSp, gameId=$gameId, actionType=$actionType, allComplete=$allComplete, achieveText='$achieveText', missionName='$missionName', staminaPoints=$staminaPoints)"
    }


    /**
     * Compares all seventeen constructor fields. rewardList matches only when RewardItem.equals
     * holds for each pair of elements, in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other is TaskReward) {
            other.apply {
                return this@TaskReward.missionId == missionId &&
                        this@TaskReward.maxCount == maxCount &&
                        this@TaskReward.completeCount == completeCount &&
                        this@TaskReward.missionDescription == missionDescription &&
                        this@TaskReward.rewardList == rewardList &&
                        this@TaskReward.rewardGetCount == rewardGetCount &&
                        this@TaskReward.nextEnabledTime == nextEnabledTime &&
                        this@TaskReward.goldAmount == goldAmount &&
                        this@TaskReward.spGet == spGet &&
                        this@TaskReward.enabled == enabled &&
                        this@TaskReward.maxSp == maxSp &&
                        this@TaskReward.gameId == gameId &&
                        this@TaskReward.actionType == actionType &&
                        this@TaskReward.allComplete == allComplete &&
                        this@TaskReward.achieveText == achieveText &&
                        this@TaskReward.missionName == missionName &&
                        this@TaskReward.staminaPoints == staminaPoints
            }
        }
        return false
    }

    /**
     * Folds the fields in constructor order with a 31 multiplier, letting Int overflow wrap. Long
     * fields use Long.hashCode, which xors the high and low 32 bits, so a nextEnabledTime of 5
     * contributes 5.
     */
    override fun hashCode(): Int {
        var result = missionId
        result = result * 31 + maxCount
        result = result * 31 + completeCount
        result = result * 31 + missionDescription.hashCode()
        result = result * 31 + rewardList.hashCode()
        result = result * 31 + rewardGetCount
        result = result * 31 + nextEnabledTime.hashCode()
        result = result * 31 + goldAmount.hashCode()
        result = result * 31 + spGet
        result = result * 31 + enabled
        result = result * 31 + maxSp
        result = result * 31 + gameId
        result = result * 31 + actionType
        // The boolean contributes 1 or 0, the same encoding writeToParcel uses.
        result = result * 31 + (if (allComplete) 1 else 0)
        result = result * 31 + achieveText.hashCode()
        result = result * 31 + missionName.hashCode()
        result = result * 31 + staminaPoints
        return result
    }

    /**
     * Naming the companion object CREATOR makes Kotlin emit a static CREATOR field, which Parcel
     * needs in order to rebuild a TaskReward.
     */
    companion object CREATOR : Parcelable.Creator<TaskReward> {
        override fun createFromParcel(source: Parcel): TaskReward {
            // Kotlin evaluates arguments left to right, so each read takes the next value in
            // exactly the order writeToParcel wrote it. The !! after readString throws if a null
            // string was stored.
            return TaskReward(source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readString()!!,
                    ArrayList<RewardItem>().apply {
                        // Reads the count written before the items. With a count of 2, the loop
                        // tests 2 and then 1 as nonzero and stops at 0, adding two RewardItems
                        // before rewardGetCount is read.
                        var size = source.readInt()
                        while (size-- != 0) {
                            add(RewardItem.CREATOR.createFromParcel(source))
                        }
                    },
                    source.readInt(),
                    source.readLong(),
                    source.readLong(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt())

        }

        /**
         * Returns an array of the requested size, filled with nulls, for Parcel to populate.
         */
        override fun newArray(size: Int): Array<TaskReward?> = arrayOfNulls(size)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the fields in the same order createFromParcel reads them. Each RewardItem writes
     * itself with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(missionId)
            writeInt(maxCount)
            writeInt(completeCount)
            writeString(missionDescription)
            // The size must come first, because the reader uses it to know how many RewardItems to
            // rebuild before moving on.
            writeInt(rewardList.size)
            rewardList.forEach {
                it.writeToParcel(this, 0)
            }
            writeInt(rewardGetCount)
            writeLong(nextEnabledTime)
            writeLong(goldAmount)
            writeInt(spGet)
            writeInt(enabled)
            writeInt(maxSp)
            writeInt(gameId)
            writeInt(actionType)
            // Encodes allComplete as 1 or 0. The reader turns any nonzero int back into true.
            writeInt(if (allComplete) 1 else 0)
            writeString(achieveText)
            writeString(missionName)
            writeInt(staminaPoints)
        }
    }

}
