/*
 * Error consumer that logs only the Throwable's message under the game tag; a null message prints
 * as "null".
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.log.Logger
import io.reactivex.functions.Consumer

object LogGameError: Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Logger.instance.error("game", "it = ${it.message}")
    }
}
