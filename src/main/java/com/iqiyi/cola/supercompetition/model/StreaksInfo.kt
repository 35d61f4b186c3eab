/*
 * Gathers what a streak challenge needs: title, description, end time, ranking entries and a top
 * count, the game, the user's own progress and the list of progress treasures. Every property is
 * nullable or has a default, so Kotlin also generates a no-argument constructor.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.supercompetition.ChallengeGame

data class StreaksInfo (
    @SerializedName("challengeEndTime") var challengeEndTime: String? = null,
    @SerializedName("desc") var competitionDescription: String? = null,
    @SerializedName("rankInfoList") var rankInfoList: List<RankInfo>? = null,
    @SerializedName("rankTopNum") var rankTopNum: Int = 0,
    @SerializedName("streakMatchGame") var streakMatchGame: ChallengeGame? = null,
    @SerializedName("streakProgressInfo") var streakProgressInfo: SelfProgressInfo? = null,
    @SerializedName("streakProgressTreasureInfoList") var streakProgressTreasureInfoList: List<ProgressTreasureInfo>? = null,
    @SerializedName("title") var title: String? = null
)
