/*
 * Logs a loading throttle value, null included, at debug level under GameActivity.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.log.Logger

object LoadingLogger {
    fun logLoadingThrottle(it: Long?) {
        Logger.instance.debug("GameActivity", "gameLoadingThrottleCheck: $it")
    }

}
