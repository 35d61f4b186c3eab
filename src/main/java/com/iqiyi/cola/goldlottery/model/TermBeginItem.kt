/*
 * Parcels one prize entry as three strings and an int, then a nullable gold amount encoded as a
 * presence flag followed by the value only when it is present.
 */
package com.iqiyi.cola.goldlottery.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TermBeginItem(
    @SerializedName("topDescription")
    val topDescription: String,
    @SerializedName("middleDescription")
    val middleDescription: String,
    @SerializedName("prizeIcon")
    val prizeIcon: String,
    @SerializedName("prizeType")
    val prizeType: Int,
    @SerializedName("goldAmount")
    val goldAmount: Int?
) :
    Parcelable {

    /**
     * readString()!! throws on a null string. The last argument reads the flag first: 0 gives
     * null, and any other value reads the following int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(topDescription)
        parcel.writeString(middleDescription)
        parcel.writeString(prizeIcon)
        parcel.writeInt(prizeType)
        // Example: a goldAmount of 50 writes 1 then 50, while null writes just 0, so the reader
        // must not consume a value after a 0.
        if (goldAmount != null) {
            parcel.writeInt(1)
            parcel.writeInt(goldAmount)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<TermBeginItem> {
        override fun createFromParcel(parcel: Parcel): TermBeginItem {
            return TermBeginItem(parcel)
        }

        override fun newArray(size: Int): Array<TermBeginItem?> {
            return arrayOfNulls(size)
        }
    }
}
