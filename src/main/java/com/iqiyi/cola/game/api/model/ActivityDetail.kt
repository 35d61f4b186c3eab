/*
 * Defines a Parcelable banner entry of param, picture url and action type, with equality and
 * hashing over all three fields. Its creator is also called directly by ActivityConfig while that
 * class reads its banner list.
 */
package com.iqiyi.cola.game.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ActivityDetail(
    @SerializedName("param") val param: String,
    @SerializedName("picUrl") val picUrl: String,
    @SerializedName("actionType") val actionType: Int
) : Parcelable {

  override fun toString(): String {
    return "ActivityDetail(param='$param', picUrl='$picUrl', actionType=$actionType)"
  }

  override fun describeContents(): Int = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ActivityDetail) return false
    if (param != other.param) return false
    if (picUrl != other.picUrl) return false
    if (actionType != other.actionType) return false
    return true
  }

  /**
   * Combines the fields with the usual factor of 31, in the same order that equals compares them.
   */
  override fun hashCode(): Int {
    var result = param.hashCode()
    result = 31 * result + picUrl.hashCode()
    result = 31 * result + actionType
    return result
  }

  /**
   * Writes the fields in the order param, picUrl, actionType, which createFromParcel reads back in
   * the same sequence.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(param)
    parcel.writeString(picUrl)
    parcel.writeInt(actionType)
  }

  class ActivityDetailCreator : Parcelable.Creator<ActivityDetail> {

    override fun newArray(size: Int): Array<ActivityDetail?> = arrayOfNulls(size)

    /**
     * Both strings are unwrapped with !!, so a parcel that holds null for either one throws here.
     */
    override fun createFromParcel(`in`: Parcel): ActivityDetail {
      val param = `in`.readString()!!
      val picUrl = `in`.readString()!!
      val actionType = `in`.readInt()
      return ActivityDetail(param, picUrl, actionType)
    }

  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActivityDetail> = ActivityDetailCreator()
  }
}
