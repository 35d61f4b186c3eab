/*
 * Holds the ids and times of a created game invite, filled by Gson from the createGameInvite
 * reply. Each field starts at 0, so fields missing from the JSON read as 0. equals and hashCode
 * cover all six fields, keeping them consistent for use in sets and maps.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

class GameInviteItem {
    @SerializedName("timeout")
    var timeout: Long = 0

    @SerializedName("msgId")
    var msgId: Long = 0

    @SerializedName("storeId")
    var storeId: Long = 0

    @SerializedName("chatRoomId")
    var chatRoomId: Long = 0

    @SerializedName("gameRoomId")
    var gameRoomId: Long = 0

    @SerializedName("addTime")
    var addTime: Long = 0

    /**
     * storeId and addTime are left out of this text even though equals compares them.
     */
    override fun toString(): String {
        return "GameInviteItem(timeout=$timeout, msgId=$msgId, chatRoomId=$chatRoomId, gameRoomId=$gameRoomId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameInviteItem) return false

        if (timeout != other.timeout) return false
        if (msgId != other.msgId) return false
        if (storeId != other.storeId) return false
        if (chatRoomId != other.chatRoomId) return false
        if (gameRoomId != other.gameRoomId) return false
        if (addTime != other.addTime) return false

        return true
    }

    /**
     * Folds each Long's hash into the total with factor 31 in field order, so items that are equal
     * under equals always hash alike.
     */
    override fun hashCode(): Int {
        var result = timeout.hashCode()
        result = 31 * result + msgId.hashCode()
        result = 31 * result + storeId.hashCode()
        result = 31 * result + chatRoomId.hashCode()
        result = 31 * result + gameRoomId.hashCode()
        result = 31 * result + addTime.hashCode()
        return result
    }


}
