/*
 * Rx mapping function that reorders a LotteryInfo's reward items so those with exchangeState 0
 * come first. Each group keeps its original order. The reordered list is returned paired with the
 * user's ownPieces count.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.goldlottery.model.ExchangeRewardItem
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import io.reactivex.functions.Function

private object LotteryItemPartitioner : Function<LotteryInfo, Pair<ArrayList<ExchangeRewardItem>, Int>> {
    override fun apply(info: LotteryInfo): Pair<ArrayList<ExchangeRewardItem>, Int> {
        val zeroArray = arrayListOf<ExchangeRewardItem>()
        val nonZeroArray = arrayListOf<ExchangeRewardItem>()
        val exchangeList = arrayListOf<ExchangeRewardItem>()

        // A null exchangeList is treated as empty, which yields an empty list paired with
        // ownPieces.
        for (item in info.exchangeList ?: emptyList<ExchangeRewardItem>()) {
            if (item.exchangeState == 0) {
                zeroArray.add(item)
                continue
            }

            nonZeroArray.add(item)
        }

        // The zero-state items are appended first. For example, states 1,0,2,0 come out as
        // 0,0,1,2, and the two zero items keep their input order.
        exchangeList.addAll(zeroArray)
        exchangeList.addAll(nonZeroArray)

        // 第一个是奖品列表（exchangeState 为 0 的在前），第二个是自己的碎片数量
        return Pair(exchangeList, info.ownPieces)
    }

}
