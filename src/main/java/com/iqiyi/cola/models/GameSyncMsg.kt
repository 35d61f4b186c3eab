/*
 * A game sync message record. Every field has a default, so JSON that lacks a field, or a caller
 * that skips it, still builds an instance. The object can be turned into JSON through the shared
 * GsonProvider.gson or sent as a Parcelable. The Parcel constructor reads the seven fields in
 * exactly the order that writeToParcel writes them.
 */
package com.iqiyi.cola.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GameSyncMsg(@SerializedName("gameId") val gameId: Int = 0, // 游戏id
                       @SerializedName("content") val content: String = "", // 消息的内容
                       @SerializedName("cmd") val cmd: String = "", // 消息命令字
                       @SerializedName("roomId") val roomId: Long = 0L,// 房间id
                       @SerializedName("colaId") val colaId: String = "",
                       @SerializedName("cost") val cost: String = "0", // 消息耗时
                       @SerializedName("msgId") val msgId: Int = 0) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. Each string uses !!, so a null in
     * the parcel throws a NullPointerException instead of producing a nullable field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt()) {
    }

    /**
     * Uses the one shared Gson instance rather than creating a new one on each call.
     */
    fun toJson(): String = GsonProvider.gson.toJson(this)

    /**
     * Covers only gameId, content, cmd and roomId, each on its own line. colaId, cost and msgId
     * are left out.
     */
    fun toDebugString() = "\ngameId=$gameId " +
            "\ncontent='$content' " +
            "\ncmd='$cmd' " +
            "\nroomId=$roomId"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(gameId)
        parcel.writeString(content)
        parcel.writeString(cmd)
        parcel.writeLong(roomId)
        parcel.writeString(colaId)
        parcel.writeString(cost)
        parcel.writeInt(msgId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameSyncMsg> {
            override fun createFromParcel(parcel: Parcel): GameSyncMsg {
                return GameSyncMsg(parcel)
            }

            override fun newArray(size: Int): Array<GameSyncMsg?> {
                return arrayOfNulls(size)
            }
        }
    }
}
