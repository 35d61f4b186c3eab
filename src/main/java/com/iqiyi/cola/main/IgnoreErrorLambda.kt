/*
 * Kotlin function object that takes a throwable and does nothing with it.
 */
package com.iqiyi.cola.main

object IgnoreErrorLambda : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        //ignore
    }
}
