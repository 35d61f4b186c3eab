package com.iqiyi.cola.goldlottery

/**
 * A callback with no arguments, run by the lottery and adventure dialogs when they close or
 * confirm.
 */
interface LotteryAction {
    fun perform()
}
