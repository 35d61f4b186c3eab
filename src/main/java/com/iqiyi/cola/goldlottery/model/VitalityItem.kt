/*
 * Holds one vitality entry from JSON and parcels it as two ints followed by two strings; id is
 * private but is still written and read.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VitalityItem(
        @SerializedName("id")
        private val id: Int,
        @SerializedName("num")
        val num: Int,
        @SerializedName("icon")
        val icon: String,
        @SerializedName("name")
        val name: String) : Parcelable {
    /**
     * Order must mirror writeToParcel: id, num, icon, name. readString()!! throws if a null string
     * was written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    /**
     * Shows all four fields, including the private id.
     */
    override fun toString(): String {
        return "VitalityItem(id=$id, num=$num, icon='$icon', name='$name')"
    }

    /**
     * Every field is an int or a string, so flags is ignored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(num)
        parcel.writeString(icon)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VitalityItem> {
        override fun createFromParcel(parcel: Parcel): VitalityItem {
            return VitalityItem(parcel)
        }

        override fun newArray(size: Int): Array<VitalityItem?> {
            return arrayOfNulls(size)
        }
    }
}
