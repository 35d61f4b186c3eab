/*
 * Shows a per-game leaderboard: a horizontal snapping strip of games picks the current game, and a
 * vertical list plus a self panel show the rank data fetched for it. The strip adapter's
 * selectedPosition and the selectedGameId field together hold the selection. onResume, item taps
 * and the idle scroll state each set them and call fetchGameRank, which builds or reuses a cached
 * Retrofit client and hands a response to bindRankData only while it still matches the selected
 * game. bindRankData rebuilds the rank list, then looks up the current user asynchronously to mark
 * their place. The play button checks stamina against the game's stored requirement on an io
 * thread before launching the game by URI.
 */
package com.iqiyi.cola.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.LinearSnapHelper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.api.ColaApi
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.model.GameRank
import com.iqiyi.cola.user.model.GameRankResponse
import com.iqiyi.cola.user.widget.UserGameRankDelegate
import com.iqiyi.cola.user.widget.GameRankAdapter
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Interceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class UserRankActivity : PushDispatchActivity() {

    companion object

    /**
     * Zero means no game has been chosen yet; onResume then takes one from the launching intent,
     * and later resumes keep the last tap or snap choice.
     */
    private var selectedGameId = 0
    /**
     * Shared by the strip, which it snaps so one item rests centred, and by the scroll listener,
     * which asks it for that item when scrolling stops.
     */
    val snapHelper = LinearSnapHelper()
    /**
     * Indexes here match adapter positions because the same list is passed to GameRankAdapter;
     * every selectedPosition is turned into a game through this list.
     */
    private var games: List<GameDetail> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before initViews so that the adapter is built over the real game list.
        games = GameAssetManager.getInstance(this).gameDetails
        setContentView(R.layout.activity_user_rank)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        PingbackManager2.send(
            PingbackManager2.buildPingback(
                type = "22",
                map = mapOf(
                    "rpage" to "colarank"
                )
            )
        )
        val gameList = findViewById<RecyclerView>(ViewIds.Id.gameList)
        // With no games there is nothing to select or fetch, so only the pingback is sent.
        if (games.size < 1) {
            return
        }
        // Only a first resume reads the intent; a missing GAME_ID extra falls back to the first
        // game's id.
        if (selectedGameId == 0) {
            selectedGameId =
                    intent.getIntExtra("GAME_ID", games[0].gameId)
        }

        var position = 0
        // Finds the index of the selected id; if several match, the last wins, and if none
        // matches, position stays 0 and the first game is shown.
        games.forEachIndexed { index, gameDetail ->
            if (gameDetail.gameId == selectedGameId) {
                position = index
            }
        }

        // Highlight, refresh and fetch happen here directly rather than waiting for the scroll
        // listener's idle branch.
        gameList.smoothScrollToPosition(position)
        (findViewById<RecyclerView>(ViewIds.Id.gameList).adapter as GameRankAdapter).selectedPosition =
                position
        findViewById<RecyclerView>(ViewIds.Id.gameList).adapter?.notifyDataSetChanged()
        // Fetches by the resolved position rather than by selectedGameId, so an id not in the list
        // still yields the first game's rank.
        fetchGameRank(games[position].gameId)
    }

    private fun initViews() {

        findViewById<ImageView>(ViewIds.Id.backIV).apply {
            setOnClickListener {
                onBackPressed()
            }
        }

        val cover = findViewById<FrameLayout>(ViewIds.Id.cover)
        val lp = cover.layoutParams
        // Cover height keeps a 290:750 ratio to screen width; for example, 1080 px wide gives
        // 1080*290/750 = 417.6, truncated to 417 px.
        lp.height = (ScreenUtils.getScreenWidth(this@UserRankActivity) * 290f / 750f).toInt()
        cover.layoutParams = lp

        findViewById<RecyclerView>(ViewIds.Id.gameList).apply {
            // Equal left and right padding of 37.2% of screen width, for example 401 px each on a
            // 1080 px screen, leaves the middle 25.6% as the content area.
            setPadding(
                (ScreenUtils.getScreenWidth(this@UserRankActivity) * 0.372f).toInt(),
                ToastUtils.dp2px(this@UserRankActivity, 25f).toInt(),
                (ScreenUtils.getScreenWidth(this@UserRankActivity) * 0.372f).toInt(),
                0
            )
            val layoutManager = LinearLayoutManager(this@apply.context,
                    LinearLayoutManager.HORIZONTAL, false)
            this@apply.layoutManager = layoutManager
            snapHelper.attachToRecyclerView(this@apply)
            // A tap changes selectedGameId and fetches at once, but selectedPosition changes only
            // when the smooth scroll reaches idle. Until then fetchGameRank's response check
            // compares against the old position, and the idle branch then fetches again for the
            // snapped game.
            adapter = GameRankAdapter(games) { item ->
                val position = games.indexOf(item)
                selectedGameId = item.gameId
                this@apply.smoothScrollToPosition(position)
                fetchGameRank(item.gameId)
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                        "rpage" to "Colagamelevel",
                        "block" to "Colagamelevel_set",
                        "position" to "0",
                        "rseat" to "Colagamelevel_set_${item.gameId}"
                )))
            }
            this@apply.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // When scrolling stops, the item the snap helper centres becomes the
                        // selection and its rank is fetched.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val snapView = snapHelper.findSnapView(recyclerView.layoutManager)
                            // If no snap view is found, selectedPosition keeps its value, which is
                            // -1 after a drag, so the check below skips the fetch.
                            snapView?.let {
                                (recyclerView.adapter as GameRankAdapter).selectedPosition =
                                        recyclerView.layoutManager!!.getPosition(snapView)
                            }
                            recyclerView.adapter?.notifyDataSetChanged()
                            if ((recyclerView.adapter as GameRankAdapter).selectedPosition >= 0) {
                                if (games.isEmpty()) return
                                selectedGameId = games[(recyclerView.adapter as GameRankAdapter).selectedPosition].gameId
                                fetchGameRank(games[(recyclerView.adapter as GameRankAdapter).selectedPosition].gameId)
                                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                                        "rpage" to "Colagamelevel",
                                        "block" to "Colagamelevel_set",
                                        "position" to "0",
                                        "rseat" to "Colagamelevel_set_${games[(recyclerView.adapter as GameRankAdapter).selectedPosition].gameId}"
                                )))
                            }
                        }
                        // Dragging clears the highlight; -1 also makes fetchGameRank drop any
                        // response that arrives mid-drag and makes the play button ignore taps.
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            (recyclerView.adapter as GameRankAdapter).selectedPosition = -1
                            recyclerView.adapter?.notifyDataSetChanged()
                        }
                    }
                }
            })
        }

        findViewById<TextView>(ViewIds.Id.playTV).apply {
            this.visibility = View.VISIBLE
            // throttleFirst passes the first tap and drops any others within the next second, so
            // rapid taps start only one check.
            val clicks = RxView.clicks(this).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            clicks.subscribeBy(onNext = {
                if ((this@UserRankActivity.findViewById<RecyclerView>(ViewIds.Id.gameList).adapter as GameRankAdapter).selectedPosition >= 0) {
                    if (games.isEmpty()) return@subscribeBy
                    PingbackManager2.send(
                            PingbackManager2.buildPingback(
                                    type = "20", map = mapOf(
                                    "rpage" to "colarank",
                                    "block" to "colarank_play",
                                    "position" to "0",
                                    "rseat" to "play",
                                    "" to games[(this@UserRankActivity.findViewById<RecyclerView>(ViewIds.Id.gameList).adapter as GameRankAdapter).selectedPosition].gameId.toString()
                            )
                            ))
                    // The stamina check reads the database, so it runs off the main thread
                    Single.just(1).observeOn(Schedulers.io()).subscribe(object : Consumer<Int> {
                        override fun accept(t: Int) {
                            // The selected position is read again here on the io thread and mapped
                            // to a game id for the DAO lookup; an id with no stored detail returns
                            // and nothing is shown.
                            val gameDao = GameMetaDatabase.getInstance(applicationContext).gameDetailDao
                            val gameDetail =
                                    gameDao.findById((this@UserRankActivity.findViewById<RecyclerView>(ViewIds.Id.gameList).adapter as GameRankAdapter).selectedPosition.let {
                                        games[it].gameId
                                    }) ?: return
                            // A missing stamina item counts as 100 points.
                            val sp = MainTabTitleView.physicalItem?.staminaPoints ?: 100
                            // For example, requiredSp 30 against 20 points shows the
                            // insufficient-stamina dialog, while against 30 it launches, since
                            // only a strictly greater requirement blocks.
                            if (gameDetail.requiredSp > sp) {
                                runOnUiThread {
                                    PhysicalInsufficientDialog.show(supportFragmentManager)
                                }
                            } else {
                                runOnUiThread {
                                    // The game is launched by an implicit intent whose data URI
                                    // carries the game id, with the stored detail attached as a
                                    // Parcelable extra. Because this already runs on the UI
                                    // thread, the inner runOnUiThread runs at once.
                                    val success: (com.iqiyi.cola.game.asset.GameDetail) -> Unit = { gameDetail ->
                                        runOnUiThread {
                                            val intent = Intent()
                                            intent.putExtra("gameDetail", gameDetail as Parcelable)
                                            intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameDetail.gameId)
                                            this@UserRankActivity.startActivity(intent)
                                        }
                                    }
                                    // Any exception from building or starting the intent, such as
                                    // no activity handling the URI, is caught here and answered
                                    // with a toast.
                                    try {
                                        success(gameDetail)
                                    } catch (t: Exception) {
                                        ToastUtils.show(this@UserRankActivity, "")
                                    }
                                }
                            }
                        }
                    }, PlayErrorConsumer())
                }
            })
        }
    }

    private fun fetchGameRank(gameId: Int) {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // One OkHttp client and Retrofit instance is cached per base URL
        var clientPair = ApiClient.clients[baseUrl]
        // The first request for a base URL builds the client and a Retrofit with a Gson converter
        // that uses BooleanAdapter for Boolean fields, and stores the pair in the shared
        // ApiClient.clients map; later calls reuse it.
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                    .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.d("", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        // Each call creates a ColaApi proxy from the cached Retrofit and asks for one game's rank;
        // a failed request leaves the previous list on screen, since GameRankErrorConsumer does
        // nothing.
        clientPair.second.create(ColaApi::class.java).getSingleGameUserRank(gameId)
            .toResult(true)
            .subscribe(Consumer<GameRankResponse> { gameRankResponse ->
                val position = (findViewById<RecyclerView>(ViewIds.Id.gameList).adapter as GameRankAdapter).selectedPosition
                // Only show the response if its game is still the selected one
                if (position >= 0 && gameId == games[position].gameId) {
                    bindRankData(gameRankResponse)
                }
            }, GameRankErrorConsumer())
    }

    private fun bindRankData(response: GameRankResponse) {
        // The response can arrive after the activity is destroyed; updating its views is then
        // skipped.
        if (isDestroyed) return
        // descText is set on the delegate class before the adapter is built, so every rank row
        // bound from now on reads this response's description.
        UserGameRankDelegate.descText = response.description ?: ""
        val rankList = findViewById<RecyclerView>(ViewIds.Id.rankList)
        rankList.layoutManager = LinearLayoutManager(rankList.context, LinearLayoutManager.VERTICAL, false)
        // A fresh MultiTypeAdapter replaces the old one on each response, so rows from the
        // previous game never mix in; a null rankLists gives an empty list.
        val adapter = MultiTypeAdapter()
        adapter.register(GameRank::class.java, UserGameRankDelegate())
        val list = Items()
        response.rankLists?.let { list.addAll(it) }
        adapter.items = list
        rankList.adapter = adapter
        val app = (applicationContext as QYGameApp)
        // The current user is looked up asynchronously to find their place in this response's
        // list; the rest of the panel below is filled meanwhile, and the rank badge may change
        // later.
        app.loginSource.queryUserInfo2().subscribe(Consumer<User> { user ->
            var index = -1
            // Keeps the last index whose colaId matches the user's, or -1 when the user is absent.
            response.rankLists?.forEachIndexed { i, rank ->
                if (rank.userInfo?.colaId == user.colaId.toLong()) {
                    index = i
                }
            }
            val selfRank = findViewById<FrameLayout>(ViewIds.Id.selfRank)
            val rankIV = selfRank.findViewById<ImageView>(R.id.rankIV)
            val rankTV = selfRank.findViewById<TextView>(R.id.rankTV)
            if (index != -1) {
                // Places 0 to 2 show one of three medal drawables; other places show a 1-based
                // number, so index 7 shows 8.
                when (index) {
                    0 -> {
                        rankIV.visibility = View.VISIBLE
                        rankTV.visibility = View.GONE
                        rankIV.setImageResource(R.drawable.match_gold)
                    }
                    1 -> {
                        rankIV.visibility = View.VISIBLE
                        rankTV.visibility = View.GONE
                        rankIV.setImageResource(R.drawable.match_silver)
                    }
                    2 -> {
                        rankIV.visibility = View.VISIBLE
                        rankTV.visibility = View.GONE
                        rankIV.setImageResource(R.drawable.match_copper)
                    }
                    else -> {
                        rankIV.visibility = View.GONE
                        rankTV.visibility = View.VISIBLE
                        rankTV.text = "${index + 1}"
                    }
                }
            } else {
                // A user not found in the list gets the number view with empty text.
                rankIV.visibility = View.GONE
                rankTV.visibility = View.VISIBLE
                rankTV.text = ""
            }
        }, RankErrorConsumer())
        val selfRank = findViewById<FrameLayout>(ViewIds.Id.selfRank)
        selfRank.findViewById<LinearLayout>(R.id.containerLL).setOnClickListener(ContainerClickListener())
        selfRank.findViewById<ImageView>(R.id.iconIV).apply {
            // Glide shows default_icon while loading and when the icon URL is missing or fails.
            GlideApp.with(this)
                .load(response.selfRankInfo?.userInfo?.userIcon)
                .placeholder(R.drawable.default_icon)
                .error(R.drawable.default_icon)
                .into(this)
        }
        selfRank.findViewById<TextView>(R.id.nickTV).apply {
            text = response.selfRankInfo?.userInfo?.nickName
        }
        val gameLevelIV = selfRank.findViewById<ImageView>(R.id.gameLevelIV)
        val gameLevelTV = selfRank.findViewById<TextView>(R.id.gameLevelTV)
        gameLevelTV.apply {
            text = response.selfRankInfo?.gameInfo?.gameLevelName
        }
        selfRank.findViewById<TextView>(R.id.descTV).apply {
            text = response.description
        }
        val markTV = selfRank.findViewById<TextView>(R.id.markTV)
        val single = selfRank.findViewById<View>(R.id.single)
        val nonSingle = selfRank.findViewById<View>(R.id.nonSingle)
        // Game type 2 uses the single layout of text labels; every other type, including a missing
        // one, uses the level icon and star layout.
        if (response.selfRankInfo?.gameInfo?.gameType?.toInt() == 2) {
            single.visibility = View.VISIBLE
            nonSingle.visibility = View.GONE
            val goalContainer = selfRank.findViewById<LinearLayout>(R.id.goalLL)
            val goalTV = selfRank.findViewById<TextView>(R.id.goalTV)
            // One label fills markTV and hides the goal row; two labels put the first in goalTV
            // and the second in markTV; any other count leaves both views as they were.
            if (response.selfRankInfo?.gameInfo?.labels?.size == 1) {
                goalContainer.visibility = View.GONE
                markTV.text = response.selfRankInfo!!.gameInfo!!.labels!![0]
            } else if (response.selfRankInfo?.gameInfo?.labels?.size == 2) {
                goalContainer.visibility = View.VISIBLE
                goalTV.text = response.selfRankInfo!!.gameInfo!!.labels!![0]
                markTV.text = response.selfRankInfo!!.gameInfo!!.labels!![1]
            }
        } else {
            single.visibility = View.GONE
            nonSingle.visibility = View.VISIBLE
            GlideApp.with(gameLevelIV)
                .load(response.selfRankInfo?.gameInfo?.gameLevelIcon)
                .into(gameLevelIV)
            gameLevelTV.text = response.selfRankInfo?.gameInfo?.gameLevelName
            val rateStyle1 = selfRank.findViewById<ViewGroup>(R.id.rateStyle1)
            val rateStyle2 = selfRank.findViewById<View>(R.id.rateStyle2)
            val starTV = selfRank.findViewById<TextView>(R.id.starTV)
            // A missing star count counts as 0. Below 5 stars, a row of images is drawn: with 3
            // stars, children 0 to 2 get stary3 and the rest get starg3. With 5 or more stars, the
            // number is shown as text instead.
            if ((response.selfRankInfo?.gameInfo?.gameStar ?: 0) < 5) {
                rateStyle1.visibility = View.VISIBLE
                rateStyle2.visibility = View.GONE
                for (i in 0 until rateStyle1.childCount) {
                    if (i <= (response.selfRankInfo?.gameInfo?.gameStar ?: 0) - 1) {
                        (rateStyle1.getChildAt(i) as ImageView).setImageResource(R.drawable.game_settlement_stary3)
                    } else {
                        (rateStyle1.getChildAt(i) as ImageView).setImageResource(R.drawable.game_settlement_starg3)
                    }
                }
            } else {
                rateStyle1.visibility = View.GONE
                rateStyle2.visibility = View.VISIBLE
                starTV.text = "${(response.selfRankInfo?.gameInfo?.gameStar ?: 0)}"
            }
        }
    }
}
