/*
 * Base exception that hands the related GameInfo to whoever catches it.
 */
package com.iqiyi.cola.game.asset

import com.iqiyi.cola.game.api.model.GameInfo

open class GameInfoException(val gameInfo: GameInfo) : Exception()
