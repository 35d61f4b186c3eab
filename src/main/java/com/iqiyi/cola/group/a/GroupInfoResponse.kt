/*
 * Gson maps a chat room's name, id, do-not-disturb setting and member ids into this class.
 */
package com.iqiyi.cola.group.a

import com.google.gson.annotations.SerializedName

data class GroupInfoResponse(@SerializedName("chatRoomName") var chatRoomName: String,
                             @SerializedName("chatRoomId") val chatRoomId: String,
                             @SerializedName("notDisturb") var notDisturb: Int,
                             @SerializedName("colaIds") val colaIds: ArrayList<String>? = null) {
    /**
     * The override puts quotes around the two string fields.
     */
    override fun toString(): String {
        return "GroupInfoResponse(chatRoomName='$chatRoomName', chatRoomId='$chatRoomId', notDisturb=$notDisturb, colaIds=$colaIds)"
    }
}
