/*
 * A name-and-number pair made Parcelable by hand. writeToParcel writes the name and then the
 * number, and the creator reads them back in that same order.
 */
package com.iqiyi.cola.friends.model

import android.os.Parcel
import android.os.Parcelable

data class MailListItem(val name: String, val number: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    class MailListItemCreator : Parcelable.Creator<MailListItem> {

        override fun createFromParcel(parcel: Parcel): MailListItem {
            // Reads the fields in write order. A null string from the parcel becomes an empty
            // string, so both fields stay non-null.
            return MailListItem(parcel.readString() ?: "", parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<MailListItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MailListItem> = MailListItemCreator()
    }
}
