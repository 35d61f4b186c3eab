/*
 * Shows a screen where the user watches a rewarded video ad to gain stamina, driven by a ViewState
 * whose setter redraws the views for each state. A tap, throttled and allowed only with network
 * access, fetches the current stamina, stops if it is already full, and otherwise polls the shared
 * VideoAdManager up to twice for a ready ad before showing it or switching to ERROR. Ad callbacks
 * registered in setUpListeners report exposure and closing. On reward they request the mission
 * reward, whose response fills the counts and strengths that the RESULT view reads and is posted
 * as a sticky EventBus event. The polling subscription lives in its own field, while clicks and
 * reward requests share a CompositeDisposable, and onDestroy disposes both.
 */
package com.iqiyi.cola.main

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.gamehall.GameHallApi
import com.iqiyi.cola.gamehall.model.TaskReward
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util2.LoginManager
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.toResult
import com.iqiyi.net.createClient
import com.iqiyi.net.requestCache
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.dialog_watch_advertisement.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class AdvertisementVideoActivity : Activity() {

    /**
     * Current readiness-polling subscription, kept apart from compositeDisposable so a new tap can
     * dispose just the previous poll.
     */
    private var disposable: Disposable? = null
    /**
     * Created in onCreate and disposed in onDestroy; holds the click subscription and each reward
     * request.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Watches done and allowed, shown on the button as "(done/max)"; seeded from the intent and
     * replaced by each reward response.
     */
    private var completeCount: Int = 0
    private var maxCount: Int = 0
    /**
     * Filled only from a reward response and read by the RESULT view and the reward pingback.
     */
    private var earnedStrength: Int = 0//获得的体力值
    private var currentStrength: Int = 0//当前的体力值
    /**
     * Read from the "maxSp" extra and never updated, so when the extra is absent it stays 0 and
     * RESULT reports a full bar for any non-negative current value.
     */
    private var maxStrength: Int = 0//最大的体力值
    /**
     * Set when a reward is granted so the close that follows is not treated as an abandoned video;
     * that close clears it.
     */
    private var adLoading: Boolean = false
    private var missionId: String = ""
    /**
     * Remaining readiness polls: reset to 2 before each poll, decremented per tick, and read by
     * take() when the poll starts.
     */
    private var countdown: Long = 2
    /**
     * Built when the activity is constructed, before onCreate, from ApiConfig.baseUrl at that
     * moment.
     */
    private val apiService: GameHallApi = run {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // one shared OkHttpClient and Retrofit per base URL
        var entry = requestCache[baseUrl]
        if (entry == null) {
            val client = createClient(*interceptors)
            entry = Pair(client, Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build())
            requestCache[baseUrl] = entry
            Logger.debug("okhttp_creater", "create: " + baseUrl + "  httpClientSize = " + requestCache.size)
        }
        entry.second.create(GameHallApi::class.java)

    }
    /**
     * The setter redraws through updateViewForState before storing the value, so it must not run
     * before setContentView; the initial START is never drawn because an initializer bypasses the
     * setter.
     */
    var state: ViewState = ViewState.START
        set(value) {
            updateViewForState(value)
            field = value
        }

    enum class ViewState {
        INIT,
        START,
        LOADING,
        RESULT,
        CLOSE,
        NETWORK_FAILURE,
        TIME_OUT,
        ERROR
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_watch_advertisement)
        compositeDisposable = CompositeDisposable()
        // Missing int extras default to 0.
        maxStrength = intent.getIntExtra("maxSp", 0)
        completeCount = intent.getIntExtra("completeCount", 0)
        maxCount = intent.getIntExtra("maxCount", 0)
        missionId = intent.getStringExtra("missionId")
        // Assigned after setContentView because the setter touches the inflated views; this first
        // draw uses the counts just read.
        state = ViewState.INIT
        setUpListeners()
    }

    private fun setUpListeners() {
        dialog_close.setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }
        // throttleFirst passes one tap per second and drops the rest, so a quick double tap does
        // not start two polls.
        val clickObserver = RxView.clicks(dialog_button)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    if (LoginManager.isNetworkAvailable(this)) {
                        state = ViewState.START
                        // Cancels a poll left from an earlier tap before countdown is reset, so
                        // the old poll stops decrementing the shared counter.
                        disposable?.dispose()
                        countdown = 2
                        disposable = apiService.getStaminaPoints()
                                .toResult()
                                .filter {
                                    // Proceeds only while stamina is below its maximum; a full bar
                                    // ends the stream with no items.
                                    it.staminaPoints < it.maxSp
                                }
                                .flatMapObservable {
                                    // poll every 3 s whether the video ad is ready, at most `countdown` times
                                    Observable.interval(0, 3000, TimeUnit.MILLISECONDS)
                                            .take(countdown)
                                            .map {
                                                // Runs on the interval's scheduler. With countdown 2
                                                // the ticks at 0 s and 3 s leave it at 1 and then 0,
                                                // which the subscriber uses to detect the last poll.
                                                countdown--
                                                Logger.debug("isMediaPrepared", "isMediaPrepared" + VideoAdManager.getInstance().isMediaPrepared() + countdown)
                                                VideoAdManager.getInstance().isMediaPrepared()
                                            }
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ isPrepared ->
                                    if (isPrepared) {
                                        // Disposing inside onNext stops the remaining tick and the
                                        // completion callback, so the view stays in START while
                                        // the video plays.
                                        disposable?.dispose()
                                        VideoAdManager.getInstance().showVideo()
                                        countdown = 2
                                    } else {
                                        Logger.debug("isMediaPrepared count:", countdown.toString() + "")

                                        // Trace with no ready ad: the first tick leaves countdown
                                        // 1 and only sends a pingback; the second leaves 0, so
                                        // ERROR is shown and countdown reset, and the completion
                                        // that follows keeps ERROR because state is no longer
                                        // START.
                                        if (countdown <= 0) {
                                            countdown = 2
                                            state = ViewState.ERROR
                                        }
                                        // Position 4 is sent on every tick that finds no ready ad,
                                        // including the last one.
                                        PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "ad", "block" to "ad1", "rseat" to "ad1_view", "position" to "4")))
                                    }


                                }, {
                                    // Any error from the stamina request or the poll is shown as
                                    // TIME_OUT and sends position 3.
                                    state = ViewState.TIME_OUT
                                    PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "ad", "block" to "ad1", "rseat" to "ad1_view", "position" to "3")))
                                    it.printStackTrace()
                                }, {
                                    // Completing without a shown ad or an error (e.g. strength
                                    // already full) returns the view to INIT.
                                    if (state == ViewState.START) {
                                        state = ViewState.INIT
                                    }
                                })

                    } else {
                        // Offline taps make no request and send the same position 3 as a request
                        // error.
                        state = ViewState.NETWORK_FAILURE
                        PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "ad", "block" to "ad1", "rseat" to "ad1_view", "position" to "3")))
                    }

                })
        // Tied to the composite so onDestroy stops click handling.
        clickObserver.addTo(compositeDisposable)
        // Registers the ad callbacks on the shared VideoAdManager instance; they drive the states
        // once the video is shown.
        VideoAdManager.getInstance().setMediaListener(object : IYumiMediaListener {
            override fun onMediaExposure() {
                // Position 1 marks the ad being exposed.
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "ad", "block" to "ad1", "rseat" to "ad1_view", "position" to "1")))
            }

            override fun onMediaClosed() {
                // onMediaIncentived sets adLoading, so a close after it only clears the flag. A
                // close with no earlier reward shows CLOSE.
                if (adLoading) {
                    adLoading = false
                } else {
                    state = ViewState.CLOSE
                    // Position 2 marks a video closed before any reward.
                    PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "ad", "block" to "ad1", "rseat" to "ad1_view", "position" to "2")))
                }
            }

            override fun onMediaClicked() {
            }

            // The reward request is sent when the ad reports the reward as earned; adLoading makes
            // the later onMediaClosed skip the CLOSE state.
            override fun onMediaIncentived() {
                adLoading = true
                state = ViewState.LOADING
                apiService.gainMissionReward(missionId)
                        .toResult()
                        .map { it.missionInfo }
                        .subscribe({ result: TaskReward ->
                            completeCount = result.completeCount
                            maxCount = result.maxCount
                            earnedStrength = result.earnedStrength
                            currentStrength = result.currentStrength
                            // The fields are assigned before RESULT because updateViewForState
                            // reads them while the setter runs.
                            state = ViewState.RESULT
                            // Sticky, so EventBus keeps this latest reward for subscribers that
                            // register later.
                            EventBus.getDefault().postSticky(TaskRewardSharePreference(result))
                            // Here position carries the earned stamina instead of an outcome code.
                            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rpage" to "ad", "block" to "ad1", "rseat" to "ad1_reward", "position" to earnedStrength.toString())))
                        }, {
                            // A failed reward request also shows TIME_OUT; adLoading stays set, so
                            // the next close only clears it.
                            state = ViewState.TIME_OUT

                            it.printStackTrace()
                        }).addTo(compositeDisposable)

            }


        })
    }

    /**
     * Most branches set visibility and text across the whole layout; START only swaps the button
     * label for its spinner and leaves everything else as the previous state drew it.
     */
    private fun updateViewForState(state: ViewState) {
        when (state) {
            ViewState.INIT -> {
                dialog_cha.visibility = View.VISIBLE
                physical_progressbar.visibility = View.VISIBLE
                physical_progressbar.setShowProgressbar(false)
                dialog_tip.visibility = View.VISIBLE
                dialog_tip.text = "观看视频可以获得随机体力值"
                network_tip.visibility = View.INVISIBLE
                dialog_button.visibility = View.VISIBLE
                // With completeCount 1 and maxCount 5 the label reads "观看视频（1/5）".
                dialog_button.text = "观看视频（$completeCount/$maxCount）"
                button_progress.visibility = View.INVISIBLE
                dialog_progress.visibility = View.INVISIBLE
                dialog_num.visibility = View.VISIBLE
                dialog_num.setBackgroundResource(R.drawable.home_ad_random)
            }
            ViewState.START -> {
                dialog_button.text = ""
                button_progress.visibility = View.VISIBLE
            }
            ViewState.LOADING -> {
                dialog_cha.visibility = View.INVISIBLE
                physical_progressbar.visibility = View.INVISIBLE
                dialog_tip.visibility = View.INVISIBLE
                network_tip.visibility = View.INVISIBLE
                dialog_button.visibility = View.VISIBLE
                dialog_button.text = "观看视频（$completeCount/$maxCount）"
                button_progress.visibility = View.INVISIBLE
                dialog_progress.visibility = View.VISIBLE
                dialog_num.visibility = View.INVISIBLE
            }
            ViewState.RESULT -> {
                dialog_cha.visibility = View.INVISIBLE
                physical_progressbar.visibility = View.VISIBLE
                physical_progressbar.setShowProgressbar(true)
                physical_progressbar.updateProgress(currentStrength, maxStrength)
                dialog_tip.visibility = View.VISIBLE
                dialog_tip.text = "恭喜你获得" + earnedStrength + "点体力"
                network_tip.visibility = View.INVISIBLE
                dialog_button.visibility = View.VISIBLE
                // Example: currentStrength 100 of 100 shows "体力值已满"; with 80 of 100 the counter
                // label is shown instead.
                dialog_button.text = if (currentStrength < maxStrength) "观看视频（$completeCount/$maxCount）" else "体力值已满"
                // Example: 80 of 100 strength but completeCount 5 of 5 keeps the counter label,
                // yet the button is not clickable and gets the grey background.
                dialog_button.isClickable = currentStrength < maxStrength && completeCount < maxCount
                dialog_button.setBackgroundResource(if (dialog_button.isClickable) R.drawable.bg_4977ff_radius_20 else R.drawable.bg_ffcccccc_radius_20)
                button_progress.visibility = View.INVISIBLE
                dialog_progress.visibility = View.INVISIBLE
                dialog_num.visibility = View.INVISIBLE
            }
            ViewState.CLOSE -> {
                dialog_cha.visibility = View.VISIBLE
                physical_progressbar.visibility = View.VISIBLE
                physical_progressbar.setShowProgressbar(false)
                dialog_tip.visibility = View.VISIBLE
                dialog_tip.text = "未完成观看视频，无法获得奖励"
                network_tip.visibility = View.INVISIBLE
                dialog_button.visibility = View.VISIBLE
                dialog_button.setBackgroundResource(R.drawable.bg_4977ff_radius_20)
                dialog_button.text = "观看视频（$completeCount/$maxCount）"
                button_progress.visibility = View.INVISIBLE
                dialog_progress.visibility = View.INVISIBLE
                dialog_num.visibility = View.VISIBLE
                // Shows the failure image instead of the random-reward image used by INIT and the
                // error states.
                dialog_num.setBackgroundResource(R.drawable.home_ad_failure)
            }
            // NETWORK_FAILURE, TIME_OUT and ERROR draw the same layout and differ only in the
            // network_tip text.
            ViewState.NETWORK_FAILURE -> {
                dialog_cha.visibility = View.VISIBLE
                physical_progressbar.visibility = View.VISIBLE
                physical_progressbar.setShowProgressbar(false)
                dialog_tip.visibility = View.VISIBLE
                dialog_tip.text = "观看视频可以获得随机体力值"
                network_tip.visibility = View.VISIBLE
                network_tip.text = "没有网络连接"
                dialog_button.visibility = View.VISIBLE
                dialog_button.text = "观看视频（$completeCount/$maxCount）"
                button_progress.visibility = View.INVISIBLE
                dialog_progress.visibility = View.INVISIBLE
                dialog_num.visibility = View.VISIBLE
                dialog_num.setBackgroundResource(R.drawable.home_ad_random)
            }

            ViewState.TIME_OUT -> {
                dialog_cha.visibility = View.VISIBLE
                physical_progressbar.visibility = View.VISIBLE
                physical_progressbar.setShowProgressbar(false)
                dialog_tip.visibility = View.VISIBLE
                dialog_tip.text = "观看视频可以获得随机体力值"
                network_tip.visibility = View.VISIBLE
                network_tip.text = "网络请求超时，请稍后重试"
                dialog_button.visibility = View.VISIBLE
                dialog_button.text = "观看视频（$completeCount/$maxCount）"
                button_progress.visibility = View.INVISIBLE
                dialog_progress.visibility = View.INVISIBLE
                dialog_num.visibility = View.VISIBLE
                dialog_num.setBackgroundResource(R.drawable.home_ad_random)
            }
            ViewState.ERROR -> {
                dialog_cha.visibility = View.VISIBLE
                physical_progressbar.visibility = View.VISIBLE
                physical_progressbar.setShowProgressbar(false)
                dialog_tip.visibility = View.VISIBLE
                dialog_tip.text = "观看视频可以获得随机体力值"
                network_tip.visibility = View.VISIBLE
                network_tip.text = "当前视频异常请稍后重试"
                dialog_button.visibility = View.VISIBLE
                dialog_button.text = "观看视频（$completeCount/$maxCount）"
                button_progress.visibility = View.INVISIBLE
                dialog_progress.visibility = View.INVISIBLE
                dialog_num.visibility = View.VISIBLE
                dialog_num.setBackgroundResource(R.drawable.home_ad_random)
            }
        }
    }

    override fun onDestroy() {
        // The poll is disposed on its own because it is not in compositeDisposable.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
        // Cancels the click stream and any reward request in flight; anything added to the
        // composite afterwards is disposed at once.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    companion object
}
