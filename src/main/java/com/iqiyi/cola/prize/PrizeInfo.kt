/*
 * Holds one prize parsed by Gson and lets it travel inside a Parcel. writeToParcel writes the
 * eight fields in declaration order, with prizeNum as an int, and PrizeInfoCreator reads them back
 * in that same order, so the two lists must change together.
 */
package com.iqiyi.cola.prize

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PrizeInfo(
    @SerializedName("actionName")
    val actionName: String,
    // 领取活动的类型
    @SerializedName("actionType")
    val actionType: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("memo")
    val memo: String,
    // 奖品icon的URL
    @SerializedName("prizeIcon")
    val prizeIcon: String,
    // 奖品的名称
    @SerializedName("prizeName")
    val prizeName: String,
    @SerializedName("prizeNum")
    val prizeNum: Int,
    @SerializedName("rankTitle")
    val rankTitle: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(actionName)
            writeString(actionType)
            writeString(description)
            writeString(memo)
            writeString(prizeIcon)
            writeString(prizeName)
            writeInt(prizeNum)
            writeString(rankTitle)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrizeInfo> = PrizeInfoCreator()
    }

    /**
     * Each readString() result is asserted non-null to fit the non-null constructor, so a null
     * string in the parcel throws here.
     */
    class PrizeInfoCreator : Parcelable.Creator<PrizeInfo> {
        override fun createFromParcel(source: Parcel): PrizeInfo {
            return with(source) {
                PrizeInfo(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readInt(),
                    readString()!!
                )
            }
        }

        override fun newArray(size: Int): Array<PrizeInfo?> = arrayOfNulls(size)

    }

}
