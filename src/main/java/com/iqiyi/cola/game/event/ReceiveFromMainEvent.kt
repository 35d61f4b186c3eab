/*
 * Wraps one sync message so it can be passed through a Parcel and rebuilt by CREATOR.
 */
package com.iqiyi.cola.game.event

import android.os.Parcel
import android.os.Parcelable
import com.iqiyi.cola.models.GameSyncMsg

/**
 * 来自主app发送过来的数据
 */
data class ReceiveFromMainEvent(
  val msg: GameSyncMsg
) : Parcelable {
  constructor(source: Parcel) : this(
    source.readParcelable<GameSyncMsg>(GameSyncMsg::class.java.classLoader)!!
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    // Writes the message with flags 0, not the caller's flags; the constructor above reads back
    // this single value.
    writeParcelable(msg, 0)
  }

  override fun describeContents() = 0

  companion object {
    /**
     * JvmField exposes CREATOR as a static field, which Android looks up by name.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<ReceiveFromMainEvent> =
      object : Parcelable.Creator<ReceiveFromMainEvent> {
        override fun createFromParcel(source: Parcel): ReceiveFromMainEvent =
          ReceiveFromMainEvent(source)

        override fun newArray(size: Int): Array<ReceiveFromMainEvent?> = arrayOfNulls(size)
      }
  }
}
