/*
 * Holds the nickname and user icon audit fields, read from JSON through Gson by their
 * SerializedName keys, and passed between Android components as a Parcelable. writeToParcel and
 * AuditStatusCreator.createFromParcel must handle the fields in the same order, so a change to one
 * needs the same change to the other. Each nullable status Int is stored as a presence flag,
 * followed by its value only when there is one.
 */
package com.iqiyi.cola.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AuditStatus(
        @SerializedName(value = "nickNameAudit")
        val nickNameAudit: String? = null,
        @SerializedName(value = "nickNameAuditStatus")
        val nickNameAuditStatus: Int? = null, //昵称审核状态
        @SerializedName(value = "userIconAudit")
        val userIconAudit: String? = null,
        @SerializedName(value = "userIconAuditStatus")
        val userIconAuditStatus: Int? = null, //用户头像审核状态
        @SerializedName(value = "auditText")
        val auditText: String? = null, //文字审核提示

        @SerializedName(value = "auditNew")
        val auditNew: Int = 0
): Parcelable {

        /**
         * Each nullable status is written as a flag Int and then, only if present, the value. For
         * example, nickNameAuditStatus = 2 writes 1 then 2, while null writes only 0. The nullable
         * strings go through writeString, which accepts null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(nickNameAudit)
                if (nickNameAuditStatus != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(nickNameAuditStatus)
                }else{
                        parcel.writeInt(0)
                }
                parcel.writeString(userIconAudit)
                if (userIconAuditStatus != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(userIconAuditStatus)
                }else {
                        parcel.writeInt(0)
                }

                parcel.writeString(auditText)
                parcel.writeInt(auditNew)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR = AuditStatusCreator()
        }

        class AuditStatusCreator: Parcelable.Creator<AuditStatus> {

                override fun createFromParcel(parcel: Parcel): AuditStatus {
                        // Arguments are evaluated left to right, so each readInt flag is read just
                        // before its optional value. A nonzero flag means the next Int is the
                        // status.
                        return AuditStatus(
                                parcel.readString(),
                                if (parcel.readInt() != 0) parcel.readInt() else null,
                                parcel.readString(),
                                if (parcel.readInt() != 0) parcel.readInt() else null,
                                parcel.readString(),
                                parcel.readInt()
                        )
                }

                override fun newArray(size: Int): Array<AuditStatus?> {
                        return arrayOfNulls(size)
                }
        }
}
