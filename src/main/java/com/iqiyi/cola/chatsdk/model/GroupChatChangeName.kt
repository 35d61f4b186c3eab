/*
 * Gson-mapped group chat event with one optional colaId. It uses the same keys as GroupChatChange
 * but has no id list or message text.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName

data class GroupChatChangeName(
        @SerializedName("colaId") val colaId : String? ,
        @SerializedName("groupMsgType") val groupMsgType : String?,
        @SerializedName("businessType") val businessType : Int
) {
    override fun toString(): String {
        return "GroupChatChangeName(colaId='$colaId', groupMsgType=$groupMsgType, businessType=$businessType)"
    }
}
