/*
 * Carries a game engine's type, version and upgrade URL between Android components as a
 * Parcelable; CREATOR rebuilds each instance through the Parcel constructor.
 */
package com.iqiyi.cola.game.asset

import android.os.Parcel
import android.os.Parcelable

// 游戏引擎
data class GameEngine(val engineType: String,
                      val engineVersion: String,
                      val upgradeUrl: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(engineType)
            writeString(engineVersion)
            writeString(upgradeUrl)
        }
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them, so both must change
     * together; a null string read here throws because of the !! assertions.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

    companion object CREATOR : Parcelable.Creator<GameEngine> {
        override fun newArray(size: Int): Array<GameEngine?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): GameEngine {
            return GameEngine(parcel)
        }
    }
}
