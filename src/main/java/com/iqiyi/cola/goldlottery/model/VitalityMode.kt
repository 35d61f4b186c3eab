/*
 * Holds a value, a private description and a list of BoxItem entries from JSON, and parcels them
 * in that order. Each entry is read and written through BoxItem's own CREATOR and writeToParcel.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VitalityMode(
        @SerializedName("value")
        val value: Int,
        @SerializedName("desc")
        private val desc: String,
        @SerializedName("boxList")
        val boxList: ArrayList<BoxItem>
) : Parcelable {
    // the box list is stored as its size followed by the bare items
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt().let { size ->
                val list = ArrayList<BoxItem>(size)
                // Relies on each BoxItem reading back exactly what it wrote, so the parcel stays
                // aligned for the next item; a size of 0 gives an empty list.
                repeat(size) {
                    list.add(BoxItem.CREATOR.createFromParcel(parcel))
                }
                list
            }) {
    }

    /**
     * boxList is printed through each element's own toString.
     */
    override fun toString(): String {
        return "VitalityMode(value=$value, desc='$desc', boxList=$boxList)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(value)
        parcel.writeString(desc)
        parcel.writeInt(boxList.size)
        for (item in boxList) {
            // Items are written with flags 0, not the caller's flags.
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VitalityMode> {
        override fun createFromParcel(parcel: Parcel): VitalityMode {
            return VitalityMode(parcel)
        }

        override fun newArray(size: Int): Array<VitalityMode?> {
            return arrayOfNulls(size)
        }
    }
}
