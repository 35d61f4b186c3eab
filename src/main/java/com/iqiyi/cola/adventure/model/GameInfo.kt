/*
 * Game details attached to an adventure choice, including its score.
 */
package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults mean that a missing key leaves gameId and gameScore at 0 and the strings null.
 */
data class GameInfo(
    @SerializedName("gameId")
    val gameId: Int = 0,//游戏ID
    @SerializedName("gameName")
    val gameName: String? = null,//游戏名称
    @SerializedName("gameIcon")
    val gameIcon: String? = null,//游戏图片
    @SerializedName("gameScore")
    val gameScore: Int = 0//游戏结果
)
