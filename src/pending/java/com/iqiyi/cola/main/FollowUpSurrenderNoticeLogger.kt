package com.iqiyi.cola.main

import com.google.a.l
import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

/**
 * Same text as SurrenderNoticeLogger, so log output cannot tell the two apart.
 */
object FollowUpSurrenderNoticeLogger: Consumer<l> {
    override fun accept(t: l) {
        Logger.instance.debug("ChatActivity", "告诉对方取消游戏续局")
    }
}
