package com.iqiyi.cola.main

import com.iqiyi.net.Result
import io.b.w

/**
 * Wraps the error in a Result with the success flag false and the throwable attached.
 */
class ForwardErrorLambda(private val emitter: w) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        emitter.a(Result(false, error = value))
    }
}
