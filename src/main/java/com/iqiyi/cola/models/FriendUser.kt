/*
 * Pairs a User with a game name, read from JSON and sent as a Parcelable. The User is written by
 * its own writeToParcel and then gameName is appended, so the creator must read the User through
 * User.CREATOR before it reads the string.
 */
package com.iqiyi.cola.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FriendUser(@SerializedName("user") val user: User,
                      @SerializedName("gameName") val gameName: String = ""): Parcelable {

    override fun toString(): String {
        return "FriendUser(user=$user, gameName='$gameName')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        user.writeToParcel(parcel, 0)
        parcel.writeString(gameName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = FriendUserCreator()
    }

    class FriendUserCreator: Parcelable.Creator<FriendUser> {
        override fun createFromParcel(parcel: Parcel): FriendUser {
            // gameName is read with !!, so a null string in the parcel throws a
            // NullPointerException.
            return FriendUser(User.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FriendUser?> {
            return arrayOfNulls(size)
        }
    }
}
