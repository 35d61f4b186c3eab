package com.iqiyi.cola.group.ui

import io.reactivex.functions.Consumer

object CompleteErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // Errors while saving are ignored.
    }
}
