/*
 * Gson mapping of a message body's text key, which is null when the key is absent.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName

data class MsgContent(@SerializedName("text") val text: String?)
