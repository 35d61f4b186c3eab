/*
 * Shows this week's ranking screen on top of the shared weekly competition fragment. It sets this
 * week's titles and tips, and its right button sends a pingback and slides to the last-week
 * ranking. It also sets its own empty message and sends a pingback on each resume.
 */
package com.iqiyi.cola.supercompetition

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send

class WeeklyRankFragment : BaseWeeklyCompetitionFragment() {

    companion object {

        /**
         * Stores the target game id, defaulting to 0, in the arguments under a key named after
         * BaseWeeklyCompetitionFragment.
         */
        fun newInstance(targetGameId: Int= 0): WeeklyRankFragment {
            return WeeklyRankFragment().apply {
                arguments = Bundle().apply {
                    putInt("com.iqiyi.cola.supercompetition.BaseWeeklyCompetitionFragment.TARGET_GAME_ID", targetGameId)
                }
            }
        }
    }

    /**
     * The texts and click listener are set before super.onViewCreated runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rightTextButton?.text = getText(R.string.str_last_week_rank_list)
        titleText?.text = getText(R.string.str_this_week_rank_list)
        view!!.findViewById<TextView>(ViewIds.Id.tipsTv).text = getText(R.string.str_this_week_tips)

        rightTextButton?.setOnClickListener {
            PingbackManager2.instance.buildPingback( type = "20",
                    map = mapOf("rpage" to "colaweekrank","block" to "colaweekrank_weeknow","rseat" to "rankbefore",
                            "position" to "0","r" to "")).let { PingbackManager2.send(it) }
            gotoLastWeekRank()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Replaces the activity's whole content view with LastWeekRankFragment, using slide animations
     * for enter, exit, pop-enter and pop-exit. The transaction is added to the back stack, so Back
     * returns here; gameId is not passed on.
     */
    override fun gotoLastWeekRank(gameId: Int) {
        fragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.slide_right_in_no_alpha, R.anim.slide_left_out_no_alpha,
                R.anim.slide_left_in_no_alpha, R.anim.slide_right_out_no_alpha)
                ?.replace(android.R.id.content, LastWeekRankFragment.newInstance())
                ?.addToBackStack(null)
                ?.commit()

    }

    override fun showEmpty() {
        // The message is set before the base class shows the empty state.
        setEmptyMessage("本周暂未开赛")
        super.showEmpty()
    }

    override fun onResume() {
        super.onResume()
        // A type 22 page pingback goes out on every resume, not only the first show.
        PingbackManager2.instance.buildPingback(type ="22", map = mapOf("rpage" to "colaweekranknow","ce" to "","hu" to "")).let{
            PingbackManager2.send(it)
        }
    }

    override fun useStatusBarPadding() = 0
}
