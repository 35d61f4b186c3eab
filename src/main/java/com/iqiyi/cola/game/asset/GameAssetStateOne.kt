package com.iqiyi.cola.game.asset

import com.iqiyi.cola.game.api.model.GameInfo

/**
 * 游戏出现状态1的异常
 */
class GameAssetStateOne(
  gameInfo: GameInfo
) : GameInfoException(gameInfo)
