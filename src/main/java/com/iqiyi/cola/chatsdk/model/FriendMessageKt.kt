/*
 * Extension predicates that classify an IMMessage by its msgType label plus the businessType
 * integer read from its JSON message body. Each one compares the label first, so bodies of other
 * types are never parsed.
 */
package com.iqiyi.cola.chatsdk.model

import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.MsgType

fun IMMessage.isFriendRequest(): Boolean {
    if (msgType == MsgType.MSG_TYPE_SYSTEM.label) {
        // Throws if message is null, is not a JSON object or lacks businessType, because Gson's
        // get returns null for a missing key. No predicate here catches it.
        val businessType = message!!.asJsonObject["businessType"].asInt
        // Friend requests are system-type messages, while the other four predicates here match
        // custom-type messages.
        return businessType == 3 || businessType == 29
    }
    return false
}

fun IMMessage.isFriendRequestSuccess(): Boolean {
    if (msgType == MsgType.MSG_TYPE_CUSTOM.label) {
        val businessType = message!!.asJsonObject["businessType"].asInt
        return businessType == 4
    }
    return false
}

fun IMMessage.isFriendOnline(): Boolean {
    if (msgType == MsgType.MSG_TYPE_CUSTOM.label) {
        val businessType = message!!.asJsonObject["businessType"].asInt
        return businessType == 5
    }
    return false
}

fun IMMessage.isFriendNotOnline(): Boolean {
    if (msgType == MsgType.MSG_TYPE_CUSTOM.label) {
        val businessType = message!!.asJsonObject["businessType"].asInt
        return businessType == 7
    }
    return false
}

fun IMMessage.isFriendInGame(): Boolean {
    if (msgType == MsgType.MSG_TYPE_CUSTOM.label) {
        val businessType = message!!.asJsonObject["businessType"].asInt
        return businessType == 6
    }
    return false
}
