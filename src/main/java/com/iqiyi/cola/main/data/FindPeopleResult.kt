/*
 * Gson-mapped person found by search: id, nickname, icon and chat room id. Every field has a
 * default, so a missing key becomes zero or an empty string.
 */
package com.iqiyi.cola.main.data

import com.google.gson.annotations.SerializedName

data class FindPeopleResult(
    @SerializedName("colaId")
    val colaId: Long = 0,
    @SerializedName("nickName")
    val nickName: String = "",
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("chatRoomId")
    val chatRoomId: Long = 0) {

    /**
     * Unlike the generated form, string fields appear quoted, for example nickName='a'.
     */
    override fun toString(): String {
        return "FindPeopleResult(colaId=$colaId, nickName='$nickName', icon='$icon', chatRoomId=$chatRoomId)"
    }
}
