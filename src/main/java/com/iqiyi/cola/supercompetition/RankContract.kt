/*
 * Specializes the page contract for LovePetInfo. It adds a showRank without rankTopNum, a second
 * empty state, and game selection by id on the presenter.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.cola.supercompetition.model.LovePetInfo

interface RankContract {

    interface View2 : PageContract.PageView<LovePetInfo, Presenter> {
        fun showRank(data: LovePetInfo, selfInfo: SelfRankBinder.SelfRankItem?, appConfig: AppConfig)

        fun showEmpty2()
    }

    interface Presenter : PageContract.PagePresenter {
        fun selectGame(gameId: Int)
    }
}
