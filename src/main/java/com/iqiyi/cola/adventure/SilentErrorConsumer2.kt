package com.iqiyi.cola.adventure

import io.reactivex.functions.Consumer

/**
 * 异常处理的单例
 */
object SilentErrorConsumer2 : Consumer<Throwable> {
    /**
     * Rx error consumer that silently drops every error it receives.
     */
    override fun accept(e: Throwable?) {
    }
}
