/*
 * Gson model for one all-round competition response: description, title, end time, treasure state,
 * per-game progress, progress treasures, ranking and the user's own progress. A missing JSON key
 * leaves its object or list null, and a missing rankTopNum leaves rankTopLimit at 0.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class AllRoundInfo(
  @field:SerializedName(value = "desc") var competitionDescription: String? = null,
  @field:SerializedName(value = "title") var title: String? = null,
  @field:SerializedName(value = "challengeEndTime") var challengeEndTime: String? = null,
  @field:SerializedName(value = "cycleTreasureInfo") var cycleTreasureInfo: CycleTreasureInfo? = null,
  @field:SerializedName(value = "gameProgressInfoList") var gameProgressInfoList: List<GameProgressInfo>? = null,
  @field:SerializedName(value = "progressTreasureInfoList") var progressTreasureInfoList: List<ProgressTreasureInfo>? = null,
  @field:SerializedName(value = "rankInfoList") var rankInfoList: List<RankInfo>? = null,
  @field:SerializedName(value = "selfProgressInfo") var selfProgressInfo: SelfProgressInfo? = null,
  @field:SerializedName(value = "rankTopNum") var rankTopLimit: Int = 0
) {
  /**
   * An empty companion object lets other code declare extension functions on
   * AllRoundInfo.Companion.
   */
  companion object
}
