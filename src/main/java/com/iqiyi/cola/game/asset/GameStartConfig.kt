/*
 * Bundles everything a game needs at launch into one Parcelable: its GameDetail, the start sync
 * message, the room's users, and the audio, room, rank and timing settings. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them. Nested objects go through
 * writeParcelable, the user list goes as a count followed by each user, and booleans go as ints.
 */
package com.iqiyi.cola.game.asset

import android.os.Parcel
import android.os.Parcelable
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.RoomInfoUser

data class GameStartConfig(
    val gameModel: GameDetail,
    val startGameSyncMsg: GameSyncMsg,
    val userInfoList: List<RoomInfoUser>,
    var isMicOn: Boolean = false,
    var micStatus: Boolean = false,
    var isAudioOn: Boolean = true,
    var voiceThreshold: Int = -1,
    var offsetTime: Long = 0,
    var roomType: Int = 0,
    var teamRoomId: Long = 0,
    var globalRank: Int = 0,
    // Set by GameController from the match screen's flags; the game reads them at start.
    var isAutoStart: Boolean = false,
    var isReady: Boolean = true,
    var playerIndex: Int = -1,
    var startTime: Long = -1,
    var enterGameTime: Long = -1
) : Parcelable {
    /**
     * Each readParcelable is followed by !!, so a parcel holding null where gameModel, the sync
     * message or a user belongs throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(GameStartConfig::class.java.classLoader)!!,
        parcel.readParcelable(GameStartConfig::class.java.classLoader)!!,
        ArrayList<RoomInfoUser>().also {
            // The count written by writeToParcel says how many users follow; an empty list writes
            // 0 and yields an empty ArrayList.
            val count = parcel.readInt()
            repeat(count) { _ ->
                it.add(parcel.readParcelable(GameStartConfig::class.java.classLoader)!!)
            }
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(gameModel, flags)
        parcel.writeParcelable(startGameSyncMsg, flags)
        parcel.writeInt(userInfoList.size)
        userInfoList.forEach { user ->
            parcel.writeParcelable(user, flags)
        }
        // Booleans travel as 1 or 0 and are read back as true for any nonzero int, so isMicOn
        // false is written as 0 and restored as false.
        parcel.writeInt(if (isMicOn) 1 else 0)
        parcel.writeInt(if (micStatus) 1 else 0)
        parcel.writeInt(if (isAudioOn) 1 else 0)
        parcel.writeInt(voiceThreshold)
        parcel.writeLong(offsetTime)
        parcel.writeInt(roomType)
        parcel.writeLong(teamRoomId)
        parcel.writeInt(globalRank)
        parcel.writeInt(if (isAutoStart) 1 else 0)
        parcel.writeInt(if (isReady) 1 else 0)
        parcel.writeInt(playerIndex)
        parcel.writeLong(startTime)
        parcel.writeLong(enterGameTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameStartConfig> {
        override fun createFromParcel(parcel: Parcel): GameStartConfig {
            return GameStartConfig(parcel)
        }

        override fun newArray(size: Int): Array<GameStartConfig?> {
            return arrayOfNulls(size)
        }
    }
}
