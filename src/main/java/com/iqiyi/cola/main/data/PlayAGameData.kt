/*
 * Carries a nullable deliver string and a read-only list of game details.
 */
package com.iqiyi.cola.main.data

import com.iqiyi.cola.game.api.model.GameDetail

data class PlayAGameData (
        val gameModuleDeliver:String?,
        val gameDetails: List<GameDetail>
)
