/*
 * Gson model of the getLotteryJoinData reply, which carries only the joinUserCount integer.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

data class LotteryJoinData(

		@SerializedName("joinUserCount")
		var joinUserCount: Int
)
