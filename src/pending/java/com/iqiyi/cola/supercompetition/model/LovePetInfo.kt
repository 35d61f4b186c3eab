package com.iqiyi.cola.supercompetition.model

import com.google.a.a.c_2
import com.iqiyi.cola.supercompetition.ChallengeGame

/**
 * campId is nullable, so null can be told apart from 0. The annotation "boxTip" maps to botTips.
 * "campInfos" maps to campsInfo.
 */
data class LovePetInfo(
  @field:c_2(a = "campInfos") var campsInfo: List<CampInfo>? = null,
  @field:c_2(a = "desc") var desc: String? = null,
  @field:c_2(a = "title") var title: String? = null,
  @field:c_2(a = "campId") var campId: Int? = null,
  @field:c_2(a = "challengeEndTime") var challengeEndTime: String? = null,
  @field:c_2(a = "myRankInfo") var myRankInfo: RankInfo? = null,
  @field:c_2(a = "campRankInfo") var campRankInfo: List<CampRankInfo>? = null,
  @field:c_2(a = "challengeGame") var challengeGame: ChallengeGame? = null,
  @field:c_2(a = "rankTopNum") var rankTopNum: Int = 0,
  @field:c_2(a = "boxTip") var botTips: String? = null
)
