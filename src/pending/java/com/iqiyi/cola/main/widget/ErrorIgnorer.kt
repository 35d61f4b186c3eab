package com.iqiyi.cola.main.widget

import io.b.d.e_2

/** Error consumer that silently drops the error. */
internal class ErrorIgnorer<T> : e_2<Throwable> {

    override fun a(t: Throwable) {
    }

    companion object {

        @JvmField
        val IGNORE_ERROR = ErrorIgnorer<Any>()
    }
}
