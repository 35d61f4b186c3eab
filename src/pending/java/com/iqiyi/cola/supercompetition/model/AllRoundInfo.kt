package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2

/**
 * Every parameter has a default, so a no-argument constructor exists. The annotation name "desc"
 * differs from competitionDescription.
 */
data class AllRoundInfo(
  @field:c_2(a = "desc") var competitionDescription: String? = null,
  @field:c_2(a = "title") var title: String? = null,
  @field:c_2(a = "challengeEndTime") var challengeEndTime: String? = null,
  @field:c_2(a = "cycleTreasureInfo") var cycleTreasureInfo: CycleTreasureInfo? = null,
  @field:c_2(a = "gameProgressInfoList") var gameProgressInfoList: List<GameProgressInfo>? = null,
  @field:c_2(a = "progressTreasureInfoList") var progressTreasureInfoList: List<ProgressTreasureInfo>? = null,
  @field:c_2(a = "rankInfoList") var rankInfoList: List<RankInfo>? = null,
  @field:c_2(a = "selfProgressInfo") var selfProgressInfo: SelfProgressInfo? = null,
  @field:c_2(a = "rankTopNum") var rankTopLimit: Int = 0
) {
  /**
   * This empty companion allows extension members to be declared on AllRoundInfo.Companion.
   */
  companion object
}
