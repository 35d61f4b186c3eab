/*
 * Event data for a message received from the game, with its id, which can be passed across a
 * Parcel.
 */
package com.iqiyi.cola.game.event

import android.os.Parcel
import android.os.Parcelable
import com.iqiyi.cola.models.GameSyncMsg

data class ReceiveFromGameEvent(
  val msgId: Int,
  val gameSyncMsg: GameSyncMsg
) : Parcelable {
  /**
   * Reads the int id first and then the message, mirroring writeToParcel; a missing message fails
   * at !!.
   */
  constructor(parcel: Parcel) : this(
    parcel.readInt(),
    parcel.readParcelable(GameSyncMsg::class.java.classLoader)!!
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(msgId)
    parcel.writeParcelable(gameSyncMsg, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ReceiveFromGameEvent> {
    override fun createFromParcel(parcel: Parcel): ReceiveFromGameEvent {
      return ReceiveFromGameEvent(parcel)
    }

    override fun newArray(size: Int): Array<ReceiveFromGameEvent?> {
      return arrayOfNulls(size)
    }
  }
}
