/*
 * Turns an error into a successful Result(false) holding the throwable, instead of an error
 * signal.
 */
package com.iqiyi.cola.main

import com.iqiyi.net.Result
import io.reactivex.SingleEmitter

class ForwardErrorLambda<T>(private val emitter: SingleEmitter<Result<T>>) : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        emitter.onSuccess(Result(false, error = value))
    }
}
