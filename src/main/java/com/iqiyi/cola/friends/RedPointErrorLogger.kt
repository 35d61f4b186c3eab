/*
 * Logs a failed red point refresh, with the error's message, under the FriendChatFragment tag.
 */
package com.iqiyi.cola.friends

import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

object RedPointErrorLogger :
    Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Logger.error("FriendChatFragment", "refresh red point failed " + it.message)
    }

}
