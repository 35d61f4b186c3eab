/*
 * Holds one team room id, which Gson maps from the JSON key teamRoomId and which travels between
 * Android components as a Parcelable.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PlayAgainInfo(
        @SerializedName("teamRoomId")
        val teamRoomId: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, parcelableFlags: Int) {
        parcel.writeLong(teamRoomId)
    }

    companion object {
        @JvmField
        val CREATOR: (Parcelable.Creator<PlayAgainInfo>) = PlayAgainInfoCreator()
    }

    class PlayAgainInfoCreator : Parcelable.Creator<PlayAgainInfo> {
        override fun createFromParcel(input: Parcel): PlayAgainInfo {
            // Reads back the single long that writeToParcel wrote, so any field added later must
            // be written and read in the same order.
            return PlayAgainInfo(input.readLong())
        }

        override fun newArray(input: Int): Array<PlayAgainInfo?> {
            return arrayOfNulls(input)
        }
    }
}
