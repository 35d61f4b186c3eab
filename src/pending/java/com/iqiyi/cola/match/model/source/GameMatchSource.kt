package com.iqiyi.cola.match.model.source

import io.b.v

interface GameMatchSource {
    /**
     * An adventureId of 0 means the match has no adventure.
     */
    fun startMatch(gameId: String, gameStartLocation: Int, adventureId: Long): v<Boolean>
    fun cancelMatch(gameId: Int): v<Boolean>
}
