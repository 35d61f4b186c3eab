package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.game.api.model.GameDetail

/**
 * 玩游戏的金币值以及游戏详细信息
 */
data class PlayGameListInfo(val gameDetail: GameDetail? = null,

                            //玩游戏奖励金币
                            @SerializedName("winPlus")
                            val winPlus: Int = 0,

                            //金币数是否满上限
                            @SerializedName("isWinMore")
                            val isWinMore: Int = 0)
