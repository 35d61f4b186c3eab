package com.iqiyi.cola.goldlottery.model

/**
 * 玩游戏界面使用的类，一行三个游戏
 */

data class PlayGameRow(
    val gameDetailOne: PlayGameListInfo? = null,
    val gameDetailTwo: PlayGameListInfo? = null,
    val gameDetailThree: PlayGameListInfo? = null
)
