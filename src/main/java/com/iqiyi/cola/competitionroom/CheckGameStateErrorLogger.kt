/*
 * Error callback that logs any Throwable at debug level under the CompetitionRoom tag, prefixed
 * with checkGameState.
 */
package com.iqiyi.cola.competitionroom

import com.iqiyi.cola.log.Logger

object CheckGameStateErrorLogger:(Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        logError(error)
    }

    private fun logError(it: Throwable) {
        Logger.instance.debug("CompetitionRoom", "checkGameState: $it")
    }

}
