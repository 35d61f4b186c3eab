/*
 * Portrait model sent through Android Parcels. writeToParcel writes type, uri, index and a checked
 * flag in that order, and PortraitCreator reads them back in the same order to rebuild an equal
 * instance.
 */
package com.iqiyi.cola.login.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * 头像数据模型
 */
data class Portrait(val type: Int = 0, val uri: Uri, var index: Int = -1, var isChecked: Boolean = false) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeParcelable(uri, flags)
        parcel.writeInt(index)
        // A Boolean is stored as an Int: true writes 1, and reading treats any nonzero value as
        // true.
        parcel.writeInt(if(isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Portrait> = PortraitCreator()
    }

    class PortraitCreator : Parcelable.Creator<Portrait> {
        override fun createFromParcel(source: Parcel): Portrait {
            // The reads must match writeToParcel's order exactly, and the Uri is asserted
            // non-null.
            return Portrait(source.readInt(), source.readParcelable<Uri>(Uri::class.java.classLoader)!!,source.readInt(),source.readInt()!=0)
        }

        override fun newArray(size: Int): Array<Portrait?> {
            return arrayOfNulls(size)
        }
    }
}
