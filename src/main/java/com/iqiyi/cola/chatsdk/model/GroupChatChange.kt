/*
 * Gson-mapped group chat change event that carries either a single colaId or a colaIds list. Only
 * groupMsg is mutable, so a caller can rewrite its text in place.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class GroupChatChange(
        @SerializedName("colaId") val colaId : String? ,
        @SerializedName("colaIds") val colaIds : ArrayList<String> ?,
        @SerializedName("groupMsgType") val groupMsgType : String? ,
        @SerializedName("businessType") val businessType : Int ,
        @SerializedName("groupMsg") var groupMsg : String
) {
    /**
     * The output leaves out colaId and groupMsg.
     */
    override fun toString(): String {
        return "GroupChatChange(colaIds='$colaIds', groupMsgType=$groupMsgType, businessType=$businessType)"
    }
}
