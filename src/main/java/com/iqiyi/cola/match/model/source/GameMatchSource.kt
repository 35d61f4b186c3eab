/*
 * Matching contract implemented by GameMatchRepository: start or cancel a match, each resolving to
 * a Boolean result.
 */
package com.iqiyi.cola.match.model.source

import io.reactivex.Single

interface GameMatchSource {
    fun startMatch(gameId: String, gameStartLocation: Int, adventureId: Long): Single<Boolean>
    fun cancelMatch(gameId: Int): Single<Boolean>
}
