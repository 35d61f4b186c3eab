/*
 * Custom-type IMMessage predicates for businessType 0 and 12. They compare the label first and
 * parse the body afterwards, as the friend predicates do.
 */
package com.iqiyi.cola.chatsdk.model

import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.MsgType

fun IMMessage.isGameInvite(): Boolean {
    if (msgType == MsgType.MSG_TYPE_CUSTOM.label) {
        // Throws when message is null or lacks businessType, and nothing here catches it.
        val businessType = message!!.asJsonObject["businessType"].asInt
        return businessType == 0
    }
    return false
}

fun IMMessage.isTaskCompleteNotify(): Boolean {
    if (msgType == MsgType.MSG_TYPE_CUSTOM.label) {
        val businessType = message!!.asJsonObject["businessType"].asInt
        return businessType == 12
    }
    return false
}
