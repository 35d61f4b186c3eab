/*
 * Holds the championship payload as Gson maps it. The JSON key rankInfo fills rankInfoList and
 * rankTopNum fills rankTopLimit, and the fragment drops the first rankInfoList entry.
 */
package com.iqiyi.cola.supercompetition

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.supercompetition.model.RankInfo

data class SuperCompetitionInfo(
        @SerializedName("challengeEndTime")
        val challengeEndTime: String,
        @SerializedName("challengeGame")
        val challengeGame: ChallengeGame,
        @SerializedName("isLotteryOpen")
        val isLotteryOpen: Boolean,
        @SerializedName("rankInfo")
        val rankInfoList: List<RankInfo>,
        @SerializedName("rankTopNum")
        val rankTopLimit: Int

)
