/*
 * Second function object that accepts a throwable and silently drops it.
 */
package com.iqiyi.cola.main

object IgnoreErrorLambdaTwo : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        //ignore
    }
}
