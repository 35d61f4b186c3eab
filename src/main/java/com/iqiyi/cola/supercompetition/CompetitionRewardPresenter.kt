/*
 * Presents competition rank and reward data. Each callback from the view asks the repository for a
 * single result, subscribes to it, and routes success, empty data or failure to the matching view
 * method. Every subscription goes into one shared composite, so execute can cancel them all at
 * once. The last tapped game rank is kept so a later tab change can reload that game's weekly
 * ranking with the new status.
 */
package com.iqiyi.cola.supercompetition

import com.iqiyi.cola.supercompetition.model.GameRank
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class CompetitionRewardPresenter(
        private val competitionRepository: CompetitionRepository,
        private val view: SuperCompetitionContract.View2
) : SuperCompetitionContract.Presenter {
    private val disposables = CompositeDisposable()
    /**
     * Last game passed to onItemClicked. It stays null until the first click, and while it is null
     * onTabChanged does nothing.
     */
    private var gameRank: GameRank? = null


    override fun onRankSelected(status: Int) {
        val subscription = competitionRepository
                .getGameRankList(status)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = { info ->
                    if (!info.gameRankList.isNullOrEmpty()) {
                        view.showInfo(info)
                    } else {
                        view.showEmpty()
                    }
                }, onError = {
                    if (it is NullPointerException) {
                        view.showEmpty()
                    } else {
                        view.showError(it)
                    }
                })
        subscription.addTo(disposables)
    }

    override fun onItemClicked(gameRank: GameRank, status: Int) {
        this.gameRank = gameRank
        if (!view.isActive()) view.showContent(true)
        val subscription = competitionRepository
                .getWeeklyRankList(gameRank.gameId.toString(),status)
                .subscribeBy(onSuccess = { pair ->
                    val rankList = pair.first
                    view.showLoading(true)
                    view.showContent(false)
                    if (rankList != null && rankList.isNotEmpty()) {
                        view.showRankList(rankList, gameRank)
                        view.showRank(gameRank,pair.second)
                    } else {
                        val rankInfo = pair.second
                        view.showRank(gameRank, rankInfo)
                        view.hideLoading()
                    }
                }, onError = {
                    view.showContent(false)
                    if (it is NullPointerException) {
                        view.hideLoading()
                    } else {
                        view.showError(it)
                    }
                })
        subscription.addTo(disposables)
    }

    override fun onTabChanged(status: Int) {
        // Reloads the stored game with the new status through the same path as a click.
        gameRank?.let {
            onItemClicked(it, status)
        }
    }

    override fun onRetry() {
        val subscription = competitionRepository
                .getRankReward()
                .subscribeBy(onSuccess = {
                    view.showReward(it)
                }, onError = {
                    view.showError(it)
                })
        subscription.addTo(disposables)
    }

    override fun execute() {
        // clear cancels pending requests but leaves the composite usable, so later calls can still
        // add subscriptions.
        disposables.clear()
    }
}
