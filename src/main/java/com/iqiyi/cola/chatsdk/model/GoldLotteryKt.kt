/*
 * Matches gold-lottery messages by their own msgType label and businessType 15 or 16.
 */
package com.iqiyi.cola.chatsdk.model

import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.MsgType

fun IMMessage.isGoldLottery(): Boolean {
    // Unlike the friend and game predicates, a null body or a missing businessType is caught,
    // printed and returned as false.
    try {
        if (msgType == MsgType.MSG_GOLD_LOTTERY.label) {
            val businessType = message!!.asJsonObject["businessType"].asInt
            return businessType == 15
                    || businessType == 16
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
