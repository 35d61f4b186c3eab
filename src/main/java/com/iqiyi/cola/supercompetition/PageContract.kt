/*
 * Generic page contract: a PageView shows rank data of type D or one of several states, and
 * exposes its presenter T through ValueHolder. A PagePresenter adds refresh to Callback2.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder

interface PageContract {
    interface PageView<D, T : PagePresenter> : ValueHolder<T> {
        /**
         * CompetitionPresenter passes the Int returned by getLastRank as rankTopNum. selfInfo is
         * null when there is no self row.
         */
        fun showRank(data: D, selfInfo: SelfRankBinder.SelfRankItem?, appConfig: AppConfig, rankTopNum: Int)

        fun showEmpty()

        fun showError()

        fun showOver()

        fun showTimeout()

        fun showNoNet()

        fun refreshData()

        companion object
    }

    interface PagePresenter : Callback2 {
        fun refresh()
    }
}
