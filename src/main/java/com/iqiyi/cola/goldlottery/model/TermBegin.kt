/*
 * Wraps a prize list from JSON and parcels it as an item count followed by each TermBeginItem's
 * own encoding.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TermBegin(
        @SerializedName("prizeList")
        val prizeList: ArrayList<TermBeginItem>) : Parcelable {
    // the list is stored as its size followed by the bare items
    constructor(parcel: Parcel) : this(parcel.readInt().let { size ->
        val list = ArrayList<TermBeginItem>(size)
        // Each item reads exactly what its writeToParcel wrote, leaving the parcel positioned at
        // the next item; a size of 0 yields an empty list.
        repeat(size) {
            list.add(TermBeginItem.CREATOR.createFromParcel(parcel))
        }
        list
    })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(prizeList.size)
        for (item in prizeList) {
            // Each item is written with flags fixed at 0 instead of the caller's flags.
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TermBegin> {
        override fun createFromParcel(parcel: Parcel): TermBegin {
            return TermBegin(parcel)
        }

        override fun newArray(size: Int): Array<TermBegin?> {
            return arrayOfNulls(size)
        }
    }

}
