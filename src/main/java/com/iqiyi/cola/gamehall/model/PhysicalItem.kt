/*
 * Holds stamina-related values filled by Gson and moves them through an Android Parcel. Every
 * constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * writeToParcel writes the nine fields in declaration order, with the booleans as 1 or 0. CREATOR
 * passes its reads to the constructor by position in that same order. equals and hashCode both
 * cover all nine fields.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PhysicalItem(
        @SerializedName("staminaPoints") var staminaPoints: Int = 0,
        @SerializedName("maxSp") val maxSp: Int = 0,
        @SerializedName("goldAmount") val goldAmount: String = "",
        @SerializedName("coolTime") var coolTime: Int = 0,
        @SerializedName("vipPieceAmount") var vipPieceAmount: Int = 0,
        @SerializedName("spRecoverNumber") var spRecoverNumber: Int = 0,
        @SerializedName("nextRecoverTime") var nextRecoverTime: Long = 0,
        @SerializedName("allComplete") val allComplete: Boolean = false,
        @SerializedName("hasReward") val hasReward: Boolean = false
) : Parcelable {
    /**
     * Only seven fields appear here. vipPieceAmount and spRecoverNumber are left out, so two items
     * may print alike yet differ under equals.
     */
    override fun toString(): String {
        return "PhysicalItem(staminaPoints=$staminaPoints, maxSp=$maxSp, goldAmount='$goldAmount', coolTime=$coolTime, nextRecoverTime=$nextRecoverTime, allComplete=$allComplete, hasReward=$hasReward)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PhysicalItem

        if (staminaPoints != other.staminaPoints) return false
        if (maxSp != other.maxSp) return false
        if (goldAmount != other.goldAmount) return false
        if (coolTime != other.coolTime) return false
        if (vipPieceAmount != other.vipPieceAmount) return false
        if (spRecoverNumber != other.spRecoverNumber) return false
        if (nextRecoverTime != other.nextRecoverTime) return false
        if (allComplete != other.allComplete) return false
        if (hasReward != other.hasReward) return false

        return true
    }

    /**
     * Worked start: staminaPoints 2 and maxSp 5 give 31*2+5 = 67 before goldAmount's hash is
     * folded in. nextRecoverTime adds its Long.hashCode, which mixes the high and low 32 bits, and
     * each boolean adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = staminaPoints
        result = 31 * result + maxSp
        result = 31 * result + goldAmount.hashCode()
        result = 31 * result + coolTime
        result = 31 * result + vipPieceAmount
        result = 31 * result + spRecoverNumber
        result = 31 * result + nextRecoverTime.hashCode()
        result = 31 * result + (if (allComplete) 1 else 0)
        result = 31 * result + (if (hasReward) 1 else 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(staminaPoints)
        parcel.writeInt(maxSp)
        parcel.writeString(goldAmount)
        parcel.writeInt(coolTime)
        parcel.writeInt(vipPieceAmount)
        parcel.writeInt(spRecoverNumber)
        parcel.writeLong(nextRecoverTime)
        // Booleans go out as ints because the reader turns them back with readInt() != 0, where
        // any nonzero value reads as true.
        parcel.writeInt(if (allComplete) 1 else 0)
        parcel.writeInt(if (hasReward) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PhysicalItem> = object : Parcelable.Creator<PhysicalItem> {
            override fun createFromParcel(parcel: Parcel): PhysicalItem {
                // The arguments are positional and must match the write order exactly; a read out
                // of place would shift every later field. readString()!! throws if the parcel
                // holds a null string at that position.
                return PhysicalItem(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readLong(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<PhysicalItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
