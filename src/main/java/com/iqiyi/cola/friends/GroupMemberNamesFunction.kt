package com.iqiyi.cola.friends

import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import com.iqiyi.cola.chatsdk.model.GroupChatChange
import io.reactivex.functions.Function

/**
 * Builds the member-change notice and writes it into the change. It then re-encodes the change
 * into the session's content and updates that session row.
 */
class GroupMemberNamesFunction(private val presenter: GoldLotteryPresenter.Presenter) : Function<Pair<GroupChatChange, ChatSessionInfo>, String> {
    override fun apply(it: Pair<GroupChatChange, ChatSessionInfo>): String {
        var result = ""
        it.first.colaIds.orEmpty().forEachIndexed { index, colaId ->
            val user = ChatDatabase.getInstance(Pair(presenter.context.applicationContext, presenter.myColaId.toString())).chatRoomUserDao.findByUserId(colaId.toLong())
            // An id equal to myColaId prints the cola_you string instead of a nickname.
            result += if (user?.userId == presenter.myColaId) presenter.context.getString(
                com.iqiyi.cola.R.string.cola_you
            ) else "「" + user?.nickName + "」"
            // No separator after the last name. Three ids give 「A」、「B」、「C」 plus the suffix; no ids
            // give the suffix alone.
            if (index != it.first.colaIds.orEmpty().size - 1) {
                result += "、"
            }
        }
        result += presenter.context.getString(com.iqiyi.cola.R.string.cola_other_member)
        it.first.groupMsg = result
        it.second.msgContent = presenter.converter.convert(it.first)
        val chatSessionDao = ChatDatabase.getInstance(Pair(presenter.context.applicationContext, presenter.myColaId.toString())).chatSessionDao
        chatSessionDao.update(it.second)
        return result
    }
}
