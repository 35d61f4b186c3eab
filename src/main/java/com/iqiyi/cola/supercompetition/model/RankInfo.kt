/*
 * Describes one ranking entry: its user, rank text, optional prize and round count, win count and
 * yesterday's rank, plus free text in extendInfo.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

/**
 * extendInfo alone has no JSON key annotation, and WeeklyRankInfo.toRankInfo puts the score string
 * in it.
 */
data class RankInfo (
    @SerializedName("prizeInfo") val prizeInfo: PrizeInfo? = null,
    @SerializedName("rank") val rank: String,
    @SerializedName("roundNum") val roundNum: Int? = null,
    @SerializedName("userInfo") val userInfo: UserInfo,
    @SerializedName("winNum") val winNum: Int = 0,
    @SerializedName("yesterdayRank") val yesterdayRank: String = "",
    var extendInfo: String = ""
)
