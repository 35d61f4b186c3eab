/*
 * Shows last week's rank list on top of BaseWeeklyCompetitionFragment. It hides the right button,
 * sets the title and tips texts, and uses its own empty message. It also sends a page pingback on
 * every resume.
 */
package com.iqiyi.cola.supercompetition

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send

class LastWeekRankFragment : BaseWeeklyCompetitionFragment() {


    companion object {
        /**
         * The gameId, 0 by default, is stored under the full key string shown here.
         */
        fun newInstance(gameId: Int = 0): LastWeekRankFragment {
            val fragment = LastWeekRankFragment()
            val args = Bundle()
            args.putInt("com.iqiyi.cola.supercompetition.BaseWeeklyCompetitionFragment.TARGET_GAME_ID", gameId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These views are set up before super.onViewCreated runs.
        rightTextButton?.visibility = View.GONE
        titleText?.text = getText(R.string.str_last_week_rank_list)
        view.findViewById<TextView>(R.id.tipsTv).text = getText(R.string.str_last_week_tips)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showEmpty() {
        // Set before super.showEmpty, so the empty state uses this message.
        setEmptyMessage("上周没有开赛,请期待一下本周的榜单吧")
        super.showEmpty()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so every return to the page sends another type 22 pingback with
        // rpage colaweekrankbefore.
        PingbackManager2.send(PingbackManager2.buildPingback(type = "22", map = mapOf("rpage" to "colaweekrankbefore", "ce" to "", "hu" to "")))
    }

    override fun useStatusBarPadding(): Int {
        return 1
    }
}
