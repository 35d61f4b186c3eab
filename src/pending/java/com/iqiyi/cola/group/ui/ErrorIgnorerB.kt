package com.iqiyi.cola.group.ui

import io.b.d.Consumer

/**
 * Error consumer that discards every throwable it receives.
 */
object ErrorIgnorerB : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
