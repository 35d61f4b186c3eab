package com.iqiyi.cola.friends

import io.reactivex.functions.Consumer

class IgnoreErrorConsumer private constructor() : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
    }

    companion object {

        @JvmField
        val INSTANCE = IgnoreErrorConsumer()
    }
}
