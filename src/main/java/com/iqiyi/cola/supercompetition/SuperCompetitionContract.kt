/*
 * Declares the contract between a weekly competition screen and its presenter. The view side
 * exposes display calls for loading, empty, content, rank list, single rank, competition info,
 * reward and error states. The presenter side receives item clicks, rank and tab selections and
 * retry requests.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
import com.iqiyi.cola.supercompetition.model.GameRank
import com.iqiyi.cola.supercompetition.model.RankInfo
import com.iqiyi.cola.supercompetition.model.WeeklyCompetitionInfo
import com.iqiyi.cola.supercompetition.model.WeeklyRewardInfo

interface SuperCompetitionContract {

    /**
     * The view reaches its Presenter through ValueHolder, so the two sides stay linked without
     * concrete types.
     */
    interface View2 : ValueHolder<Presenter> {
        fun isActive(): Boolean

        fun showLoading(active: Boolean)

        fun showEmpty()

        fun showContent(showSystemMessage: Boolean)

        fun hideLoading()

        fun showRankList(rank: List<RankInfo>,gameRank: GameRank)

        fun showRank(gameRank: GameRank,rank:RankInfo)

        fun showInfo(info: WeeklyCompetitionInfo)

        fun showReward(rankInfo: WeeklyRewardInfo)

        fun showError(e: Throwable)

    }

    interface Presenter : Callback2{
        fun onItemClicked(gameRank: GameRank, position: Int)

        fun onRankSelected(position: Int)

        fun onTabChanged(position: Int)

        fun  onRetry()
    }
}
