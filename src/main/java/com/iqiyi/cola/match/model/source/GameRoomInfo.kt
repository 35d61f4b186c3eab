/*
 * Parcelable holder for a game room's ids, the caller's seat and global rank, and the seated
 * users, filled by Gson through the SerializedName keys. writeToParcel and
 * ParcelCreator.createFromParcel must keep the same order: four strings, two ints, the user count,
 * then each user as a Parcelable. equals and hashCode are written by hand over the same seven
 * fields, so they stay consistent with each other.
 */
package com.iqiyi.cola.match.model.source

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.models.RoomInfoUser
import java.util.LinkedList

data class GameRoomInfo(@SerializedName("chatRoomId") val chatRoomId: String?,
                        @SerializedName("mcuRoomId") val mcuRoomId: String?,
                        @SerializedName("msgId") val msgId: String?,
                        @SerializedName("storeId") val storeId: String?,
                        @SerializedName("selfSeat") val selfSeat: Int, //自己所在的座位
                        @SerializedName("globalRank") val globalRank: Int, //自己所在的全局名次
                        @SerializedName("userInfoList") val userInfoList: LinkedList<RoomInfoUser>) : Parcelable {

    /**
     * Android finds CREATOR by reflection as a static field, which is why it needs JvmField.
     */
    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<GameRoomInfo> {
        override fun createFromParcel(parcel: Parcel): GameRoomInfo {
            val chatRoomId = parcel.readString()
            val mcuRoomId = parcel.readString()
            val msgId = parcel.readString()
            val storeId = parcel.readString()

            val selfSeat = parcel.readInt()
            val globalRank = parcel.readInt()
            val userInfoList = LinkedList<RoomInfoUser>()

            // This count comes from writeToParcel. For example, 3 leads to three readParcelable
            // calls, and 0 leaves the list empty.
            var count = parcel.readInt()
            while (count != 0) {
                // The !! throws if the parcel held a null user at this position.
                userInfoList.add(parcel.readParcelable(GameRoomInfo::class.java.classLoader)!!)
                count--
            }
            return GameRoomInfo(chatRoomId, mcuRoomId, msgId, storeId, selfSeat, globalRank, userInfoList)
        }

        override fun newArray(size: Int): Array<GameRoomInfo?> = arrayOfNulls(size)

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString() = "GameRoomInfo(chatRoomId='$chatRoomId', mcuRoomId=$mcuRoomId, msgId='$msgId', storeId='$storeId', selfSeat=$selfSeat, globalRank=$globalRank, userInfoList=$userInfoList)"

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is GameRoomInfo -> false
        (chatRoomId != other.chatRoomId
                || mcuRoomId != other.mcuRoomId
                || msgId != other.msgId
                || storeId != other.storeId
                || selfSeat != other.selfSeat
                || globalRank != other.globalRank
                || userInfoList != other.userInfoList) -> false
        else -> true
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31. A null id adds 0, so objects that are equal under
        // equals also get the same hash.
        var hash = this.chatRoomId?.hashCode() ?: 0
        hash = hash * 31 + (this.mcuRoomId?.hashCode() ?: 0)
        hash = hash * 31 + (this.msgId?.hashCode() ?: 0)
        hash = hash * 31 + (this.storeId?.hashCode() ?: 0)
        hash = hash * 31 + this.selfSeat.hashCode()
        hash = hash * 31 + this.globalRank.hashCode()
        hash = hash * 31 + this.userInfoList.hashCode()

        return hash
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chatRoomId)
        parcel.writeString(mcuRoomId)
        parcel.writeString(msgId)
        parcel.writeString(storeId)

        parcel.writeInt(selfSeat)
        parcel.writeInt(globalRank)
        // The size is written first so that createFromParcel knows how many Parcelables follow.
        parcel.writeInt(userInfoList.size)
        userInfoList.forEach { parcel.writeParcelable(it, flags) }
    }

}
