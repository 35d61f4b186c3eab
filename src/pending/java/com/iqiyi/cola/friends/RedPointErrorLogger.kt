package com.iqiyi.cola.friends

import com.iqiyi.cola.log.LogUtil
import io.reactivex.functions.Consumer

/**
 * Logs only the message under the FriendChatFragment tag; the stack trace is not recorded.
 */
object RedPointErrorLogger :
    Consumer<Throwable> {
    override fun accept(it: Throwable) {
        LogUtil.e("FriendChatFragment", "refresh red point failed " + it.message)
    }

}
