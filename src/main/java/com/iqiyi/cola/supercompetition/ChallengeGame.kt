/*
 * Gson-mapped game entry; isEnable has no SerializedName, so it is read under its field name and
 * can be changed later.
 */
package com.iqiyi.cola.supercompetition

import com.google.gson.annotations.SerializedName

data class ChallengeGame(@SerializedName("gameIcon") val gameIcon: String?,
                         @SerializedName("gameId") val gameId: Int,
                         @SerializedName("gameName") val gameName: String?,
                         var isEnable: Boolean?)
