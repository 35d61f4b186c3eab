/*
 * Carries one role's id, name, description and three image references as a Parcelable, written and
 * read back field by field in the same order.
 */
package com.iqiyi.cola.game.asset

import android.os.Parcel
import android.os.Parcelable

data class RoleInfo(
    val roleId: Int,
    val roleName: String,
    val roleDescription: String,
    val roleSelectImage: String,
    val roleUnSelectImage: String,
    val roleStageImage: String
) : Parcelable {

    /**
     * Writes the id, then the five strings; createFromParcel must read them in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(roleId)
        dest.writeString(roleName)
        dest.writeString(roleDescription)
        dest.writeString(roleSelectImage)
        dest.writeString(roleUnSelectImage)
        dest.writeString(roleStageImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoleInfo> {
        override fun createFromParcel(parcel: Parcel): RoleInfo {
            // Every string is read with !!, so a null string in the parcel throws
            // NullPointerException; writeToParcel never writes null here because every field is
            // non-null.
            return RoleInfo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RoleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
