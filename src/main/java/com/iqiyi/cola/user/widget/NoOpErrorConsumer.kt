package com.iqiyi.cola.user.widget

import io.reactivex.functions.Consumer

// Swallows errors from the user info query.
internal class NoOpErrorConsumer<T> : Consumer<Throwable> {

    companion object {

        /**
         * A single shared instance; it holds no state, so every subscriber can reuse it.
         */
        val instance: NoOpErrorConsumer<Any> = NoOpErrorConsumer()
    }

    override fun accept(ignored: Throwable) {
    }

}
