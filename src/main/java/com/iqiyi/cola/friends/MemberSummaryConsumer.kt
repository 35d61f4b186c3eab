/*
 * Writes the member-change notice into the presenter's group name view. When the shared
 * showMsgCount Ref is true at the time accept runs, the notice is prefixed by the bracketed
 * message count and cola_tiao, for example "[3" + cola_tiao + "]".
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.db.model.ChatSessionInfo
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class MemberSummaryConsumer(private val presenter: GoldLotteryPresenter.Presenter, private val showMsgCount: Ref.BooleanRef, private val session: ChatSessionInfo) : Consumer<String> {
    override fun accept(names: String) {
        var msgCountText = ""
        if (showMsgCount.element) msgCountText = "[" + session.msgCount + presenter.context.getString(R.string.cola_tiao) + "]"
        presenter.groupNameView.text = msgCountText + names
    }
}
