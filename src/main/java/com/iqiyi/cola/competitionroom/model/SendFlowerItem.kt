/*
 * Carries one flower-sending event parsed by Gson: the message body, the sender's id and nickname,
 * the room id and the receiving cola id.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class SendFlowerItem(@SerializedName("msg") val msg: BusinessMsg,
                          @SerializedName("sender") val sender: Long,
                          @SerializedName("cptRoomId") val cptRoomId: Long,
                          @SerializedName("senderNickName") val senderNickName: String,
                          @SerializedName("toColaId") val toColaId: Long) {

    /**
     * Builds a one-line text of all five fields.
     */
    override fun toString(): String {
        return "SendFlowerItem(msg=$msg, sender=$sender, cptRoomId=$cptRoomId, senderNickName='$senderNickName', toColaId=$toColaId)"
    }
}
