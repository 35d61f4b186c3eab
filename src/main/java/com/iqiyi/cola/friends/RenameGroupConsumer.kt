/*
 * Writes a rename notice into the group name view: the prefix, the given name in 「」, the
 * cola_change_group string, then the session's chatRoomName in “”. For example, the name Ann gives
 * prefix + 「Ann」 + cola_change_group + “room”.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import io.reactivex.functions.Consumer

class RenameGroupConsumer(private val presenter: GoldLotteryPresenter.Presenter, private val prefix: String, private val session: ChatSessionInfo) : Consumer<String> {
    override fun accept(name: String) {
        presenter.groupNameView.text = prefix + "「" + name + "」" + presenter.context.getString(
            R.string.cola_change_group
        ) + "“" + session.chatRoomName + "”"
    }

}
