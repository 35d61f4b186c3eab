/*
 * Loads the championship screen for the view by combining three requests: championship info, app
 * config, and a stored value read with the user's colaId. refresh is the only method that fetches.
 * It saves the first rank entry back to the repository and passes the combined results to the
 * view. The subscriptions collected in disposables are disposed by execute.
 */
package com.iqiyi.cola.supercompetition

import android.util.Log
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.net.ApiException
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class SuperCompetitionPresenter(
        private val view: RankContract2.View2,
        private val repository: CompetitionRepository,
        private val loginSource: LoginSource
) : RankContract2.Presenter {


    private val disposables = CompositeDisposable()

    override fun execute() {
        disposables.dispose()
    }

    /**
     * Singles.zip emits only when all three Singles succeed, and any single failure goes to
     * onError. There a NullPointerException shows the empty state, while an ApiException or any
     * other error shows the error state. On success the first rankInfoList entry is taken as the
     * user's own rank and becomes the SelfRankItem. Its rank is saved with the third result's
     * first value, or -1 when the rank is not a number. The third result's second value reaches
     * showRank as roundNum.
     */
    override fun refresh() {
        Singles.zip(
                repository.getChampionshipInfo(),
                loginSource.getAppConfig(),
                queryRankObservable(loginSource,repository))
                .subscribeBy(
                        onError = {
                            Log.d("StreakPresenter", "start: $it")
                            when (it) {
                                is ApiException -> view.showError()
                                is NullPointerException -> view.showEmpty()
                                else -> view.showError()
                            }
                        },
                        onSuccess = {
                            val rankInfo = it.first.rankInfoList.getOrNull(0)
                            rankInfo?.let { rankInfo -> repository.saveLastSuperRank(it.third.first, rankInfo.rank.toIntOrNull() ?: -1) }
                            val selfRankItem = rankInfo?.run { SelfRankBinder.SelfRankItem(this, 1) }
                            view.showRank(it.first, selfRankItem, it.second,it.third.second)
                        })
                .addTo(disposables)
    }


    /**
     * Fetches the user info first, then asks the repository for the last stored pair under that
     * user's colaId. refresh uses the pair's first value when saving and passes its second value
     * as roundNum.
     */
    private fun queryRankObservable(loginSource: LoginSource,repository: CompetitionRepository): Single<Pair<String, Int>> {
        return loginSource.queryUserInfo().flatMap { repository.getLastSuperRank(it.colaId) }
    }
}
