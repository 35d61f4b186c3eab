/*
 * Represents one weekly ranking row in flat form, with prize and user fields side by side and a
 * default for each field. toRankInfo regroups them into the nested PrizeInfo, UserInfo and
 * RankInfo shapes.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class WeeklyRankInfo(
    @SerializedName("rank") val rank: String = "0",
    @SerializedName("colaId") val colaId: Long = 0,
    @SerializedName("prizeIcon") val prizeIcon: String = "",
    @SerializedName("prizeName") val prizeName: String = "",
    @SerializedName("prizeNum") val prizeNum: Int = 0,
    @SerializedName("userIcon") val userIcon: String = "",
    @SerializedName("nickName") val nickName: String = "",
    @SerializedName("sex") val sex: Int = 0,
    @SerializedName("score") val score: String = ""
) {
    fun toRankInfo(): RankInfo {
        val prizeInfo = PrizeInfo(prizeIcon, prizeName, prizeNum)
        // A colaId of 12345 becomes the string "12345".
        val userInfo = UserInfo(colaId.toString(), nickName, userIcon, sex)
        // roundNum, winNum and yesterdayRank keep their RankInfo defaults, and the score string
        // goes into extendInfo.
        return RankInfo(prizeInfo, rank, userInfo = userInfo, extendInfo = score)
    }
}
