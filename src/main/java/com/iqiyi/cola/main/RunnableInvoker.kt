/*
 * Adapts a Kotlin lambda to Runnable. run calls the lambda and discards its result.
 */
package com.iqiyi.cola.main

private class RunnableInvoker(private val block: () -> Any) : Runnable {
    override fun run() {
        block()
    }
}
