/*
 * Declares the contract between a group chat view and its presenter. The view holds its Presenter
 * through ValueHolder. It shows members, group info, mute state, unread count, loading and errors,
 * and it supplies the group id. The presenter takes member selection, info and name changes,
 * notice setting, history clearing, leaving, dissolving, refreshing, reporting and member-name
 * formatting.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo

interface FriendContract {

    interface View2 : ValueHolder<Presenter> {
        fun showMembers(members: List<ChatSessionInfo>)
        fun showGroupInfo(
            infoName: String,
            groupIcon: String,
            memberCount: String,
            unReadCount: Int,
            chatBackGroundInfo: Int
        )
        fun showError(e: Throwable)
        fun setMuted(muted: Boolean)
        fun showUnreadCount(count: Int)
        fun getGroupId(): Long
        fun showLoading()
    }

    interface Presenter : Callback2 {
        fun onMemberSelected(memberId: Long)
        fun onChatInfoChanged(groupIcon: IMMessage)
        fun onGroupNameChanged(groupName: String)
        fun clearChatHistory()
        fun setGroupNotice(groupName: String)
        fun exitGroup()
        fun formatMemberName(colaIds: String): String
        fun dissolveGroup()
        fun refreshGroup()
        fun reportGroup()
    }
}
