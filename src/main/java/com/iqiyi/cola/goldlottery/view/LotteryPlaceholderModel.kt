package com.iqiyi.cola.goldlottery.view

import com.airbnb.epoxy.EpoxyModelWithHolder

/**
 * Base of LotteryAdditionHeaderModel: a row that only shows its layout, with no data to bind.
 */
abstract class LotteryPlaceholderModel : EpoxyModelWithHolder<LotteryPlaceholderHolder>()
