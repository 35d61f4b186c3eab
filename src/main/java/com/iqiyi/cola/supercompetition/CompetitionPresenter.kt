/*
 * Loads the all-round competition page and handles treasure draws for a View2. refresh zips the
 * challenge info, the app config and the stored last rank, saves the user's current rank, then
 * hands everything to showRank. openTreasure and claimTreasure each draw a treasure on the main
 * thread and refresh the page before notifying the view. All subscriptions go into one
 * CompositeDisposable, which execute disposes.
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

class CompetitionPresenter(private val view: CompetitionContract.View2, private val repository: CompetitionRepository, private val loginSource: LoginSource) : CompetitionContract.Presenter {

    private val disposables = CompositeDisposable()

    /**
     * zip emits only after all three sources succeed. If any one fails, only the error handler
     * runs.
     */
    override fun refresh() {
        Singles.zip(
                repository.getChallengeInfo(),
                loginSource.getAppConfig(),
                queryLastRank(loginSource, repository))
                .subscribeBy({ error ->
                    Log.d("AllRoundCompetition", "start: $error")
                    // A NullPointerException is shown as the competition being over. ApiException
                    // and every other error show the empty state.
                    when (error) {
                        is ApiException -> {
                            view.showEmpty()
                        }
                        is NullPointerException -> {
                            view.showOver()
                        }
                        else -> {
                            view.showEmpty()
                        }
                    }
                }, { t ->
                    val selfInfo = t.first.rankInfoList?.firstOrNull()

                    selfInfo?.let {
                        // A rank of "12" is stored as 12. A rank that is not numeric is stored as
                        // -1.
                        val rank = it.rank.toIntOrNull() ?: -1
                        // The rank is stored under the string that getLastRank returned.
                        repository.saveLastRank(t.third.first, rank)
                    }

                    // selfInfo is null when rankInfoList is empty, and then no self row is bound.
                    // The Int from getLastRank is passed as rankTopNum.
                    view.showRank(t.first, selfInfo?.let { SelfRankBinder.SelfRankItem(it) }, t.second, t.third.second)
                })
                .addTo(disposables)
    }

    private fun queryLastRank(loginSource: LoginSource, repository: CompetitionRepository): Single<Pair<String, Int>> {
        // The user's colaId feeds getLastRank, so a failed user lookup fails the whole refresh.
        return loginSource.queryUserInfo().flatMap { repository.getLastRank(it.colaId) }
    }

    override fun openTreasure(treasureId: String) {
        // observeOn moves the callbacks to the main thread, so the view methods run on the UI
        // thread.
        repository.drawChallengeTreasure(treasureId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ error ->
                    if (error is ApiException) {
                        // Only the no-network and timeout codes reach the view. Other codes, and
                        // errors that are not ApiException, are dropped without feedback.
                        when (error.code) {
                            ErrorCode.noNetwork.code -> {
                                view.showNoNet()
                            }
                            ErrorCode.timeout.code -> {
                                view.showTimeout()
                            }
                        }
                    }
                }, { data ->
                    refresh()
                    // refresh only starts an async reload, so the opened-treasure view runs before
                    // the new data arrives.
                    view.showTreasureOpened(data)
                })
                .addTo(disposables)
    }

    override fun claimTreasure(treasureId: String) {
        repository.drawChallengeTreasure(treasureId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ error ->
                    if (error is ApiException) {
                        // Same error mapping as openTreasure: only no-network and timeout are
                        // reported.
                        when (error.code) {
                            ErrorCode.noNetwork.code -> {
                                view.showNoNet()
                            }
                            ErrorCode.timeout.code -> {
                                view.showTimeout()
                            }
                        }
                    }
                }, { data ->
                    refresh()
                    view.showTreasureClaimed(data)
                })
                .addTo(disposables)
    }

    override fun execute() {
        // Once the composite is disposed, any subscription later added by refresh or a treasure
        // call is disposed at once, so this ends the presenter's work.
        disposables.dispose()
    }
}
