/*
 * Carries a role's id, name, description and three image URLs. Gson reads it from JSON, and it
 * passes between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order, the int first and then the five strings, because a
 * Parcel is read back in sequence without field names.
 */
package com.iqiyi.cola.game.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RoleInfo(
        @SerializedName("roleId") val roleId : Int,
        @SerializedName("roleName") val roleName : String,
        @SerializedName("roleDescription") val roleDescription : String,
        @SerializedName("roleSelectImage") val roleSelectImage : String,
        @SerializedName("roleUnSelectImage") val roleUnSelectImage : String,
        @SerializedName("roleStageImage") val roleStageImage : String,
) : Parcelable {

    /**
     * createFromParcel depends on this write order. Adding or reordering a field means changing
     * both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(roleId)
        parcel.writeString(roleName)
        parcel.writeString(roleDescription)
        parcel.writeString(roleSelectImage)
        parcel.writeString(roleUnSelectImage)
        parcel.writeString(roleStageImage)
    }

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is RoleInfo &&
                roleId == other.roleId &&
                roleName == other.roleName &&
                roleDescription == other.roleDescription &&
                roleSelectImage == other.roleSelectImage &&
                roleUnSelectImage == other.roleUnSelectImage &&
                roleStageImage == other.roleStageImage
    }

    override fun hashCode(): Int {
        // Starts from roleId and mixes in each string with the factor 31, in the same field order
        // that equals checks.
        var result = roleId
        result = 31 * result + roleName.hashCode()
        result = 31 * result + roleDescription.hashCode()
        result = 31 * result + roleSelectImage.hashCode()
        result = 31 * result + roleUnSelectImage.hashCode()
        result = 31 * result + roleStageImage.hashCode()
        return result
    }

    override fun toString(): String {
        return "RoleInfo(roleId=$roleId, roleName=$roleName, roleDescription=$roleDescription, roleSelectImage=$roleSelectImage, roleUnSelectImage=$roleUnSelectImage, roleStageImage=$roleStageImage)"
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds a RoleInfo from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RoleInfo> {
        override fun createFromParcel(parcel: Parcel): RoleInfo {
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
            // arrayOfNulls returns an array of the requested size with every slot null, for the
            // framework to fill.
            return arrayOfNulls(size)
        }
    }
}
