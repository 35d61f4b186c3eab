/*
 * Each invocation as a function sends one pingback of type 20, recording a successful enter on the
 * fightroom page with position 0.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.pingback.PingbackManager2

internal object FightRoomEnterReporter : () -> Unit {
    override fun invoke() {
        reportEnter()
    }

    private fun reportEnter() {
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
            type = "20",
            map = mapOf("rpage" to "fightroom",
                "block" to "fightroom_enter",
                "position" to "0",
                "rseat" to "success")
        ))
    }
}
