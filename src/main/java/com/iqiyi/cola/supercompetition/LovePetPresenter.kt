/*
 * Loads the loved-pet ranking screen and reports the outcome to a RankContract.View2. refresh()
 * fetches match info, app config and a stored previous rank in parallel, saves the new rank, then
 * hands everything to the view. selectGame() switches camp before reloading match info and config.
 * Every subscription goes into one CompositeDisposable, which execute() clears to stop pending
 * work.
 */
package com.iqiyi.cola.supercompetition

import android.util.Log
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.models.User
import com.iqiyi.cola.supercompetition.binder.SelfRankBinder
import com.iqiyi.cola.supercompetition.b.CompetitionRepository
import com.iqiyi.net.ApiException
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class LovePetPresenter(
    private val view: RankContract.View2,
    private val repository: CompetitionRepository,
    private val loginSource: LoginSource
) : RankContract.Presenter {

    /**
     * Holds the subscriptions from both refresh() and selectGame(). Each call adds one more, so
     * overlapping calls run side by side until execute() clears them.
     */
    private val disposables = CompositeDisposable()

    override fun refresh() {
        // zip emits only when all three sources succeed. The first failure goes to onError and the
        // other sources are disposed. A NullPointerException shows the empty state; every other
        // error, ApiException included, shows the error state.
        Singles.zip(
            repository.getLovedPetMatchInfo(),
            loginSource.getAppConfig(),
            queryUserRank(loginSource, repository)
        )
            .subscribeBy(onError = { e ->
                Log.d("LovePetPresenter", "start: $e")
                if (e is ApiException) {
                    view.showError()
                } else if (e is NullPointerException) {
                    view.showEmpty()
                } else {
                    view.showError()
                }
            }, onSuccess = {
                val lovePetInfo = it.first
                val userInfo = lovePetInfo.myRankInfo
                repository.saveLastLovePetRank(
                    it.third.first,
                    userInfo?.rank?.toIntOrNull() ?: -1
                )
                view.showRank(
                    lovePetInfo,
                    userInfo?.let { SelfRankBinder.SelfRankItem(it, 4) },
                    it.second,
                    it.third.second
                )
            })
            .addTo(disposables)

    }

    private fun queryUserRank(
        loginSource: LoginSource,
        repository: CompetitionRepository
    ): Single<Pair<String, Int>> {
        // The stored-rank read cannot start until the user info arrives, because it needs that
        // user's colaId.
        return loginSource.queryUserInfo()
            .flatMap(RankQueryMapper(repository))
    }

    /**
     * Switches team, then reloads match info and config. Unlike refresh(), no stored rank is read or
     * saved. On error the list is emptied first, then the error or retry state is shown.
     */
    override fun selectGame(position: Int) {
        repository.chooseLovedPetCamp(position)
            .flatMap {
                // Runs only after the camp choice succeeds. A failed choice skips both loads and
                // goes straight to onError.
                Singles.zip(
                    repository.getLovedPetMatchInfo(),
                    loginSource.getAppConfig()
                )
            }
            .subscribeBy(onError = { e ->
                view.showEmpty2()
                Log.d("LovePetPresenter", "start: $e")
                if (e is ApiException) {
                    view.showError()
                } else if (e is NullPointerException) {
                    view.showEmpty()
                } else {
                    view.showError()
                }
            }, onSuccess = {
                val lovePetInfo = it.first
                val userInfo = lovePetInfo.myRankInfo
                view.showRank(
                    lovePetInfo,
                    userInfo?.let { SelfRankBinder.SelfRankItem(it, 4) },
                    it.second
                )
            })
            .addTo(disposables)
    }

    override fun execute() {
        // clear() disposes running work but keeps the container usable, so refresh() or selectGame()
        // can subscribe again later.
        disposables.clear()
    }

    /**
     * Maps a User to repository.getLastLovePetRank for its colaId. The resulting Single supplies
     * the pair that is zipped into refresh().
     */
    private class RankQueryMapper(private val repository: CompetitionRepository) :
        Function<User, Single<Pair<String, Int>>> {
        override fun apply(user: User): Single<Pair<String, Int>> {
            return repository.getLastLovePetRank(user.colaId)
        }
    }

}
