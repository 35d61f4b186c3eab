/*
 * Gson-mapped ready message with a hand-written Parcelable that stores the room id and then the
 * game ids.
 */
package com.iqiyi.cola.competitionroom.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CptReadyAction(
    @SerializedName("cptRoomId")
    val cptRoomId: Int,
    @SerializedName("gameIds")
    val gameIds: MutableList<Int>
) : Parcelable {
    /**
     * Reads in the order writeToParcel wrote: the int first, then the int array.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.createIntArray().toMutableList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cptRoomId)
        // The list goes out as an IntArray, so an empty list comes back as an empty list.
        parcel.writeIntArray(gameIds.toIntArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CptReadyAction> {
        override fun createFromParcel(parcel: Parcel): CptReadyAction {
            return CptReadyAction(parcel)
        }

        override fun newArray(size: Int): Array<CptReadyAction?> {
            return arrayOfNulls(size)
        }
    }
}
