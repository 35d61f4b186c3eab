/*
 * Shows the gold lottery bonus page: it loads sign-in and level data, turns it into label maps,
 * and renders them as a header plus three Epoxy body models. `loadLotteryInfo` fills every
 * lateinit field before `setupModels` reads them, so no model can be built before a successful
 * load. Signing in and picking a game each change shared state and call `requestModelBuild`, which
 * reruns the model lambda against the current fields. All Rx subscriptions go into one
 * `CompositeDisposable`, which is cleared when the fragment is destroyed.
 */
package com.iqiyi.cola.goldlottery

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.goldlottery.model.LotterySignInInfo
import com.iqiyi.cola.goldlottery.view.LotteryAdditionBodyModel
import com.iqiyi.cola.goldlottery.view.LotteryAdditionHeaderModel
import com.iqiyi.cola.goldlottery.view.LotteryModel
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.cola.util.runSafely
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.gold_lottery_addition_layout.*
import okhttp3.Interceptor
import retrofit2.Retrofit

class GoldLotteryAdditionFragment : PageStateFragment() {
    /**
     * Built once per fragment instance. Each base URL gets one OkHttpClient/Retrofit pair, cached
     * in `ApiClient.clients`. On a cache miss it creates a client with no interceptors, a Gson
     * converter that parses `Boolean` through `BooleanAdapter`, and the Rx call adapter.
     */
    val api: GoldLotteryApi = run {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // 同一 baseUrl 复用已创建的 OkHttpClient 与 Retrofit
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()
                    )
                )
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        // Logs the cache size, so a growing count shows new base URLs being added.
        Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        clientPair.second.create(GoldLotteryApi::class.java)
    }

    /**
     * Holds the load, sign-in and back-click subscriptions. `onDestroy` clears them together.
     */
    private val disposables = CompositeDisposable()
    private val gameNames = arrayListOf<String>()
    /**
     * These lateinit fields are assigned only in the success branch of `loadLotteryInfo`. Reading
     * them earlier throws.
     */
    private lateinit var gameLevelList: List<LotterySignInInfo.GameLevel>
    private lateinit var gameName: String
    private lateinit var signInPlusMap: Map<String, String>
    private lateinit var userLevelPlusMap: Map<String, String>
    private lateinit var gameLevelPlusMap: Map<String, String>
    /**
     * Maps each game level string to its 1-based position in `gameLevelPlusList`.
     */
    private lateinit var metals: Map<String, Int>

    private var signedDays = 0
    private var signedStatus = 0
    private var userLevel = 0

    private var title: String? = null
    private var rootView: View? = null

    /**
     * Keeps the first inflated view and returns that same view on later calls.
     */
    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.gold_lottery_addition_layout, parent, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the same key that `newInstance` writes. A fragment created without arguments gets a
        // null title.
        title = arguments?.getString("com.iqiyi.cola.goldlottery.GoldLotterySignAdditionActivity.Title")
        titleText?.text = title
        // Throws if the layout has no `leftButton`. Each click finishes the host activity.
        disposables.add(RxView.clicks(leftButton!!)
            .subscribeBy(onNext = { activity?.finish() }))

        bt_game?.setOnClickListener {
            PingbackManager2.send(
                PingbackManager2.buildPingback(
                    type = "20",
                    map = mapOf(
                        "rpage" to "colagoldexplain",
                        "t" to "20",
                        "block" to "colagoldexplain_play",
                        "position" to "0",
                        "reseat" to "play"
                    )
                )
            )
            // Assumes the fragment's context is an Activity; the cast fails otherwise.
            PlayGameWinGoldActivity.launch(context as Activity)
        }


        // Runs on every `onViewCreated`. `onRetry` runs it again.
        loadLotteryInfo()

    }


    private fun loadLotteryInfo() {
        // On error it passes -1 to `setState`. On success it copies the response into the fields,
        // then attaches the tracker, builds the models, and passes 1 to `setState`.
        disposables.add(api.getSignInInfo().toResult()
            .subscribeBy(onError = {
                setState(-1, false)
            }, onSuccess = { lotterySignInInfo ->
                // 赋值
                signedDays = lotterySignInInfo.signInDays
                signedStatus = lotterySignInInfo.signInStatus
                userLevel = lotterySignInInfo.userLevel
                gameLevelList = lotterySignInInfo.gameLevelList.orEmpty()
                gameNames.clear()
                gameLevelList.forEach { gameNames.add(it.gameName ?: "") }
                gameName = gameLevelList.firstOrNull()?.gameName ?: ""
                signInPlusMap = lotterySignInInfo.signInPlusList.orEmpty().run {
                    val map = mutableMapOf<String, String>()
                    // Keys are the rate plus "倍", values are the day count plus "天". A repeated
                    // rate overwrites the earlier entry; for example, rate 2 at day 3 and then
                    // rate 2 at day 5 leave only "2倍"→"5天". `mutableMapOf` keeps insertion order,
                    // so the keys and values arrays below line up index by index.
                    forEach { map["${it.plusRate}倍"] = "${it.signInDay}天" }
                    map
                }
                userLevelPlusMap = lotterySignInInfo.userLevelPlusList.orEmpty().run {
                    val map = mutableMapOf<String, String>()
                    forEach { map["${it.plusRate}倍"] = "Lv.${it.userLevel}" }
                    map
                }
                gameLevelPlusMap = lotterySignInInfo.gameLevelPlusList.orEmpty().run {
                    val map = mutableMapOf<String, String>()
                    forEach { map["${it.plusRate}倍"] = it.gameLevel ?: "" }
                    map
                }
                metals = lotterySignInInfo.gameLevelPlusList.orEmpty().mapIndexed { index, gameLevel ->
                    (gameLevel.gameLevel ?: "") to (index + 1)
                }.toMap()


                setupRecycler(recyclerView)
                setupModels(recyclerView)

                setState(1, false)
            }))
    }

    private fun setupRecycler(view: EpoxyRecyclerView) {
        EpoxyVisibilityTracker().attach(view)
    }

    private fun setupModels(view: EpoxyRecyclerView) {
        // This lambda is rerun on every `requestModelBuild`, reading the fields as they are at
        // that moment.
        view.withModels {
            LotteryAdditionHeaderModel()
                .setIdText(getString(R.string.lottery_tip_title))
                .addTo(this)

            // Kept in a variable so the sign-in error callback can refer to it.
            val signModel = LotteryAdditionBodyModel()
            signModel
                .setMessage(getString(R.string.lottery_addition_sign))
                .setTitle(getString(R.string.lottery_addition_sign))
                .setButtons(signInPlusMap.values.toTypedArray())
                .setItems(signInPlusMap.keys.toTypedArray())
                .setTitleRes(if (signedDays > 7) 7 else signedDays)
                .setSignState(
                    if (signedStatus != 0) LotteryModel.SignState.SIGNED
                    else LotteryModel.SignState.UNSIGN
                )
                .setSignState2 {
                    showAdditionDialog("非连续签到，加成需要重新积累哦~\n连续签到超过7天按7天计算")
                }
                .setOnDismiss {
                    PingbackManager2.send(
                        PingbackManager2.buildPingback(
                            type = "20",
                            map = mapOf(
                                "rpage" to "colagoldexplain",
                                "t" to "20",
                                "block" to "colagoldexplain_signin",
                                "position" to "0",
                                "reseat" to "signin"
                            )
                        )
                    )
                    // Sends the click pingback, then signs in. On success it stores the new days
                    // and status and rebuilds, which refreshes this row. Every error is printed,
                    // but only an `ApiException` shows its message as a toast.
                    disposables.add(api.signIn().toResult()
                        .subscribe({ signIn ->
                            signedDays = signIn.signInDays
                            signedStatus = signIn.signInStatus
                            this@withModels.requestModelBuild()
                        }, { e ->
                            if (e is ApiException) {
                                signModel.runSafely {
                                    Toast.makeText(activity, e.errMessage, Toast.LENGTH_LONG)
                                        .show()
                                }
                            }
                            e.printStackTrace()
                        }))


                }
                .addTo(this)

            LotteryAdditionBodyModel()
                .setMessage(getString(R.string.lottery_addition_personal))
                .setTitle(getString(R.string.lottery_addition_personal))
                .setButtons(userLevelPlusMap.values.toTypedArray())
                .setItems(userLevelPlusMap.keys.toTypedArray())
                .setTitleRes(userLevel)
                .setSignState2 {
                    showAdditionDialog("玩游戏可以不断累积用户经验值，等级就会上升")
                }
                .addTo(this)
            LotteryAdditionBodyModel()
                .setMessage(getString(R.string.lottery_addition_game))
                .setTitle(getString(R.string.lottery_addition_game))
                .setTips(gameNames)
                .setButtons(gameLevelPlusMap.values.toTypedArray())
                .setItems(gameLevelPlusMap.keys.toTypedArray())
                .setTitleRes(findMetalCount(gameName))
                .setIconRes(indexOfGame(gameName))
                .setSignState2 {
                    showAdditionDialog("1v1游戏胜利或者4人游戏获得前2名，就可以升级游戏段位，努力战斗吧！")
                }.setOnSelected {
                    // The selected name replaces `gameName`, and the rebuild picks it up.
                    gameName = it
                    this@withModels.requestModelBuild()
                }.setCancelable(true)
                .addTo(this)
        }
    }

    private fun showAdditionDialog(msg: String) {
        // Uses the host activity's fragment manager; the manager is null when the fragment is
        // detached.
        LotteryAdditionDialog()
            .setMessage(msg)
            .show(activity?.supportFragmentManager, "GoldLotteryAdditionDialogFragment")
    }

    /**
     * Finds the first game with this name and returns the position of its level in `metals`. It
     * returns 1 if that level has no entry, and 0 if no game matches. Example: with levels A, B,
     * C, a game at level B gives 2.
     */
    private fun findMetalCount(gameName: String): Int {
        gameLevelList.forEach {
            if (it.gameName == gameName) {
                return metals[it.gameLevel ?: ""] ?: 1
            }
        }
        return 0
    }

    /**
     * Returns the first matching index. An unknown name also returns 0, the same as the first
     * game's index.
     */
    private fun indexOfGame(gameName: String): Int {
        gameLevelList.forEachIndexed { index, gameLevel ->
            if (gameLevel.gameName == gameName) {
                return index
            }
        }
        return 0
    }

    override fun onResume() {
        super.onResume()
        // Sends a page-view pingback on every resume, not only the first.
        PingbackManager2.send(
            PingbackManager2.buildPingback(
                type = "22",
                map = mapOf(
                    "rpage" to "colagoldexplain",
                    "t" to "22"
                )
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription, including a sign-in request still in flight, so its
        // callbacks do not run after destruction.
        disposables.clear()
    }

    override fun onRetry() {
        loadLotteryInfo()
    }

    companion object {
        /**
         * Stores the title under the key that `onViewCreated` reads. A null title is stored as
         * null.
         */
        fun newInstance(title: String?): GoldLotteryAdditionFragment {
            val fragment = GoldLotteryAdditionFragment()
            val bundle = Bundle().apply {
                putString("com.iqiyi.cola.goldlottery.GoldLotterySignAdditionActivity.Title", title)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
