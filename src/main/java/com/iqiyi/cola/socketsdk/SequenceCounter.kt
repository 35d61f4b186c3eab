/*
 * One process-wide AtomicInteger, starting at zero, shared through the companion object.
 */
package com.iqiyi.cola.socketsdk

import java.util.concurrent.atomic.AtomicInteger

class SequenceCounter {
    companion object {
        val counter = AtomicInteger()
    }
}
