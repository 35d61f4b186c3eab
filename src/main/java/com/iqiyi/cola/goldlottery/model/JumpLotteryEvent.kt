package com.iqiyi.cola.goldlottery.model

/**
 * EventBus event posted by MainActivity when it opens the lottery page.
 */
class JumpLotteryEvent
