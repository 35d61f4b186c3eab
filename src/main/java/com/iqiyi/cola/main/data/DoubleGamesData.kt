/*
 * Carries a nullable deliver string with a read-only list of game details.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.GameDetail

data class DoubleGamesData(
        val gameModuleDeliver:String?,
        val gameDetails: List<GameDetail>
)
