/*
 * Gson fills these three Int fields from same-named JSON keys; any missing key leaves 0.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class PlayGameInfo(
    //游戏id
    @SerializedName("gameId")
    val gameId: Int = 0,

    //玩游戏奖励金币
    @SerializedName("winPlus")
    val winPlus: Int = 0,

    //金币数是否满上限
    @SerializedName("isWinMore")
    val isWinMore: Int = 0

)
