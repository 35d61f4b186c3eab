/*
 * Describes one skin asset, stored as a row of the skin-resource table keyed by resId and passed
 * between components as a Parcelable. The parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.hyphenate.easeui.skin

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
@Entity(tableName = "skin-resource")
data class SkinResource(
    @PrimaryKey
    var resId: Int = 0,
    var resUrl: String? = null,
    var resUrlV2: String? = null,
    var txtColor: String? = null,
    var operate: Int = 0
) : Parcelable {
    /**
     * Must read an int, three strings and an int, in the order writeToParcel writes them;
     * reordering either side scrambles the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resId)
        parcel.writeString(resUrl)
        parcel.writeString(resUrlV2)
        parcel.writeString(txtColor)
        parcel.writeInt(operate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's parcel framework finds this creator through the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<SkinResource> {
        override fun createFromParcel(parcel: Parcel): SkinResource {
            return SkinResource(parcel)
        }

        override fun newArray(size: Int): Array<SkinResource?> {
            return arrayOfNulls(size)
        }
    }

}
