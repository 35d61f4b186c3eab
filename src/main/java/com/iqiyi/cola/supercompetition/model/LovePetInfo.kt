/*
 * Gson model for a camp-based competition: the camps, descriptive text, the user's camp id and
 * ranking, per-camp rankings, the challenge game and a top-N limit. campId is a nullable Int, so a
 * missing key leaves it null rather than 0, unlike rankTopNum.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.supercompetition.ChallengeGame

data class LovePetInfo(
  @field:SerializedName(value = "campInfos") var campsInfo: List<CampInfo>? = null,
  @field:SerializedName(value = "desc") var desc: String? = null,
  @field:SerializedName(value = "title") var title: String? = null,
  @field:SerializedName(value = "campId") var campId: Int? = null,
  @field:SerializedName(value = "challengeEndTime") var challengeEndTime: String? = null,
  @field:SerializedName(value = "myRankInfo") var myRankInfo: RankInfo? = null,
  @field:SerializedName(value = "campRankInfo") var campRankInfo: List<CampRankInfo>? = null,
  @field:SerializedName(value = "challengeGame") var challengeGame: ChallengeGame? = null,
  @field:SerializedName(value = "rankTopNum") var rankTopNum: Int = 0,
  @field:SerializedName(value = "boxTip") var botTips: String? = null
)
