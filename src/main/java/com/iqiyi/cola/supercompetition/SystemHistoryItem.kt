/*
 * Holds one system message row: the IM message plus an unread flag, set at creation and mutable
 * afterward; toString prints both fields.
 */
package com.iqiyi.cola.supercompetition

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.chatsdk.IMMessage

data class SystemHistoryItem(@SerializedName(value = "imMessage") val imMessage: IMMessage,
                             @SerializedName(value = "unread")
                             var unread:Boolean) {
    override fun toString() = "SystemHistory(imMessage=$imMessage, unread=$unread)"
}
