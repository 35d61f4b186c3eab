package com.iqiyi.cola.game

/**
 * Does nothing when invoked; its helper body is empty.
 */
internal class NoopAction : () -> Unit {

    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {}
}
