/*
 * Narrows the page contract to AllRoundInfo data, and adds treasure opening and claiming, each
 * keyed by a treasure id and answered with AwardInfo.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.supercompetition.model.AllRoundInfo
import com.iqiyi.cola.supercompetition.model.AwardInfo

interface CompetitionContract {

    interface View2 : PageContract.PageView<AllRoundInfo, Presenter> {
        fun showTreasureOpened(data: AwardInfo)

        fun showTreasureClaimed(data: AwardInfo)
    }

    interface Presenter : PageContract.PagePresenter {
        fun openTreasure(treasureId: String)

        fun claimTreasure(treasureId: String)
    }
}
