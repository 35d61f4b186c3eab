/*
 * Carries the start config, user and pingback info a game needs when it initializes, and lets
 * Android pass them across a Parcel.
 */
package com.iqiyi.cola.game.event

import android.os.Parcel
import android.os.Parcelable
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.models.PingbackInfo
import com.iqiyi.cola.models.User

data class GameInitEvent(
  val startConfig: GameStartConfig,
  val userInfo: User,
  val pingBackInfo: PingbackInfo
) : Parcelable {
  /**
   * Reads the three values in the order writeToParcel writes them; a null read fails at !!, so all
   * three must have been written.
   */
  constructor(parcel: Parcel) : this(
    parcel.readParcelable(GameStartConfig::class.java.classLoader)!!,
    parcel.readParcelable(User::class.java.classLoader)!!,
    parcel.readParcelable(PingbackInfo::class.java.classLoader)!!
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(startConfig, flags)
    parcel.writeParcelable(userInfo, flags)
    parcel.writeParcelable(pingBackInfo, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The name CREATOR lets Android find the factory it uses to rebuild the event from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<GameInitEvent> {
    override fun createFromParcel(parcel: Parcel): GameInitEvent {
      return GameInitEvent(parcel)
    }

    override fun newArray(size: Int): Array<GameInitEvent?> {
      return arrayOfNulls(size)
    }
  }
}
