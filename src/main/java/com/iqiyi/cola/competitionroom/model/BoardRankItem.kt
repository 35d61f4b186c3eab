/*
 * One leaderboard row parsed by Gson; rank arrives as a string, not a number.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class BoardRankItem(
    @SerializedName("rank")
    var rank: String? = null,
    @SerializedName("userInfo")
    var userInfo: UserInfo2? = null,
    @SerializedName("desc")
    var desc: String? = null
)
