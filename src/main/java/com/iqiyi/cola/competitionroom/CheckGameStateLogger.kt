/*
 * No-argument callback that writes a fixed checkGameState debug line under the CompetitionRoom
 * tag.
 */
package com.iqiyi.cola.competitionroom

import com.iqiyi.cola.log.Logger

object CheckGameStateLogger:()->Unit {
    override fun invoke() {
        logCheckState()
    }

    private fun logCheckState() {
        Logger.instance.debug("CompetitionRoom", "checkGameState: ")
    }

}
