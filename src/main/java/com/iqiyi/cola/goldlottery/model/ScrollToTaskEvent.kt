package com.iqiyi.cola.goldlottery.model

/**
 * EventBus event that asks VipFragment to scroll to its task area.
 */
class ScrollToTaskEvent
