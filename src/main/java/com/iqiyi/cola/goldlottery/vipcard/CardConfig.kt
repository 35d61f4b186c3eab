package com.iqiyi.cola.goldlottery.vipcard

/**
 * Layout of the VIP card stack: how many cards show, how much each lower card shrinks and
 * drops, and how far a drag goes before it counts as a swipe.
 */
object CardConfig {
    const val MAX_SHOW_COUNT = 3
    const val SCALE_GAP = 0.05f
    const val TRANS_Y_GAP_DP = 12f
    const val SWIPE_THRESHOLD_RATIO = 0.3f
}
