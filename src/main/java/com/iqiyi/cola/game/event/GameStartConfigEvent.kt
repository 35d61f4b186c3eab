/*
 * Event object that carries a single GameStartConfig and nothing else.
 */
package com.iqiyi.cola.game.event

import com.iqiyi.cola.game.asset.GameStartConfig

class GameStartConfigEvent(val gameStartConfig: GameStartConfig)
