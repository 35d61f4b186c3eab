package com.iqiyi.cola.game.asset

import com.iqiyi.cola.game.api.model.GameInfo

/**
 * 游戏出现状态2的异常
 */
class GameAssetStateTwo(gameInfo: GameInfo) : GameInfoException(gameInfo)
