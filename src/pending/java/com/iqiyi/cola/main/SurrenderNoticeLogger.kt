package com.iqiyi.cola.main

import com.google.a.l
import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

/**
 * Fixed debug line under ChatActivity. FollowUpSurrenderNoticeLogger writes exactly the same text.
 */
object SurrenderNoticeLogger: Consumer<l> {
    override fun accept(t: l) {
        Logger.instance.debug("ChatActivity", "告诉对方取消游戏续局")
    }
}
