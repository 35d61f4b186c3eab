/*
 * Defines a Parcelable activity config whose fields Gson fills from the JSON names in
 * SerializedName. writeToParcel and ActivityConfigCreator must keep the same field order, and the
 * banner list travels as a count followed by each ActivityDetail in turn.
 */
package com.iqiyi.cola.game.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ActivityConfig(
    @SerializedName("competitionActivityId") var competitionActivityId: Int,
    @SerializedName("icon") val icon: String?,
    @SerializedName("upgradeUrl") val upgradeUrl: String,
    @SerializedName("upgradeVersion") val upgradeVersion: String,
    @SerializedName("bannerList") val bannerList: ArrayList<ActivityDetail>
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActivityConfig> = ActivityConfigCreator()

    /**
     * Maps an activity type code to its display label. Codes 1, 2, 3, 4 and 6 have labels, and any
     * other code gives an empty string.
     */
    fun getTypeName(type:Int):String{
      return when(type){
        1 -> "超级锦标赛"
        2 -> "全能挑战赛"
        6 -> "周周乐"
        3 -> "连胜挑战赛"
        4 -> "爱宠大作战"
        else -> ""
      }
    }
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(competitionActivityId)
    parcel.writeString(icon)
    parcel.writeString(upgradeUrl)
    parcel.writeString(upgradeVersion)
    // The size goes first so that createFromParcel knows how many ActivityDetail records to read
    // back.
    parcel.writeInt(bannerList.size)
    bannerList.forEach {
      it.writeToParcel(parcel, 0)
    }
  }

  override fun describeContents(): Int = 0

  class ActivityConfigCreator : Parcelable.Creator<ActivityConfig> {
    override fun newArray(size: Int): Array<ActivityConfig?> = arrayOfNulls(size)

    override fun createFromParcel(`in`: Parcel): ActivityConfig {
      val id = `in`.readInt()
      val icon = `in`.readString()
      // The !! throws if the parcel held null here, since this field is non-null in the
      // constructor.
      val upgradeUrl = `in`.readString()!!
      val upgradeVersion = `in`.readString()!!
      var size = `in`.readInt()
      val bannerList = ArrayList<ActivityDetail>(size)
      for(i in 0 until size){
        bannerList.add(ActivityDetail.CREATOR.createFromParcel(`in`))
      }
      return ActivityConfig(id, icon, upgradeUrl, upgradeVersion, bannerList)
    }

  }
}
