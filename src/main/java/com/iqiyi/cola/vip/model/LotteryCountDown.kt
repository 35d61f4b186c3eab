/*
 * Gson model of the countdown part of a joinLottery reply, nested in JoinLotteryVipResponse. Every
 * text field is nullable. lotteryDrawTime is a Long, joinUserCount and actionType are Ints, and
 * vipCardCount is held as a String rather than a number.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

data class LotteryCountDown(
        @SerializedName("title")
        var title: String?,

        @SerializedName("lotteryDrawTime")
        var lotteryDrawTime: Long,

        @SerializedName("topDescription")
        var topDescription: String?,

        @SerializedName("cardIcon")
        var cardIcon: String?,

        @SerializedName("joinUserCount")
        var joinUserCount: Int,

        @SerializedName("vipCardCount")
        var vipCardCount: String?,


        @SerializedName("actionType")
        var actionType: Int,

        @SerializedName("buttonText")
        var buttonText: String?,

        @SerializedName("bottomDescription")
        var bottomDescription: String?,

        @SerializedName("boxDescription")
        var boxDescription: String?
)
