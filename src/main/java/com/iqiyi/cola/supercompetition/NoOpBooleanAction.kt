/*
 * Shared singleton callback taking a Boolean, which it ignores, doing nothing.
 */
package com.iqiyi.cola.supercompetition

object NoOpBooleanAction : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
