/*
 * Gson maps the create-group reply's room id, name and member ids into nullable fields.
 */
package com.iqiyi.cola.group.a

import com.google.gson.annotations.SerializedName

data class CreateChatGroupResponse(
        @SerializedName("chatRoomId") val chatRoomId: String?,
        @SerializedName("chatRoomName") val chatRoomName: String?,
        @SerializedName("chatRoomMembers") val chatRoomMembers: ArrayList<String>?)
