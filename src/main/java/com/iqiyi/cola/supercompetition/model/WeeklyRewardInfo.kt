/*
 * Weekly reward record that Gson reads and Android components pass to each other as a Parcelable.
 * writeToParcel and createFromParcel must handle the seven fields in the same order, because a
 * Parcel is read back by position; adding or reordering a field means changing both.
 */
package com.iqiyi.cola.supercompetition.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WeeklyRewardInfo(
  @field:SerializedName(value = "leftRewardNum") val leftRewardNum: Int = 0,
  @field:SerializedName(value = "gameId") val gameId: Int = 0,
  @field:SerializedName(value = "gameName") val gameName: String = "",
  @field:SerializedName(value = "rank") val rank: Int = 0,
  @field:SerializedName(value = "prizeIcon") val prizeIcon: String = "",
  @field:SerializedName(value = "prizeName") val prizeName: String = "",
  @field:SerializedName(value = "prizeNum") val prizeNum: Int = 0
) : Parcelable {

  /**
   * 0 means the parcel carries no file descriptors.
   */
  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(leftRewardNum)
    parcel.writeInt(gameId)
    parcel.writeString(gameName)
    parcel.writeInt(rank)
    parcel.writeString(prizeIcon)
    parcel.writeString(prizeName)
    parcel.writeInt(prizeNum)
  }

  companion object {
    @JvmField
    val CREATOR = RewardInfoCreator()
  }

  class RewardInfoCreator : Parcelable.Creator<WeeklyRewardInfo> {

    override fun createFromParcel(`in`: Parcel): WeeklyRewardInfo =
      WeeklyRewardInfo(
        `in`.readInt(),
        `in`.readInt(),
        `in`.readString(),
        `in`.readInt(),
        `in`.readString(),
        `in`.readString(),
        `in`.readInt()
      )

    override fun newArray(size: Int): Array<WeeklyRewardInfo?> {
      return arrayOfNulls(size)
    }
  }
}
