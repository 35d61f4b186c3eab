/*
 * Wraps a single string de as a Parcelable. writeToParcel stores it, and PingbackInfoCreator reads
 * it back.
 */
package com.iqiyi.cola.models

import android.os.Parcel
import android.os.Parcelable

data class PingbackInfo(val de: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(de)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = PingbackInfoCreator()
    }

    class PingbackInfoCreator : Parcelable.Creator<PingbackInfo> {
        override fun createFromParcel(parcel: Parcel): PingbackInfo {
            // The !! throws a NullPointerException if the parcel held a null string.
            return PingbackInfo(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PingbackInfo?> {
            return arrayOfNulls(size)
        }
    }
}
