/*
 * Gson model of the joinLottery reply, bundling an optional countdown, an optional result, a
 * nullable winner array and an Int resultShow.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

data class JoinLotteryVipResponse(

        @SerializedName("lotteryCountDown")
        var lotteryCountDown: LotteryCountDown?,

        @SerializedName("lotteryResult")
        var lotteryResult: LotteryResult?,

        @SerializedName("winnerList")
        var winnerList: Array<UserWinner>?,

        @SerializedName("resultShow")
        var resultShow: Int
)
