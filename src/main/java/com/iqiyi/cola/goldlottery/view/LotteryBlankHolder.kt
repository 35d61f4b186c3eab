package com.iqiyi.cola.goldlottery.view

import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder

/**
 * The loading row declares no views of its own.
 */
class LotteryBlankHolder : KotlinEpoxyHolder()
