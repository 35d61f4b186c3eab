package com.iqiyi.cola.gamehall

import com.iqiyi.cola.pingback.PingbackManager2

/**
 * Click pingbacks of the match halls' role choosers, on the halls' page and block (rpage 6, block 61, as their
 * start button sends with position 2); a role tap is position 1.
 */
object GameHallTracker {

    fun trackRoleSelect() {
        PingbackManager2.send(
            PingbackManager2.buildPingback(
                type = "20", map = mapOf(
                    "rpage" to "6",
                    "block" to "61",
                    "position" to "1"
                )
            )
        )
    }
}
