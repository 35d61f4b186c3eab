/*
 * Gson-mapped leaderboard section with a name, its ranked entries, and a separate entry for the
 * caller.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class BoardItem(
    @SerializedName("myRankInfo")
    var myRankInfo: BoardRankItem? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("rankInfoList")
    var rankInfoList: List<BoardRankItem>? = null
)
