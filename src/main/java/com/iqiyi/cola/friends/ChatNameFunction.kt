/*
 * Maps a user id to that user's nickname from the chat-room user table of the database opened for
 * the presenter's myColaId. It returns an empty string when no user is found.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.chatsdk.db.ChatDatabase
import io.reactivex.functions.Function

class ChatNameFunction(private val presenter: GoldLotteryPresenter.Presenter) : Function<Long, String> {
    override fun apply(it: Long): String {
        return ChatDatabase.getInstance(Pair(presenter.context.applicationContext, presenter.myColaId.toString())).chatRoomUserDao.findByUserId(it)?.nickName ?: ""
    }
}
