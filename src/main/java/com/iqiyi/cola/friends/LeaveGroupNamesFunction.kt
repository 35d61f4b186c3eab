/*
 * Turns a group change's ids into one notice line, stores it on the change and returns it for
 * display. Each id is looked up in the chat-room user table of the current user's database. The
 * current user appears as the cola_you string and every other user as a nickname in 「」, with the
 * names joined by 、.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.chatsdk.model.GroupChatChange
import io.reactivex.functions.Function

/**
 * Builds the leave notice the same way, ending with cola_leave_group. It re-encodes the change
 * into the session's content and updates that session row.
 */
class LeaveGroupNamesFunction(private val presenter: GoldLotteryPresenter.Presenter) : Function<Pair<GroupChatChange, ChatSessionInfo>, String> {
    override fun apply(it: Pair<GroupChatChange, ChatSessionInfo>): String {
        var result = ""
        // A null id list gives only the cola_leave_group suffix. Each id must parse as a Long, or
        // toLong throws and the function fails.
        it.first.colaIds.orEmpty().forEachIndexed { index, colaId ->
            val user = ChatDatabase.getInstance(Pair(presenter.context.applicationContext, presenter.myColaId.toString())).chatRoomUserDao.findByUserId(colaId.toLong())
            result += if (user?.userId == presenter.myColaId) presenter.context.getString(
                com.iqiyi.cola.R.string.cola_you
            ) else "「" + user?.nickName + "」"
            // The separator goes only between names. For example, ids [7, 8] give 「nick7」、「nick8」
            // and then the suffix.
            if (index != it.first.colaIds.orEmpty().size - 1) {
                result += "、"
            }
        }
        result += presenter.context.getString(com.iqiyi.cola.R.string.cola_leave_group)
        it.first.groupMsg = result
        // msgContent is encoded after groupMsg is set, so the stored content carries the new
        // notice.
        it.second.msgContent = presenter.converter.convert(it.first)
        val chatSessionDao = ChatDatabase.getInstance(Pair(presenter.context.applicationContext, presenter.myColaId.toString())).chatSessionDao
        // The update runs on whichever thread applies this function.
        chatSessionDao.update(it.second)
        return result
    }
}
