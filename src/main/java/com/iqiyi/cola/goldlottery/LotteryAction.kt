/*
 * Declares one action, perform(), taking no arguments and returning nothing.
 */
package com.iqiyi.cola.goldlottery

interface LotteryAction {

    fun perform()
}
