/*
 * Pairs a paged view of SuperCompetitionInfo with a plain paged presenter.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.supercompetition.SuperCompetitionInfo

interface RankContract2 {
    interface View2 : PageContract.PageView<SuperCompetitionInfo, Presenter>
    interface Presenter : PageContract.PagePresenter


}
