/*
 * Maps a tab index to a pingback page name and sends a type 22 pingback with that name as rpage.
 */
package com.iqiyi.cola.main

import android.util.Log
import com.iqiyi.cola.pingback.PingbackManager2

class ReportPageShowLambda(private val page: Int) : () -> Unit {
    override fun invoke() {
        val currentPage = when (page) {
            MainActivity.homeTabIndex -> "colaindex"
            MainActivity.chatTabIndex -> "colachat"
            MainActivity.mineTabIndex -> "colame"
            else -> "colaindex"
        }
        Log.d("MainActivity", "pageShowPingback: currentPage")
        // Only the chat and mine tabs send anything; the home index and any unknown index both
        // yield "colaindex" and are skipped.
        if (page != MainActivity.homeTabIndex && currentPage != "colaindex") {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "22",
                    map = mapOf("rpage" to currentPage))
            )
        }
    }
}
