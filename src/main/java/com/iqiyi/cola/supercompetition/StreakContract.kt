/*
 * Paged view of StreaksInfo that can also show an awarded treasure, paired with a presenter that
 * claims a treasure by id.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.supercompetition.model.AwardInfo
import com.iqiyi.cola.supercompetition.model.StreaksInfo

interface StreakContract {
    interface View2 : PageContract.PageView<StreaksInfo, Presenter> {
        fun showTreasure(treasure: AwardInfo)
    }

    interface Presenter : PageContract.PagePresenter {
        fun receiveTreasure(treasureId: String)
    }

}
