/*
 * Holds the weekly competition's per-game rank list, the count of rewards left and a rule tip
 * text.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class WeeklyCompetitionInfo(
    @SerializedName("gameRankList") var gameRankList: List<GameRank>? = null,
    @SerializedName("leftRewardNum") var leftRewardNum: Int = 0,
    @SerializedName("ruleTip") var ruleTip: String? = null
)
