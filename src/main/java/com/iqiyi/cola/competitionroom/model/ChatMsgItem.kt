/*
 * Immutable chat message parsed by Gson, holding a room id, a sender id and the text.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class ChatMsgItem(
    @SerializedName("cptRoomId")
    val cptRoomId: Long = 0L,
    @SerializedName("sender")
    val sender: Long = 0,
    @SerializedName("msg")
    val msg: String = ""
) {
    /**
     * msg is quoted, so empty or padded text stays visible in the output.
     */
    override fun toString(): String {
        return "ChatMsgItem(cptRoomId=$cptRoomId, sender=$sender, msg='$msg')"
    }
}
