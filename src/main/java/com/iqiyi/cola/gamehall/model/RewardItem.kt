/*
 * Pairs an icon index with a text value filled by Gson, and carries both through an Android Parcel
 * as an int followed by a string. Because this is a data class, its equals, hashCode and toString
 * are built from both constructor properties.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RewardItem(@SerializedName("iconIndex") val iconIndex: Int,

                      @SerializedName("value") var value: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(iconIndex)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardItem> = object : Parcelable.Creator<RewardItem> {
            override fun createFromParcel(parcel: Parcel): RewardItem {
                // Reads in the same order as the write. readString()!! throws if a null string
                // sits at that position.
                return RewardItem(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<RewardItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
