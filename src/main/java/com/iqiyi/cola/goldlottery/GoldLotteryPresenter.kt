/*
 * Runs the gold-lottery network calls and countdown, turning each API Single into a plain result
 * with toResult and passing the outcome to the view. Every subscription goes into one
 * CompositeDisposable, which execute disposes. After that, the container disposes anything added
 * to it at once, so execute must come last. Failure handling differs by call: the loads report to
 * the view and show a toast, receiveReward only shows a toast, and doLottery routes server error
 * codes to different view methods.
 */
package com.iqiyi.cola.goldlottery

import android.content.Context
import android.widget.Toast
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.goldlottery.model.LotteryActivityInfo
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import com.iqiyi.net.ApiException
import com.iqiyi.net.toResult
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class GoldLotteryPresenter(
        val context: Context,
        val view: GoldLotteryContract.View2,
        private val api: GoldLotteryApi,
        var pendingCount: Int = 0
) : GoldLotteryContract.Presenter {


    private val disposables = CompositeDisposable()

    fun loadLotteryInfo(){
        val d = api.getLotteryInfo().toResult()
                .subscribe(
                        {
                            view.showLotteryInfo(it)
                        },
                        {
                            view.lotteryApiFailed(it.message ?: "")
                            Toast.makeText(context,it.message,Toast.LENGTH_LONG).show()
                        }
                )
        disposables.add(d)
    }

    fun loadAllInfo() {
        val lotInfoSingle = api.getLotteryInfo()
        val activityInfoSingle = api.getActivityInfo(0)

        // Both requests must succeed before the view changes; if either fails, zip reports a
        // single error and no partial info is shown. On success, the activity info is shown before
        // the lottery info.
        val d = Single.zip(lotInfoSingle.toResult(), activityInfoSingle.toResult(), BiFunction<LotteryInfo, LotteryActivityInfo, Pair<LotteryInfo, LotteryActivityInfo>> { t1, t2 ->
            t1 to t2
        })
                .subscribe(
                        {
                            pendingCount = 0
                            view.showActivityInfo(it.second)
                            view.showLotteryInfo(it.first)
                        },
                        {
                            view.lotteryApiFailed(it.message ?: "")
                            Toast.makeText(context,it.message,Toast.LENGTH_LONG).show()
                        }
                )
        disposables.add(d)
    }

    fun receiveReward() {
        val d = api.receiveReward()
                .toResult()
                .subscribe(
                        {
                            view.showRewardResult(it)
                        },
                        {
                            Toast.makeText(context,it.message,Toast.LENGTH_LONG).show()
                        }
                )
        disposables.add(d)
    }

    fun doLottery(type: Int) {
        val d = api.doLottery(type)
                .toResult()
                .subscribe(
                        {

                        },
                        {
                            // Code E02002 flags the failure as needing a login, and E02005 goes to
                            // showCardError. Any other error, including one that is not an
                            // ApiException, goes to lotteryApiFailed without the login flag.
                            if(it is ApiException&&it.code=="E02002"){
                                view.lotteryApiFailed(it.message,true)
                            }else if(it is ApiException&&it.code=="E02005"){
                                view.showCardError(it.message)
                            }else {
                                view.lotteryApiFailed(it.message)
                            }
                        }
                )
        disposables.add(d)
    }

    private var countdownDisposable: Disposable? = null
    fun startCountdown(time: Long) {
        // Disposing the previous countdown first means only one runs at a time, and a restart
        // begins again from the first tick.
        countdownDisposable?.dispose()
        // intervalRange emits `time` ticks, the first at once and then one per second. For
        // example, time 5 ticks at 0 to 4 seconds and then completes, which calls
        // onCountdownFinished on the main thread; time 0 completes without ticking.
        countdownDisposable = Flowable.intervalRange(0L, time, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    view.showCountdown(ServerTimeManager.formatCountdown(time))
                }
                .doOnComplete {
                    view.onCountdownFinished()
                }
                .subscribe(
                        {

                        },
                        {

                        }
                )
        // Adding it to the shared container lets execute stop a running countdown as well.
        countdownDisposable?.let {
            it.addTo(disposables)
        }
    }


    /**
     * Disposes every subscription, the countdown included; later calls on this presenter are
     * cancelled as soon as they subscribe.
     */
    override fun execute() {
        disposables.dispose()
    }
}
