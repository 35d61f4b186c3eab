/*
 * Leaderboard response parsed by Gson: JSON key ruleNote fills description, and
 * compRoomRankInfoMap fills a string-keyed map of boards.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class BoardResp (
    @SerializedName("ruleNote")
    var description: String? = null,
    @SerializedName("compRoomRankInfoMap")
    var compRoomRankInfoList: Map<String, BoardItem>? = null
){
    companion object BoardRespCompanion
}
