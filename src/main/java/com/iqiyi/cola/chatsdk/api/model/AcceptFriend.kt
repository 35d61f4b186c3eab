/*
 * Holds the chat room id returned by accepting a friend.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.annotations.SerializedName

data class AcceptFriend(@SerializedName("chatRoomId") var chatRoomId: Long = 0)
