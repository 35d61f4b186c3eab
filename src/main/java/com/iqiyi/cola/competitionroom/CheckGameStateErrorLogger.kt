package com.iqiyi.cola.competitionroom

import com.iqiyi.cola.log.Logger

/**
 * Logs failures at debug level under the CompetitionRoom tag, nothing more.
 */
object CheckGameStateErrorLogger:(Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        logError(p1)
    }

    private fun logError(it: Throwable) {
        Logger.instance.debug("CompetitionRoom", "checkGameState: $it")
    }

}
