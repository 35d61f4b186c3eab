/*
 * Maps a server danmu record with Gson and makes it Parcelable by hand. writeToParcel and the
 * creator must keep the same field order, and the creator is exposed as a static CREATOR field.
 */
package com.iqiyi.cola.danmu

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DanmuApiModel(
        @SerializedName("senderId")
        var senderId: Long,
        @SerializedName("nickName")
        var nickName: String,
        @SerializedName("sex")
        var sex: Int,
        @SerializedName("icon")
        var icon: String,
        //弹幕类型
        @SerializedName("contentType")
        var contentType: Int,
        @SerializedName("content")
        var content: String,
        //语音时长
        @SerializedName("audioDuration")
        var audioDuration: Int
) : Parcelable {
    /**
     * Returns 0 because no fields hold file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is long, string, int, string, int, string, int; createFromParcel reads in exactly this
     * order, so reordering either side shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(senderId)
        dest.writeString(nickName)
        dest.writeInt(sex)
        dest.writeString(icon)
        dest.writeInt(contentType)
        dest.writeString(content)
        dest.writeInt(audioDuration)
    }

    companion object {
        /**
         * Makes CREATOR a real static field, which Android's parcel reading looks up by name.
         */
        @JvmField
        val CREATOR = DanmuApiModelCreator()
    }

    class DanmuApiModelCreator : Parcelable.Creator<DanmuApiModel> {
        override fun newArray(size: Int): Array<DanmuApiModel?> {
            return arrayOfNulls(size)
        }

        /**
         * The !! calls throw if a string slot read back as null.
         */
        override fun createFromParcel(source: Parcel): DanmuApiModel {
            return DanmuApiModel(
                    source.readLong(),
                    source.readString()!!,
                    source.readInt(),
                    source.readString()!!,
                    source.readInt(),
                    source.readString()!!,
                    source.readInt()
            )
        }

    }
}
