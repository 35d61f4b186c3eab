package com.iqiyi.cola.goldlottery.view

import com.airbnb.epoxy.EpoxyModelWithHolder

/**
 * Base of SignInLoadingViewModel: a row that only shows its layout.
 */
abstract class LotteryBlankModel : EpoxyModelWithHolder<LotteryBlankHolder>()
