/*
 * Pairs the weekly ranking rows, read from the userRankList key, with a separate self rank row.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class WeeklyRankResp(
    @SerializedName("userRankList") var weeklyRankInfo: List<WeeklyRankInfo>? = null,
    @SerializedName("selfRankInfo") var selfRankInfo: WeeklyRankInfo? = null
)
