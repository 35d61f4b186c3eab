/*
 * One page of chat history: messageList may be null, and hasNext is false unless the response says
 * otherwise.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.chatsdk.IMMessage

data class HistoryMessage(@SerializedName("data")
                          val messageList: List<IMMessage>?,
                          @SerializedName("hasNext")
                          val hasNext: Boolean = false)
