/*
 * Keeps chat-room group info in one map keyed by chat room id. It offers lookups for the stored
 * info, its name and its notDisturb flag, plus setters that update an existing entry or create
 * one. The map lives in the companion object, so every caller sees the same entries until clear
 * empties it.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.group.a.GroupInfoResponse

class GroupInfoCache private constructor() {

    fun clear() {
        groupInfos.clear()
    }

    /**
     * Returns null both when the map is empty and when the id has no entry.
     */
    fun getGroupInfo(chatRoomId: String): GroupInfoResponse? {
        return if (groupInfos.size > 0) {
            groupInfos[chatRoomId]
        } else null
    }

    fun getGroupName(chatRoomId: String): String? {
        val groupInfoResponse = getGroupInfo(chatRoomId)
        if (groupInfoResponse != null) {
            val chatRoomName = groupInfoResponse.chatRoomName
            if (chatRoomName != null) {
                return chatRoomName.replace("", "")
            }
        }
        return null
    }

    /**
     * Returns true only when an entry exists and its notDisturb equals 1. A missing entry, an
     * empty map or any other value gives false.
     */
    fun isGroupOpen(chatRoomId: String): Boolean {
        var open = true
        if (groupInfos.size <= 0) {
            open = false
        } else {
            val info = groupInfos[chatRoomId]
            if (info == null || info.notDisturb != 1) {
                open = false
            }
        }
        return open
    }

    // Stores a copy of the given info, keyed by its chat room id.
    fun saveGroupInfo(groupInfo: GroupInfoResponse) {
        val chatRoomId = groupInfo.chatRoomId
        groupInfos.put(chatRoomId, groupInfo.copy(groupInfo.chatRoomName, groupInfo.chatRoomId, groupInfo.notDisturb))
    }

    /**
     * Does nothing for an unknown id. Otherwise it sets notDisturb to 1 for open or 0 for closed,
     * then stores the entry again under its id.
     */
    fun setGroupStatus(chatRoomId: String, open: Boolean) {
        val info = groupInfos[chatRoomId]
        if (info != null) {
            info.notDisturb = if (open) 1 else 0
            saveGroupInfo(info)
        }
    }

    fun setGroupName(chatRoomId: String, chatRoomName: String) {
        val info = groupInfos[chatRoomId]
        if (info != null) {
            info.chatRoomName = chatRoomName
            saveGroupInfo(info)
        } else {
            // When no entry exists yet, this creates one with notDisturb 0, so isGroupOpen returns
            // false for it until setGroupStatus changes it.
            val groupInfoResponse = GroupInfoResponse(chatRoomName, chatRoomId, 0)
            saveGroupInfo(groupInfoResponse)
        }
    }

    companion object {

        @JvmField
        val INSTANCE = GroupInfoCache()
        /**
         * Insertion-ordered map keyed by chat room id, shared by the single INSTANCE.
         */
        private val groupInfos = LinkedHashMap<String, GroupInfoResponse>()
    }
}
