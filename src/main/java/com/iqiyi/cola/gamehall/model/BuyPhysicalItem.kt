/*
 * Stamina bundle offer, a point count and a gold price, read from JSON through the Gson field
 * names and passed between Android components as a Parcel.
 */
package com.iqiyi.cola.gamehall.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BuyPhysicalItem(
        /**
         * 体力数量
         */
        @SerializedName("staminaPoints")
        val staminaPoints: Int,


        /**
         * 售价,金币
         */
        @SerializedName("gold")
        val gold: Long
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Write order must match the reads in createFromParcel: the int first, then the long.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(staminaPoints)
        writeLong(gold)
    }

    companion object {
        /**
         * Exposed as a static field so the Parcelable machinery can find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BuyPhysicalItem> = object : Parcelable.Creator<BuyPhysicalItem> {
            override fun createFromParcel(source: Parcel): BuyPhysicalItem = BuyPhysicalItem(source.readInt(), source.readLong())
            override fun newArray(size: Int): Array<BuyPhysicalItem?> = arrayOfNulls(size)
        }
    }
}
