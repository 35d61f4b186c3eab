/*
 * Pairs the gold-lottery view callbacks with the presenter type. The view holds its presenter
 * through ValueHolder, and GoldLotteryPresenter uses Callback2's execute to dispose its work.
 */
package com.iqiyi.cola.goldlottery

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
import com.iqiyi.cola.goldlottery.model.LotteryActivityInfo
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import com.iqiyi.cola.goldlottery.model.LotteryReceiveItem

interface GoldLotteryContract {
    interface View2 : ValueHolder<Presenter> {
        fun showLotteryInfo(lotteryInfo: LotteryInfo)
        fun showActivityInfo(info: LotteryActivityInfo)
        fun showRewardResult(item: LotteryReceiveItem)
        /**
         * needLogin defaults to false, and GoldLotteryPresenter sets it to true only for error
         * code E02002.
         */
        fun lotteryApiFailed(msg: String?, needLogin: Boolean = false)
        fun showCardError(msg: String?)
        fun showCountdown(str: String)
        fun onCountdownFinished()
    }

    interface Presenter : Callback2
}
