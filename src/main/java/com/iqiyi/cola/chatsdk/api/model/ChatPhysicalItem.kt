/*
 * Carries stamina points, their maximum and a completion flag, read from JSON through Gson names
 * and passed between Android components as a Parcelable. writeToParcel writes three ints in a
 * fixed order, and Creator reads them back in that same order, storing the flag as 1 or 0. equals
 * and hashCode both use all three fields, so two items are interchangeable exactly when every
 * field matches.
 */
package com.iqiyi.cola.chatsdk.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ChatPhysicalItem(@SerializedName("staminaPoints") val staminaPoints: Int = 0,
                       @SerializedName("maxSp") private val maxSp: Int = 0,
                       @SerializedName("allComplete") private val allComplete: Boolean = false) : Parcelable {
    override fun toString(): String {
        return "PhysicalItem(staminaPoints=$staminaPoints, maxSp=$maxSp, allComplete=$allComplete)"
    }

    override fun describeContents() = 0;

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatPhysicalItem> = Creator()
    }

    class Creator : Parcelable.Creator<ChatPhysicalItem> {
        override fun createFromParcel(`in`: Parcel): ChatPhysicalItem {
            // Reads the ints in the order writeToParcel wrote them; any nonzero third int becomes
            // true.
            return ChatPhysicalItem(`in`.readInt(), `in`.readInt(), `in`.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ChatPhysicalItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatPhysicalItem) return false

        if (staminaPoints != other.staminaPoints) return false
        if (maxSp != other.maxSp) return false
        if (allComplete != other.allComplete) return false

        return true
    }

    override fun hashCode(): Int {
        var result = staminaPoints
        result = 31 * result + maxSp
        // Example: staminaPoints 2, maxSp 5 and allComplete true give (2*31+5)*31+1 = 2078.
        result = 31 * result + (if (allComplete) 1 else 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(staminaPoints);
        parcel.writeInt(maxSp)
        parcel.writeInt(if (allComplete) 1 else 0)
    }
}
