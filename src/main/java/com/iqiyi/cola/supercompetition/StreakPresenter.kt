/*
 * Loads streak match info, app config and the user's last stored rank together for the streak
 * view, and claims treasures. refresh zips three Singles and stores the first rank entry as the
 * new last rank. receiveTreasure draws a treasure and then refreshes. Every subscription joins one
 * CompositeDisposable that execute clears.
 */
package com.iqiyi.cola.supercompetition

import android.util.Log
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.net.ApiException
import com.iqiyi.net.ErrorCode
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class StreakPresenter(private val view: StreakContract.View2,
        private val repository: CompetitionRepository, private val loginSource: LoginSource) : StreakContract.Presenter {


    private val disposables: CompositeDisposable = CompositeDisposable()


    /**
     * Fetches user info first, then looks up the last rank by its colaId; an error in either step
     * fails the whole Single.
     */
    private fun queryRankForUser(loginSource: LoginSource,
            repository: CompetitionRepository): Single<Pair<String, Int>> =
            loginSource.queryUserInfo().flatMap {
                repository.getLastRank(it.colaId)
            }

    override fun refresh() {
        // Zip emits only when all three sources succeed; a NullPointerException from any source
        // shows the over state, and every other error shows empty.
        Singles.zip(repository.getStreakMatchInfo(),
                loginSource.getAppConfig(),
                queryRankForUser(loginSource, repository))
                .subscribeBy(onError = {
                    Log.d("StreakPresenter", "start: $it")
                    when (it) {
                        is ApiException -> view.showEmpty()
                        is NullPointerException -> view.showOver()
                        else -> view.showEmpty()
                    }
                }, onSuccess = { (first, appConfig, third) ->
                    val selfRank = if (first.rankInfoList!!.isNotEmpty()) {
                        first.rankInfoList!![0].let {
                            // Ranks that do not parse as numbers are saved as -1, e.g. "12" saves
                            // 12 and "-" saves -1.
                            repository.saveLastRank(third.first, it.rank.toIntOrNull()
                                    ?: -1)
                            SelfRankBinder.SelfRankItem(it, 3)
                        }
                    } else null
                    view.showRank(first, selfRank, appConfig, third.second)
                }).addTo(disposables)
    }

    override fun receiveTreasure(treasureId: String) {
        // On success, refresh is started before showTreasure, so the rank data reloads after every
        // claim.
        repository.drawChallengeTreasure(treasureId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    if (it is ApiException) {
                        val code = it.code
                        // Only these two ApiException codes change the view; other codes and
                        // non-API errors are dropped silently.
                        when (code) {
                            ErrorCode.parseError.code -> view.showNoNet()
                            ErrorCode.profileUnedited.code -> view.showTimeout()
                        }
                    }
                }, onSuccess = {
                    refresh()
                    view.showTreasure(it)
                }).addTo(disposables)
    }

    override fun execute() {
        // clear disposes the current subscriptions but keeps the container usable, so refresh can
        // subscribe again afterwards.
        disposables.clear()
    }

}
