/*
 * A rank prize ticket from the prize API, parcelable so a list of them can be handed to the
 * dialogs. Fields go into the Parcel in declaration order and VipTicketCreator reads them in that
 * same order, so both must change together.
 */
package com.iqiyi.cola.prize

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VipTicket(
    @SerializedName("prizeType")
    val prizeType: Int,
    @SerializedName("getState")
    val state: Int,
    @SerializedName("transCode")
    val transCode: String,
    @SerializedName("memo")
    val memo: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("actionName")
    val actionName: String,
    @SerializedName("actionType")
    val actionType: Int,
    @SerializedName("otherPrize")
    val prizeInfo: PrizeInfo?
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeInt(prizeType)
      writeInt(state)
      writeString(transCode)
      writeString(memo)
      writeString(description)
      writeString(actionName)
      writeInt(actionType)
      // The optional PrizeInfo is preceded by a marker int, 1 when present and 0 when absent,
      // which createFromParcel checks before reading any of its fields.
      prizeInfo?.let {
        writeInt(1)
        it.writeToParcel(parcel, 0)
      } ?: writeInt(0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VipTicket> = VipTicketCreator()
  }

  /**
   * The nested PrizeInfo is read straight from the same parcel, so its fields must sit right after
   * the marker int.
   */
  class VipTicketCreator : Parcelable.Creator<VipTicket> {
    override fun createFromParcel(source: Parcel): VipTicket {
      return with(source) {
        VipTicket(
          readInt(),
          readInt(),
          readString()!!,
          readString()!!,
          readString()!!,
          readString()!!,
          readInt(),
          if (readInt() != 0) PrizeInfo.CREATOR.createFromParcel(source) else null
        )
      }
    }

    override fun newArray(size: Int): Array<VipTicket?> {
      return arrayOfNulls(size)
    }
  }
}
