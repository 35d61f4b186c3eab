/*
 * Holds the lottery state that one JSON object carries: coupon balance, free-draw counters,
 * collect-gold and box timers, sign-in, newcomer-gift and activeness flags, VIP fields, and nested
 * lists of rewards, prizes, collect-gold configs and exchangeable items. Every property is a var
 * with a default, so Gson fills it through the generated no-argument constructor and callers can
 * patch single fields in place later. The nested lists are nullable ArrayLists, so a missing key
 * reads as null, not as an empty list. Timestamps are Long, while counts and status codes are Int.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

/**
 * The generated equals, hashCode and copy use every constructor property, lists included. Since
 * the properties are mutable, changing one alters the hash. copy is shallow, so a copy shares the
 * same list instances as the original.
 */
data class LotteryInfo(
        @SerializedName("ownPieces")
        var ownPieces: Int = 0,
        @SerializedName("freeTimes")
        var freeTimes: Int = 0,
        // 表示是第几次
        @SerializedName("freeSeq")
        var freeSeq: Int = 0,
        @SerializedName("dailyFreeTimes")
        var dailyFreeTimes: Int = 0,
        // 抽奖状态0初始状态，1抽奖开始
        @SerializedName("activityStatus")
        var activityStatus: Int = 0,
        @SerializedName("collectGoldStatus")
        var collectGoldStatus: Int = 0,
        @SerializedName("boxStatus")
        var boxStatus: Int = 0,
        @SerializedName("playGameId")
        var playGameId: Int = 0,
        @SerializedName("piecePrize")
        var piecePrize: Int = 0,
        @SerializedName("gainTimes")
        var gainTimes: Int = 0,
        @SerializedName("needWinTimes")
        var needWinTimes: Int = 0,
        @SerializedName("goldNum")
        var goldNum: Long = 0,
        @SerializedName("nextBoxOpenTime")
        var nextBoxOpenTime: Long = 0,
        @SerializedName("collectTime")
        var collectTime: Long = 0,
        // 每次抽奖消耗的金额
        @SerializedName("oneLotteryCost")
        var oneLotteryCost: Int = 0,
        @SerializedName("nextFreeTime")
        var nextFreeTime: Long = 0,
        @SerializedName("closeTime")
        var closeTime: Long = 0,
        @SerializedName("vipCardStatus")
        var vipCardStatus: Int = 0,
        @SerializedName("signInDays")
        var signInDays: Int = 0,
        // 签到状态0未签到 1已签到
        @SerializedName("signInStatus")
        var signInStatus: Int = 0,
        // 新人礼包0未领取 1已领取 2不满足领取条件
        @SerializedName("newerGiftStatus")
        var newerGiftStatus: Int = 0,
        // 活跃度进度条0不满足条件 1满足
        @SerializedName("activitinessStatus")
        var activitinessStatus: Int = 0,
        // 活跃度剩余机会
        @SerializedName("activitinessFreeTimes")
        var activitinessFreeTimes: Int = 0,
        @SerializedName("freeTimesTip")
        var freeTimesTip: String? = null,
        @SerializedName("tempItem")
        var tempItem: RewardItem? = null,
        @SerializedName("itemList")
        var itemList: ArrayList<RewardItem>? = null,
        @SerializedName("prizeList")
        var prizeList: ArrayList<RewardItem>? = null,
        @SerializedName("collectGoldConfigList")
        var collectGoldConfigList: ArrayList<CollectGoldConfig>? = null,
        @SerializedName("exchangeList")
        var exchangeList: ArrayList<ExchangeRewardItem>? = null,
        // Read by the gold / VIP tab (main/VipFragment): 0 hides the VIP area.
        @SerializedName("vipStatus")
        var vipStatus: Int = 0,
        @SerializedName("vipRedPointStatus")
        var vipRedPointStatus: Int = 0,
        // Above 0 once the user has signed in today.
        @SerializedName("lastSignTime")
        var lastSignTime: Long = 0,
        @SerializedName("lotteryTimes")
        var lotteryTimes: Int = 0,
        @SerializedName("nextFreeTimes")
        var nextFreeTimes: Int = 0,
        // Server time in ms when the current gold-collect cycle started.
        @SerializedName("collectStartTime")
        var collectStartTime: Long = 0
) {
    // This hand-written string stops at exchangeList. vipStatus, vipRedPointStatus, lastSignTime,
    // lotteryTimes, nextFreeTimes and collectStartTime are left out, so a property appears in logs
    // only if it is added here.
    override fun toString(): String {
        // Lists print through their elements' own toString, so exchangeList entries use
        // ExchangeRewardItem's format without priceDesc. A null freeTimesTip prints as 'null'
        // inside the quotes.
        return "LotteryInfo(ownPieces=$ownPieces, freeTimes=$freeTimes, freeSeq=$freeSeq, " +
                "dailyFreeTimes=$dailyFreeTimes, activityStatus=$activityStatus, " +
                "collectGoldStatus=$collectGoldStatus, boxStatus=$boxStatus, playGameId=$playGameId, " +
                "piecePrize=$piecePrize, gainTimes=$gainTimes, needWinTimes=$needWinTimes, goldNum=$goldNum, " +
                "nextBoxOpenTime=$nextBoxOpenTime, collectTime=$collectTime, oneLotteryCost=$oneLotteryCost, " +
                "nextFreeTime=$nextFreeTime, closeTime=$closeTime, vipCardStatus=$vipCardStatus, " +
                "signInDays=$signInDays, signInStatus=$signInStatus, newerGiftStatus=$newerGiftStatus, " +
                "activitinessStatus=$activitinessStatus, activitinessFreeTimes=$activitinessFreeTimes, " +
                "freeTimesTip='$freeTimesTip', tempItem=$tempItem, itemList=$itemList, prizeList=$prizeList, " +
                "collectGoldConfigList=$collectGoldConfigList, exchangeList=$exchangeList)"
    }
}
