/*
 * Gson-mapped box record that can also travel through a Parcel. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them. The prize list is stored as a count
 * followed by each VitalityItem.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BoxItem(
    @field:SerializedName("id") val boxId: Int,
    @field:SerializedName("name") val boxName: String,
    @field:SerializedName("vitality") val vitality: Int,
    @field:SerializedName("state") var state: Int,
    @field:SerializedName("tip") val tip: String,
    @field:SerializedName("prizeList") val prizeList: ArrayList<VitalityItem>

) : Parcelable {
    /**
     * Any change to field order or types here must be mirrored in writeToParcel, or every later
     * read is misaligned.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        ArrayList<VitalityItem>().apply {
            // The count written by writeToParcel tells how many VitalityItems follow; a count of
            // zero yields an empty list.
            val len = parcel.readInt()
            repeat(len) {
                add(VitalityItem.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun toString(): String {
        // boxName is left out of this text.
        return "BoxItem(id=$boxId, vitality=$vitality, state=$state, tip='$tip', prizeList=$prizeList)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(boxId)
        parcel.writeString(boxName)
        parcel.writeInt(vitality)
        parcel.writeInt(state)
        parcel.writeString(tip)
        parcel.writeInt(prizeList.size)
        prizeList.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoxItem> {
        override fun createFromParcel(parcel: Parcel): BoxItem {
            return BoxItem(parcel)
        }

        override fun newArray(size: Int): Array<BoxItem?> {
            return arrayOfNulls(size)
        }
    }
}
