/*
 * Badge is a parcelable medal record, filled from JSON by Gson through the SerializedName keys.
 * writeToParcel and BadgeCreator must keep the same field order: id, name, a flag and grade, a
 * flag and status, icon, description. Any field added on one side needs the matching read or write
 * on the other.
 */
package com.iqiyi.cola.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Badge(@SerializedName("medalId") val medalId: Long = 0,
                 @SerializedName("medalName") val medalName: String? = null,
                 @SerializedName("medalGrade") val medalGrade: Int? = 0,
                 @SerializedName("status") var status: Int? = 0,
                 @SerializedName("medalIcon") val medalIcon: String? = null,
                 @SerializedName("medalDescription") val medalDescription: String? = null
                 ) : Parcelable {

    override fun toString(): String {
        return "Badge(id=$medalId, name='$medalName', medalGrade=$medalGrade, status=$status, smallImage='$medalIcon', description='$medalDescription')"
    }

    /**
     * Kotlin evaluates the constructor arguments left to right, so each flag readInt comes before
     * its value. For example, grade 3 is written as 1 then 3 and read back as 3. A null grade is
     * written as 0 alone, so the reader consumes only the flag and gives null.
     */
    class BadgeCreator : Parcelable.Creator<Badge?> {
        override fun createFromParcel(parcel: Parcel): Badge {
            return Badge(parcel.readLong(), parcel.readString(), if (parcel.readInt() != 0) parcel.readInt() else null, if (parcel.readInt() != 0) parcel.readInt() else null, parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Badge?> {
            return arrayOfNulls(size)
        }

    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(medalId);
        parcel.writeString(medalName);
        // A leading 1/0 flag marks whether the nullable value follows
        medalGrade?.let {
            parcel.writeInt(1)
            parcel.writeInt(medalGrade)
        }?: parcel.writeInt(0)
        status?.let {
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        } ?: parcel.writeInt(0)
        parcel.writeString(medalIcon)
        parcel.writeString(medalDescription)
    }

    /**
     * Android finds the creator through a static CREATOR field, so JvmField exposes it as a plain
     * field rather than a getter.
     */
    companion object {
        @JvmField
        val CREATOR = BadgeCreator()
    }
}
