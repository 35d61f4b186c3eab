/*
 * Gson model of the lottery result nested in JoinLotteryVipResponse. Its text fields are nullable,
 * while vipPieceCount and actionType are plain Ints.
 */
package com.iqiyi.cola.vip.model

import com.google.gson.annotations.SerializedName

data class LotteryResult(
        @SerializedName("title")
        var title: String?,


        @SerializedName("topDescription")
        var topDescription: String?,

        @SerializedName("cardIcon")
        var cardIcon: String?,

        @SerializedName("vipPieceCount")
        var vipPieceCount: Int,

        @SerializedName("actionType")
        var actionType: Int,

        @SerializedName("buttonText")
        var buttonText: String?
)
