/*
 * Gson-mapped contact entry keyed by colaId. Only friendStatus is a var, so callers can change it
 * in place while the other fields stay fixed.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName

data class ContactFriendItem(
        @SerializedName("colaId") val colaId: Long,
        @SerializedName("friendStatus") var friendStatus: Int,
        @SerializedName("nickName") val nickName: String?,
        @SerializedName("phone") val phone: String?,
        @SerializedName("userIcon") val userIcon: String?,
        @SerializedName("isOnline") val isOnline: Boolean
) {
    /**
     * Each string field is wrapped in quotes, so a null field prints as 'null'.
     */
    override fun toString(): String {
        return "ContactFriendItem(colaId=$colaId, friendStatus=$friendStatus, nickName='$nickName', phone='$phone', userIcon='$userIcon', isOnline=$isOnline)"
    }
}
