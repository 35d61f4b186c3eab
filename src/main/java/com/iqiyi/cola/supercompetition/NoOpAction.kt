/*
 * Shared singleton callback taking no arguments whose invoke does nothing at all.
 */
package com.iqiyi.cola.supercompetition

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
