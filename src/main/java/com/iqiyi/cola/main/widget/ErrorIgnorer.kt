package com.iqiyi.cola.main.widget

import io.reactivex.functions.Consumer

/** Error consumer that silently drops the error. */
internal class ErrorIgnorer<T> : Consumer<Throwable> {

    override fun accept(t: Throwable) {
    }

    companion object {

        @JvmField
        val IGNORE_ERROR = ErrorIgnorer<Any>()
    }
}
