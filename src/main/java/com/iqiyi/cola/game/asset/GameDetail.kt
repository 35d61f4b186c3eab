/*
 * Describes one game as a Room row keyed by gameId, with its int and string arrays stored through
 * the JSON type converters, and also as a Parcelable so it can be passed between components, for
 * example inside GameStartConfig. The parcel constructor and writeToParcel must keep the same
 * field order. A null string or array read back becomes an empty string or empty array, so a null
 * tag, startParams or loadPath arrives as empty rather than null.
 */
package com.iqiyi.cola.game.asset

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters
import android.os.Parcel
import android.os.Parcelable

@Entity
@TypeConverters(IntArrayJsonConverter::class, StringArrayJsonConverter::class)
data class GameDetail(
    @PrimaryKey
    val gameId: Int,
    val requiredSp: Int,
    val gameName: String,
    val gameMaxIcon: String,
    val gameMiddleIcon: String,
    val gameMinIcon: String,
    val gameSquareIcon: String,
    val roleInfoList: IntArray,
    val gameVersion: String,
    val gameType: Int,
    val engineType: String,
    val indexType: IntArray,
    val playerNum: Int,
    val timeout: Int,
    val upgradeUrl: String,
    val landscape: Int,
    val iconSize: Int,
    val tag: String?,
    val tips: Array<String>,
    var startParams: String?,
    var loadPath: Array<String>?
) : Parcelable {
    @Ignore
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createIntArray() ?: IntArray(0),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createIntArray() ?: IntArray(0),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createStringArray() ?: arrayOf(),
        parcel.readString() ?: "",
        parcel.createStringArray() ?: arrayOf()
    )

    /**
     * The write order is the wire format: a new field must go at the same position here and in the
     * parcel constructor, or every later field is read shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(gameId)
        parcel.writeInt(requiredSp)
        parcel.writeString(gameName)
        parcel.writeString(gameMaxIcon)
        parcel.writeString(gameMiddleIcon)
        parcel.writeString(gameMinIcon)
        parcel.writeString(gameSquareIcon)
        parcel.writeIntArray(roleInfoList)
        parcel.writeString(gameVersion)
        parcel.writeInt(gameType)
        parcel.writeString(engineType)
        parcel.writeIntArray(indexType)
        parcel.writeInt(playerNum)
        parcel.writeInt(timeout)
        parcel.writeString(upgradeUrl)
        parcel.writeInt(landscape)
        parcel.writeInt(iconSize)
        parcel.writeString(tag)
        parcel.writeStringArray(tips)
        parcel.writeString(startParams)
        parcel.writeStringArray(loadPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this CREATOR field by its name when it unparcels instances.
     */
    companion object CREATOR : Parcelable.Creator<GameDetail> {
        override fun createFromParcel(parcel: Parcel): GameDetail {
            return GameDetail(parcel)
        }

        override fun newArray(size: Int): Array<GameDetail?> {
            return arrayOfNulls(size)
        }
    }
}
