package com.iqiyi.cola.goldlottery.view

import com.airbnb.epoxy.kotlinsample.helpers.KotlinEpoxyHolder

/**
 * Holder of a row whose layout is static (the bonus page header); it looks nothing up.
 */
class LotteryPlaceholderHolder : KotlinEpoxyHolder()
