/*
 * Describes one reward item from JSON and parcels its six fields in declaration order. Since every
 * parameter has a default, Kotlin also emits a no-argument constructor, which Gson can use so that
 * fields absent from the JSON keep these defaults.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RewardItem(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("num")
        val num: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("realName")
        val realName: String = "",
        @SerializedName("desc")
        private val desc: String = "",
        @SerializedName("picUrl")
        val picUrl: String = "") : Parcelable {
    /**
     * Reads two ints and then four strings, mirroring writeToParcel; any null string makes
     * readString()!! throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    /**
     * Leaves out realName, although realName is parceled.
     */
    override fun toString(): String {
        return "RewardItem(id=$id, num=$num, name='$name', desc='$desc', picUrl='$picUrl')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(num)
        parcel.writeString(name)
        parcel.writeString(realName)
        parcel.writeString(desc)
        parcel.writeString(picUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's unparceling looks this up by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<RewardItem> {
        override fun createFromParcel(parcel: Parcel): RewardItem {
            return RewardItem(parcel)
        }

        override fun newArray(size: Int): Array<RewardItem?> {
            return arrayOfNulls(size)
        }
    }
}
