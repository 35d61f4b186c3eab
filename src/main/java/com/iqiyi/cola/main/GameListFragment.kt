/*
 * Builds and runs a scrolling home list of game modules, keeping it in step with login state, tab
 * visibility and server-driven VIP state. On view creation the header and refresh layout are
 * positioned below the status bar. loadGameList then fetches the game index together with either
 * the stamina points (logged in) or a guest login, and buildGameList turns each MainData module
 * into typed MultiTypeAdapter items. A scroll listener moves one shared SimpleVideoPlayer between
 * video cards, with autoplay only on WIFI. Lifecycle callbacks and setUserVisible combine into
 * isResumeVisible, which gates the VIP ticket dialog and queued callbacks, while EventBus events
 * from onAttach to onDetach trigger reloads and item updates.
 */
package com.iqiyi.cola.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ErrorCode
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.toResult
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.RouteActivity
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.bonus.BonusApi
import com.iqiyi.cola.dialog.DialogManager
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.util.NetworkUtils
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.game.PreGameActivity
import com.iqiyi.cola.game.api.model.ActivityDetail
import com.iqiyi.cola.game.api.model.ActivityDetailList
import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.game.api.model.MainData
import com.iqiyi.cola.game.api.model.NewModule
import com.iqiyi.cola.game.api.model.VideoDetail
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.GameHallApi
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.goldlottery.GoldLotteryApi
import com.iqiyi.cola.goldlottery.NewUserRewardDialog
import com.iqiyi.cola.goldlottery.model.IntValueHolder
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.event.CompeteRoomClickEvent
import com.iqiyi.cola.login.event.LoginEvent
import com.iqiyi.cola.login.event.LoginFailedEvent
import com.iqiyi.cola.login.event.AppConfigEvent
import com.iqiyi.cola.login.event.ScrollEvent
import com.iqiyi.cola.main.event.PlayVideoEvent
import com.iqiyi.cola.main.data.ActivityCard
import com.iqiyi.cola.main.data.ChampionAndFindManData
import com.iqiyi.cola.main.data.CoinCardData
import com.iqiyi.cola.main.data.DoubleGamesData
import com.iqiyi.cola.main.data.GameCard
import com.iqiyi.cola.main.data.PlaceholderCardH
import com.iqiyi.cola.main.data.PlayAGameData
import com.iqiyi.cola.main.data.RecommendGamesData
import com.iqiyi.cola.main.data.SingleGamesData
import com.iqiyi.cola.main.data.TitleCardData
import com.iqiyi.cola.main.data.TitleRecommendCardData
import com.iqiyi.cola.main.data.TodayItem
import com.iqiyi.cola.main.data.TodayItemList
import com.iqiyi.cola.main.prefs.RecommendCardStore
import com.iqiyi.cola.main.widget.ActivityCardDelegate
import com.iqiyi.cola.main.widget.BannerCardAdapter
import com.iqiyi.cola.main.widget.ChampionCardAdapter
import com.iqiyi.cola.main.widget.DoubleGamesBinder
import com.iqiyi.cola.main.widget.HeightCardAdapter
import com.iqiyi.cola.main.widget.PlayAGameDelegate
import com.iqiyi.cola.main.widget.RecommendTitleDelegate
import com.iqiyi.cola.main.widget.SimpleVideoPlayer
import com.iqiyi.cola.main.widget.SingleGamesDelegate
import com.iqiyi.cola.main.widget.TitleCardDelegate
import com.iqiyi.cola.main.widget.TodayRecommendGameDelegate
import com.iqiyi.cola.main.widget.VideoCardDelegate
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.prize.PrizeApi
import com.iqiyi.cola.prize.VipTicket
import com.iqiyi.cola.prize.VipTicketDialogFragment
import com.iqiyi.cola.share.ShareUtils
import com.iqiyi.cola.supercompetition.a.ActivityUpdateEvent
import com.iqiyi.cola.update.UpdatePreferences
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.cola.vip.TestTimeHolder
import com.iqiyi.cola.vip.VipApi
import com.iqiyi.cola.vip.model.CenterStage
import com.iqiyi.uikit.widget.HackyViewPager
import com.liulishuo.okdownload.StatusUtil

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList
import java.util.HashMap

import okhttp3.OkHttpClient

import retrofit2.Retrofit

/**
 * Uses setState, errorIcon and errorText for its loading, content and error pages, and overrides
 * inflateContentView, inflateTitleBar and onRetry. newInstance stores the list type in the
 * arguments, and onCreate reads it back.
 */
class GameListFragment : PageStateFragment() {
    /**
     * Built when the fragment is constructed. Because createRetrofit caches per base URL, this and
     * every other API here share one Retrofit and one OkHttpClient.
     */
    private val gameHallApi: GameHallApi = createRetrofit().create(GameHallApi::class.java)

    private val goldLotteryApi: GoldLotteryApi = createRetrofit().create(GoldLotteryApi::class.java)

    /**
     * Holds the last MainData that loaded successfully. handleLoadError switches to the error page
     * only while this is null, so a failed refresh after one success keeps the old list on screen.
     */
    private var gameIndex: MainData? = null

    private var isFirstLoad: Boolean = false
    /**
     * Set true in onCreate and false at the end of every onResume. While it is true, onViewCreated
     * starts the first load and onResume may schedule the guest reward dialog. While it is false,
     * onResume refreshes stamina for a list that has already been built.
     */
    private var needsRefresh: Boolean = true

    /**
     * Holds the Rx subscriptions of this fragment. onDetach calls clear(), which disposes them but
     * leaves the container usable, so a fragment that attaches again can keep adding to it.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * The single player shared by every video card; its videoData tells which item is currently
     * bound. It is created in inflateContentView, so it is non-null before the scroll listener is
     * installed.
     */
    private var videoPlayer: SimpleVideoPlayer? = null

    /**
     * Tab-level visibility set by setUserVisible. isResumed tracks the lifecycle, and the two are
     * combined into isResumeVisible.
     */
    private var isUserVisible: Boolean = false

    private var isResumed: Boolean = false

    /**
     * Read from the "type" argument in onCreate and reset to 0 when an AppConfigEvent arrives.
     */
    private var listType: Int = 0

    /**
     * Created lazily on the guest path of onResume; it stores the "is_show_unlog_reward" flag so
     * the guest reward dialog is scheduled only until that flag has been written.
     */
    private var updateChecker: UpdatePreferences? = null

    /**
     * Keeps only one VIP ticket fetch and dialog in flight. It is released on fetch error, when
     * the fragment is no longer added after the delay, when a ticket dialog is already showing, or
     * when an IntValueHolder event with value 0 arrives.
     */
    private var isVipLoading: Boolean = false

    /**
     * Set true by AppConfigEvent and false when the guest reward dialog is shown.
     */
    private var canShowGuestReward: Boolean = true

    /**
     * Copies texts into every CoinCardData in the current list and then redraws the whole list;
     * success and prize are not read. It needs a live view whose list already has a
     * MultiTypeAdapter; otherwise view!! or the cast throws.
     */
    private var textsCallback: (Array<String>, Boolean, Int) -> Unit = { texts: Array<String>, success: Boolean, prize: Int ->

        (view!!.findViewById<RecyclerView>(R.id.swipe_target)
                .adapter as MultiTypeAdapter).items.forEach {
            if (it is CoinCardData) it.texts = texts
        }

        view!!.findViewById<RecyclerView>(R.id.swipe_target)!!.adapter?.notifyDataSetChanged()
    }

    /**
     * The prize API used by checkVipTicket to fetch rank prize tickets.
     */
    private val prizeApi = createRetrofit().create(PrizeApi::class.java)

    /**
     * Looked up in constrainToFullScreen. The safe calls make header updates no-ops until the view
     * exists.
     */
    private var titleView: MainTabTitleView? = null

    /**
     * The last ticket dialog shown; showVipTickets checks whether its dialog is still showing
     * before opening another one.
     */
    private var vipCardDialog: VipTicketDialogFragment? = null

    /**
     * Returns the Retrofit cached in ApiClient.clients for ApiConfig.baseUrl. On a miss it builds
     * a new client and Retrofit and stores the pair under that URL, so the first call creates them
     * and every later call, such as each list load, reuses the same instance.
     */
    private fun createRetrofit(): Retrofit {
        val baseUrl = ApiConfig.baseUrl
        var cacheItem: Pair<OkHttpClient, Retrofit>? =
            ApiClient.clients[baseUrl]
        if (cacheItem == null) {
            val client = ApiClient.createClient()
            // Gson reads Boolean fields through BooleanAdapter, and RxCallAdapterFactory lets the
            // API interfaces return Rx types, which the callers below convert with toResult.
            val apiService = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .registerTypeAdapter(
                                Boolean::class.java,
                                BooleanAdapter()
                            )
                            .create()
                    )
                )
                .addCallAdapterFactory(
                    RxCallAdapterFactory.create()
                )
                .build()

            cacheItem = Pair(client, apiService)
            ApiClient.clients[baseUrl] = cacheItem
        }

        // Logs the cache size on every call, hit or miss, so repeated client creation shows up in
        // the log.
        Logger.debug(
            "okhttp_create",
            "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}"
        )

        return cacheItem.second
    }


    /**
     * Resets all per-instance flags, so a fragment created again starts with a fresh load, a fresh
     * VIP guard and no resumed state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to 0 when there are no arguments or no "type" key; newInstance always writes
        // the key.
        listType = arguments?.getInt("type", 0) ?: 0

        // isUserVisible starts from the visibility hint, which defaults to true, so a fragment
        // that never receives a visibility hint is treated as visible.
        isFirstLoad = ShareUtils.isSharedEnabled(activity?.application!!)
        isResumed = false
        needsRefresh = true
        isVipLoading = false
        isUserVisible = userVisibleHint
    }

    /**
     * Creates the video player before inflating, so it is bound to this fragment's context for the
     * whole view lifetime.
     */
    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        videoPlayer = SimpleVideoPlayer(this.context!!)

        return inflater.inflate(R.layout.fragment_game_list, parent, false)
    }

    /**
     * Called from the error page; runs the same load as pull-to-refresh.
     */
    override fun onRetry() {
        loadGameList()
    }

    /**
     * False leaves the loading state for the content, without animation.
     */
    private fun showLoading(active: Boolean) {
        setState(if (active) STATE_LOADING else STATE_CONTENT, false)
    }

    /**
     * Despite its name, this only finds the header view and sets its login state. When logged in,
     * the state becomes true only after loginSource returns a user; a failed lookup is ignored and
     * leaves the header as it was.
     */
    private fun constrainToFullScreen(view: View) {
        titleView = view.findViewById(R.id.physical_header)

        if (PassportFacade.isLoggedIn()) {
            val qyApp = this.context!!.applicationContext as QYGameApp

            disposables.add(
                qyApp.loginSource.getUser()
                    .subscribe({
                        Logger.debug("MainTabTitleView", "loginStatus(true)")
                        titleView?.updateLoginState(true)
                    }, { _ ->
                    })
            )
        } else {
            Logger.debug("MainTabTitleView", "loginStatus(false)")
            titleView?.updateLoginState(false)
        }
    }

    private var isPhysicalRequesting: Boolean = false

    /**
     * Requests stamina only when the network is available, and drops the call while a request is
     * already running. requestPhysicalItem clears isPhysicalRequesting in both its success and its
     * error callback.
     */
    private fun requestPhysicalIfVisible() {
        if (LoginManager.isNetworkAvailable(activity!!) && activity != null) {
            if (isPhysicalRequesting) {
                return
            }

            isPhysicalRequesting = true

            requestPhysicalItem()
        }
    }

    /**
     * Lays out the top area around the status bar, using the notch safe inset on notched screens.
     * The title background is 200dp plus the bar, the 78dp header sits just below the bar, and the
     * refresh layout fills the rest below both. Example: with a 60px bar and 78dp = 234px, the
     * header's top margin is 60 and the list's top margin is 294.
     */
    private fun setupTaskList() {
        val statusBarHeight = if (NotchUtil.hasNotch(activity)) {
            NotchUtil.getSafeInsetTop(activity!!)
        } else {
            ScreenUtils.getStatusBarHeight(activity)
        }

        val titleBack = view!!.findViewById<View>(R.id.title_back)
        val titleBackLayoutParams = titleBack.layoutParams
        titleBackLayoutParams.height = DensityUtil.dpToPx(requireContext(), 200f) + statusBarHeight
        titleBack.layoutParams = titleBackLayoutParams

        val taskListHeaderLayoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(requireContext(), 78f))
        taskListHeaderLayoutParams.topMargin = statusBarHeight
        val physicalHeader = view!!.findViewById<MainTabTitleView>(R.id.physical_header)
        physicalHeader.layoutParams = taskListHeaderLayoutParams

        // Both -1 values equal ViewGroup.LayoutParams.MATCH_PARENT, so the refresh layout fills
        // the parent apart from its top margin.
        val lotterySwipeToRefreshLayoutLayoutParams = RelativeLayout.LayoutParams(-1, -1)
        lotterySwipeToRefreshLayoutLayoutParams.topMargin = statusBarHeight + DensityUtil.dpToPx(requireContext(), 78f)
        val swipeLayout = view!!.findViewById<SwipeToLoadLayout>(R.id.container_stll)
        swipeLayout.layoutParams = lotterySwipeToRefreshLayoutLayoutParams
    }

    /**
     * Order matters: the layout params and the title view must exist before loadGameList's
     * callbacks update the header and read the refresh layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTaskList()

        constrainToFullScreen(view)

        // Leaves the loading state at once, so the refresh layout and its own loading image are
        // visible while the first request runs.
        showLoading(false)

        view.findViewById<SwipeToLoadLayout>(R.id.container_stll)!!.setOnRefreshListener {
            loadGameList()
        }

        // needsRefresh is cleared by onResume. A view that is created again without a new onCreate
        // therefore does not reload on its own, but a pull-to-refresh still can.
        if (needsRefresh) {
            loadGameList()
        }

        // Spins loading_iv once per second using the rotate animation resource.
        val rotateAnim = AnimationUtils.loadAnimation(this.context, R.anim.rotate)
        rotateAnim.duration = 1000
        view.findViewById<ImageView>(R.id.loading_iv)!!.startAnimation(rotateAnim)

        // Drives video playback from scrolling; the scroll state changes are only logged.
        view.findViewById<RecyclerView>(R.id.swipe_target)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        Logger.info("Video", "SCROLL_STATE_DRAGGING")
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        Logger.info("Video", "SCROLL_STATE_IDLE")
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        Logger.info("Video", "SCROLL_STATE_SETTLING")
                    }
                }
            }

            // Walks every visible position. It stops the bound video once its card has scrolled
            // far enough off screen and, on WIFI, hands the player to the neighbour in the scroll
            // direction. Then, on WIFI with nothing bound, it starts the first video card whose
            // video area is fully inside the list.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                val multiTypeAdapter = recyclerView.adapter as MultiTypeAdapter

                // When the list has no laid-out items, both ends are RecyclerView.NO_POSITION
                // (-1). The range then holds only -1 and the early return ends the pass.
                for (index in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                    if (index == -1) {
                        return
                    }

                    val item = multiTypeAdapter.items[index]
                    val v = recyclerView.findViewHolderForAdapterPosition(index)


                    // Skips items that are not video cards, and video items whose view holder is
                    // not laid out, since findViewHolderForAdapterPosition then returns null.
                    if (item !is GameCard || v !is VideoCardDelegate.VideoCardViewHolder) {
                        // 不为视频视图
                        continue
                    }

                    // Bottom is measured with the video frame's height, not the whole item's, so
                    // any part of the card below the video is ignored.
                    val videoHeight = v.itemView.findViewById<FrameLayout>(R.id.video_frame)!!.height
                    val itemTopY = v.itemView.top
                    val itemBottomY = videoHeight + v.itemView.top
                    val screenHeight = recyclerView.height

                    Logger.debug("GameListFragment", "item = $item onScrolled: dy = $dy top = $itemTopY bottom = $itemBottomY height = $videoHeight")

                    // 如果视频正在播放，则可能会被滑出屏幕，需要停止播放
                    if (videoPlayer?.videoData == item) {
                        // 下滑超过当前item在屏幕上的一定是时候，直接停止视频
                        if (dy > 0 && itemTopY < 0 && -itemTopY > videoHeight / 3
                                // 上滑超过当前item在屏幕上的一定是时候，直接停止视频
                                || dy < 0 && itemBottomY > screenHeight + videoHeight / 2) {

                            Logger.info("Video", "stop play item $index, item title ${item.detail.description}")

                            // Unbinds before any rebind, so videoData is cleared even off WIFI.
                            videoPlayer?.unbind()

                            // 滑动方向的后一个位置
                            if ((NetworkUtils.getNetworkType(this@GameListFragment.context!!) == "WIFI")) {
                                // Takes the neighbour in the scroll direction, index + 1 when
                                // scrolling down. It binds only if that index is in range, holds a
                                // GameCard and has a laid-out view holder.
                                val nextIndex = if (dy > 0) {
                                    index + 1
                                } else {
                                    index - 1
                                }

                                if (nextIndex >= 0 && nextIndex < multiTypeAdapter.items.size) {
                                    val nextItem = multiTypeAdapter.items[nextIndex]
                                    if (nextItem is GameCard) {
                                        val nextView = recyclerView.findViewHolderForAdapterPosition(nextIndex)
                                        if (nextView != null) {
                                            videoPlayer?.bind(nextView.itemView, nextItem)
                                        }
                                    }
                                }
                            }
                            // Wifi下自动播放
                        }
                    }

                    // Runs after the stop check, so a player just handed to a neighbour is no
                    // longer null and no second autoplay happens in the same pass.
                    if ((NetworkUtils.getNetworkType(this@GameListFragment.context!!) == "WIFI") && videoPlayer?.videoData == null) {

                        // Requires the whole video area inside the list. Example: list height 1800
                        // with top 100 and video 540 gives bottom 640, which qualifies.
                        if (itemTopY > 0 && itemBottomY < screenHeight) {
                            Logger.info("Video", "Play video at position $index, item title ${item.detail.description}")
                            videoPlayer?.bind(v.itemView, item)
                            // Returns right away, so at most one video starts per scroll callback.
                            return
                        }
                    }
                }
            }
        })
    }

    /**
     * Registration lasts from attach to detach, longer than the view. Handlers can therefore run
     * while the view is absent, and those that look up views use view?. for that case.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Disposes pending requests before releasing the header, so their callbacks cannot touch
        // the header afterwards.
        disposables.clear()
        titleView?.release()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Refreshes the header, checks VIP tickets only while resumed and visible, and reloads the
     * list, which now takes the logged-in branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEventReceive(event: LoginEvent) {
        Logger.debug("MainTabTitleView", "receive LoginEvent")
        titleView?.refresh()
        titleView?.updateLoginState(true)

        if (isResumeVisible) {
            checkVipTicket()
        }

        loadGameList()
    }

    /**
     * Subscribed so that the event is received, but it takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginFailedEvent(event: LoginFailedEvent) {
    }

    /**
     * Resets guest-related state: the reward flag, the list type, the shared physicalItem and the
     * header login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEventReceive(event: AppConfigEvent) {
        Logger.debug("MainTabTitleView", "receive LogoutEvent")
        canShowGuestReward = true
        listType = 0
        // The gift toasts in requestPhysicalItem and loadGameList check this shared value first
        // and show nothing while it is null.
        MainTabTitleView.physicalItem = null
        titleView?.updateLoginState(false)
    }

    /**
     * Lets card views control the shared player: type 0 binds the given view and data with true as
     * the third argument, and type 1 unbinds with false. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePlayVideo(event: PlayVideoEvent) {
        when (event.type) {
            0 -> {
                videoPlayer?.bind(event.itemView, event.itemData, true)
            }

            1 -> {
                videoPlayer?.unbind(false)
            }
        }
    }

    /**
     * Fetches stamina on the io scheduler and updates the header on the main thread. If the
     * fragment is added and not hidden, it then fetches the gift recharge log and shows one toast
     * per entry.
     */
    private fun requestPhysicalItem() {
        gameHallApi.getStaminaPoints().toResult()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ physicalItem ->
                Logger.debug("MainTabTitleView", "updateView one")

                titleView?.updateView(physicalItem)

                if (isAdded && !isHidden) {
                    val retrofit = createRetrofit()

                    val getGiftRechargeLog = retrofit.create(BonusApi::class.java)
                    disposables.add(
                        getGiftRechargeLog.getGiftRechargeLog().toResult(true).subscribe({

                            it.forEach { result ->
                                if (MainTabTitleView.physicalItem != null) {
                                    // An untyped Gson map parses numbers as Double, so "total"
                                    // comes back as, for example, 5.0. toString, toFloat and toInt
                                    // turn that into 5 for the message.
                                    val map = Gson().fromJson(result.content, HashMap::class.java)
                                    // Below the maximum, the message is built around the granted
                                    // total; at or above it, a fixed message is shown.
                                    if (MainTabTitleView.physicalItem!!.staminaPoints <
                                        MainTabTitleView.physicalItem!!.maxSp
                                    ) {
                                        val addRemind =
                                            "已为您发放了" + map["total"].toString().toFloat().toInt() + "个体力值"
                                        Toast.makeText(
                                            this@GameListFragment.context,
                                            addRemind,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        Toast.makeText(
                                            this@GameListFragment.context,
                                            "已将您的体力值充满", Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                        }, {})
                    )
                }

                // Released only after the header update and the gift request are set up, so a
                // second requestPhysicalIfVisible before this point is dropped.
                isPhysicalRequesting = false
            }, { error ->
                isPhysicalRequesting = false
                // On failure, a default PhysicalItem is placed in the shared value when it is
                // empty, and the error message is shown as a long toast.
                if (MainTabTitleView.physicalItem == null) {
                    MainTabTitleView.physicalItem = PhysicalItem()
                }

                Toast.makeText(this@GameListFragment.context, error.message, Toast.LENGTH_LONG).show()
            })
            .addTo(disposables)
    }


    /**
     * Marks the fragment resumed and recomputes isResumeVisible from tab visibility. The logged-in
     * and guest paths then run, the VIP center is reloaded, and any queued callbacks are flushed.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true

        // isResumeVisible lives in the companion object, so every GameListFragment instance reads
        // and overwrites the same value.
        isResumeVisible = isUserVisible

        // Logged-in path: checks VIP tickets while visible and loads the user into the header. It
        // refreshes stamina only once the list exists and this is not the first resume, because
        // the first load already zips in the stamina request.
        if (PassportFacade.isLoggedIn()) {
            if (isResumeVisible) {
                checkVipTicket()
            }

            titleView?.loadUser()

            if (isUserVisible) {
                val gameList = view!!.findViewById<RecyclerView>(R.id.swipe_target)
                if (gameList.adapter != null && !needsRefresh) {
                    requestPhysicalIfVisible()
                }
            }
        } else {
            // 访客登录
            if (needsRefresh) {
                if (updateChecker == null) {
                    updateChecker = UpdatePreferences(this.context!!)
                }

                val pref = updateChecker
                if (pref == null || !pref.getBoolean("is_show_unlog_reward")) {
                    DensityUtil.mainHandler()
                        .postDelayed({
                            // The login state and attachment are checked again when the 700ms
                            // delay ends, because either can change during it. The flag is written
                            // before the dialog is shown.
                            if (!PassportFacade.isLoggedIn() && isAdded) {
                                val targetPref = updateChecker
                                if (targetPref != null) {
                                    targetPref.putBoolean("is_show_unlog_reward", true)
                                }
                                canShowGuestReward = false

                                val newUserRewardDialog = NewUserRewardDialog.create()
                                newUserRewardDialog.show(
                                    childFragmentManager,
                                    "NewUserRewardDialogframent"
                                )
                            }
                        }, 700)
                }
            }
        }

        // Cleared after both paths have read it, so later resumes skip the guest dialog and the
        // first-load logic.
        needsRefresh = false

        // Resumes the bound video, if any.
        videoPlayer?.resumePlayback()

        DialogManager.setPaused(isResumeVisible)

        // Callbacks queued in pendingCallbacks run once, and only while the fragment is resumed
        // and visible; isVipCheckPending is cleared with them.
        if (isResumeVisible && pendingCallbacks.isNotEmpty()) {
            isVipCheckPending = false
            for (cb in pendingCallbacks) {
                cb.invoke()
            }

            pendingCallbacks.clear()
        }
        loadVipCenter()
    }

    /**
     * Fetches rank prize tickets and, after 1000ms, shows them in a dialog if the fragment is
     * still added. isVipLoading blocks overlapping checks. On the dialog path the flag stays set
     * until an IntValueHolder(0) event or a later showVipTickets that finds a dialog already
     * showing.
     */
    private fun checkVipTicket() {
        Logger.debug("GameListFragment", "checkVipTicket invoke")

        if (isVipLoading) {
            return
        }
        isVipLoading = true

        prizeApi.fetchRankPrizeTickets().toResult()
            .subscribeBy(
                onError = { throwable: Throwable ->
                    isVipLoading = false
                    Logger.debug("GameListFragment", "checkVipTicket failed: $throwable")
                },
                onSuccess = { results: List<VipTicket> ->
                    Logger.debug("GameListFragment", "checkVipTicket success: $results")

                    // 延迟1000毫秒后再显示
                    DensityUtil.mainHandler().postDelayed({
                        // The delay gives the fragment time to detach. When it has, the guard is
                        // released here instead of in the dialog path.
                        if (isAdded) {
                            Logger.debug("GameListFragment", "checkVipTicket showDialog: ${results.toString()}")
                            showVipTickets(results)
                        } else {
                            isVipLoading = false
                        }
                    }, 1000)
                })
            .addTo(disposables)
    }

    /**
     * A value of 0 releases the VIP guard; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: IntValueHolder) {
        if (event.value == 0) {
            isVipLoading = false
        }
    }

    /**
     * Does not stack dialogs: if the previous one is showing, it releases the guard and returns.
     * Otherwise it shows a new dialog built from a copy of the results, using fragmentManager!!,
     * which requires the fragment to be attached.
     */
    private fun showVipTickets(results: List<VipTicket>) {
        val dialog = vipCardDialog?.dialog
        if (dialog != null && dialog.isShowing) {
            isVipLoading = false
            return
        }

        Logger.debug("GameListFragment", "checkVipTicket showVipCardDialog: $results")
        if (vipCardDialog != null) {
            vipCardDialog = null
        }
        vipCardDialog = VipTicketDialogFragment.newInstance(ArrayList(results))
        vipCardDialog?.show(fragmentManager!!, "VipCardFragment")
    }

    /**
     * Ignores repeated values. isResumeVisible becomes visible && isResumed; for example, becoming
     * visible while paused gives false, so the VIP check waits for onResume.
     */
    fun setUserVisible(visible: Boolean) {
        if (isUserVisible == visible) {
            return
        }

        isUserVisible = visible
        isResumeVisible = if (!isUserVisible) {
            false
        } else {
            isResumed
        }

        isResumeVisible = isResumeVisible

        if (isResumeVisible && PassportFacade.isLoggedIn()) {
            checkVipTicket()
        }

        // Refreshes stamina when the tab becomes visible while the fragment is resumed and the
        // user is logged in.
        if (PassportFacade.isLoggedIn() && isUserVisible && isResumed) {
            requestPhysicalIfVisible()
        }
        DialogManager.setPaused(isResumeVisible)

        // Video follows tab visibility alone, not isResumeVisible; onPause pauses it separately.
        if (visible) {
            videoPlayer?.resumePlayback()
        } else {
            videoPlayer?.pausePlayback()
        }

        if (isResumeVisible) {

            if (pendingCallbacks.isNotEmpty()) {
                isVipCheckPending = false
                for (cb in pendingCallbacks) {
                    cb.invoke()
                }

                pendingCallbacks.clear()
            }
        }
    }

    /**
     * The ViewPager hint is routed into setUserVisible; showing the tab also refreshes the header.
     * It can arrive before the view exists, and the null-safe titleView allows that.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            titleView?.refresh()
        }
        setUserVisible(isVisibleToUser)
    }

    /**
     * Clears both resumed flags, pauses the video and calls DialogManager.setPaused with false.
     */
    override fun onPause() {
        super.onPause()
        isResumed = false

        isResumeVisible = false

        videoPlayer?.pausePlayback()
        DialogManager.setPaused(false)
    }

    /**
     * Stops the refresh indicator and shows the error page only if no list was ever loaded. For an
     * ApiException it picks the no-network or generic icon and text by error code and toasts
     * errMessage for 3000. Other throwables change neither the icon nor the text.
     */
    private fun handleLoadError(e : Throwable) {
        view?.findViewById<SwipeToLoadLayout>(R.id.container_stll)?.isRefreshing = false

        if (gameIndex == null) {
            setState(STATE_ERROR, false)
        }

        if(e is ApiException) {
            if(e.code == ErrorCode.noNetwork.code
                && errorIcon != null) {
                GlideApp.with(errorIcon!!)
                    .load(R.drawable.emptystate_nonet)
                    .placeholder(R.drawable.emptystate_nonet)
                    .into(errorIcon!!)

                errorText?.setText(R.string.str_page_no_net_template)
            } else {
                if (errorIcon != null) {
                    GlideApp.with(errorIcon!!)
                        .load(R.drawable.ic_state_empty)
                        .placeholder(R.drawable.ic_state_empty)
                        .into(errorIcon!!)
                }

                errorText?.setText(R.string.str_page_loading_error_template)
            }

            ToastUtils.show(context, e.errMessage, 3000)
        }
    }

    /**
     * Does nothing when the fragment has no activity. The player is unbound on every call, before
     * any result arrives.
     */
    fun loadGameList() {
        if (activity != null) {
            if (PassportFacade.isLoggedIn()) {
                // Logged-in branch. Singles.zip waits for both the game index and the stamina
                // result; if either fails, the whole load goes to handleLoadError.
                val requestGamesIndex = GameAssetManager.getInstance(activity!!).loadNewGameIndex()
                val staminaPoints = gameHallApi.getStaminaPoints()
                if (listType != 65537) {
                }

                disposables.add(Singles.zip(
                    requestGamesIndex,
                    staminaPoints.toResult()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ data ->
                        Logger.debug("MainTabTitleView", "updateView two")
                        // The pair holds the game index first and the stamina item second, as
                        // passed to zip.
                        val (mainData, physicalItem) = data
                        titleView?.updateView(physicalItem)

                        // Same gift recharge handling as requestPhysicalItem, shown only while the
                        // fragment is added and not hidden.
                        if (isAdded && !isHidden) {
                            val retrofit = createRetrofit()

                            val getGiftRechargeLog = retrofit.create(BonusApi::class.java)
                            disposables.add(
                                getGiftRechargeLog.getGiftRechargeLog().toResult(true).subscribe({

                                    it.forEach { result ->
                                        if (MainTabTitleView.physicalItem != null) {
                                            val map = Gson().fromJson(result.content, HashMap::class.java)
                                            if (MainTabTitleView.physicalItem!!.staminaPoints <
                                                MainTabTitleView.physicalItem!!.maxSp
                                            ) {
                                                val addRemind =
                                                    "已为您发放了" + map["total"].toString().toFloat().toInt() + "个体力值"
                                                Toast.makeText(
                                                    this@GameListFragment.context,
                                                    addRemind,
                                                    Toast.LENGTH_LONG
                                                ).show()
                                            } else {
                                                Toast.makeText(
                                                    this@GameListFragment.context,
                                                    "已将您的体力值充满", Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }
                                    }
                                }, {})
                            )
                        }

                        view!!.findViewById<SwipeToLoadLayout>(R.id.container_stll)!!.isRefreshing = false

                        // Stored before building, so a later failed refresh keeps this content
                        // instead of showing the error page.
                        gameIndex = mainData
                        setState(STATE_CONTENT, false)
                        buildGameList(mainData)

                        // The downloader is initialised only on WIFI.
                        if (NetworkUtils.getNetworkType(activity!!) == "WIFI") {
                            GameAssetManager.getInstance(activity!!)
                                .initDownloader()
                        }
                    }, { throwable ->
                        if (MainTabTitleView.physicalItem == null) {
                            MainTabTitleView.physicalItem = PhysicalItem()
                        }

                        handleLoadError(throwable)
                    }))
            } else {
                // 访客登录
                val requestGamesIndex = GameAssetManager.getInstance(activity!!).loadNewGameIndex()
                val qyApp = getActivity()!!.applicationContext as QYGameApp
                val guestLogin = qyApp.loginSource.login(true)

                disposables.add(Singles.zip(
                    requestGamesIndex,
                    guestLogin
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ data ->
                        val (mainData, _) = data

                        view!!.findViewById<SwipeToLoadLayout>(R.id.container_stll)!!.isRefreshing = false

                        gameIndex = mainData
                        setState(STATE_CONTENT, false)
                        buildGameList(mainData)

                        if (NetworkUtils.getNetworkType(activity!!) == "WIFI") {
                            GameAssetManager.getInstance(activity!!)
                                .initDownloader()
                        }
                    }, { throwable ->
                        handleLoadError(throwable)
                    }))
            }
        }

        // Any playing video is unbound, because buildGameList replaces all list items and their
        // views.
        videoPlayer?.unbind()
    }

    /**
     * Linear search returning the first card with the given gameId, or null. Every element is cast
     * to GameDetail, so anything else in the array throws ClassCastException.
     */
    private fun findGameDetail(gameId: Int, arr: Array<out Any?>): GameDetail? {
        arr.forEach {
            if ((it as GameDetail).gameId == gameId) {
                return it
            }
        }

        return null
    }

    /**
     * Installs a new layout manager and a new adapter on every call, so the previous items,
     * scroll-dependent state and video bindings are dropped.
     */
    private fun buildGameList(mainData: MainData) {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.swipe_target)
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.VERTICAL, false
        )
        val adapter = MultiTypeAdapter()

        // Each item class maps to one view delegate; any item type added below must be registered
        // here.
        adapter.register(TitleCardData::class.java, TitleCardDelegate())
        adapter.register(TitleRecommendCardData::class.java, RecommendTitleDelegate())
        adapter.register(TodayItemList::class.java, TodayRecommendGameDelegate())
        adapter.register(PlaceholderCardH::class.java, HeightCardAdapter())
        adapter.register(SingleGamesData::class.java, SingleGamesDelegate())
        adapter.register(DoubleGamesData::class.java, DoubleGamesBinder())
        adapter.register(PlayAGameData::class.java, PlayAGameDelegate())
        adapter.register(ChampionAndFindManData::class.java, ChampionCardAdapter())
        adapter.register(ActivityDetailList::class.java, BannerCardAdapter())
        adapter.register(ActivityCard::class.java, ActivityCardDelegate())
        adapter.register(GameCard::class.java, VideoCardDelegate())

        val items = Items()

        // Modules keep the server's order; any moduleType not handled below adds nothing.
        // moduleList!! throws if a handled module has no list.
        mainData.moduleInfoList.forEach {
            when (it.moduleType) {
                // Type 1 collects, in module order, every card whose gameId matches an entry.
                // Example: entries [3, 7] with cards [7, 3] give [3, 7], and a duplicated card is
                // added twice. Nothing is added when nothing matches, and the title only appears
                // when moduleName is set.
                1 -> {
                    val gameDataArr =
                        ArrayList<GameDetail>()
                    it.moduleList!!.forEachIndexed { index, singleGameInfo ->
                        mainData.cardList.forEach { card ->
                            if ((card as GameDetail).gameId == singleGameInfo.gameId) {
                                gameDataArr.add(card)
                            }
                        }
                    }

                    if (gameDataArr.size > 0) {
                        if (it.moduleName != null)
                            items += TitleCardData(
                                it.moduleName!!,
                                it.moduleDetail
                            )
                        items += SingleGamesData(
                            it.moduleDeliver,
                            gameDataArr
                        )
                    }
                }
                // Type 2 matches cards the same way as type 1 but wraps them in DoubleGamesData.
                2 -> {
                    val gameDataArr =
                        ArrayList<GameDetail>()
                    it.moduleList!!.forEachIndexed { index, singleGameInfo ->
                        mainData.cardList.forEach { card ->
                            if ((card as GameDetail).gameId == singleGameInfo.gameId) {
                                gameDataArr.add(card)
                            }
                        }
                    }

                    if (gameDataArr.size > 0) {
                        if (it.moduleName != null)
                            items += TitleCardData(
                                it.moduleName!!,
                                it.moduleDetail
                            )
                        items += DoubleGamesData(
                            it.moduleDeliver,
                            gameDataArr
                        )
                    }
                }
                // Type 3 matches cards the same way but wraps them in PlayAGameData.
                3 -> {
                    val gameDataArr =
                        ArrayList<GameDetail>()
                    it.moduleList!!.forEachIndexed { index, singleGameInfo ->
                        mainData.cardList.forEach { card ->
                            if ((card as GameDetail).gameId == singleGameInfo.gameId) {
                                gameDataArr.add(card)
                            }
                        }
                    }

                    if (gameDataArr.size > 0) {
                        if (it.moduleName != null)
                            items += TitleCardData(
                                it.moduleName!!,
                                it.moduleDetail
                            )
                        items += PlayAGameData(
                            it.moduleDeliver,
                            gameDataArr
                        )
                    }
                }
                // Type 4 wraps the whole module list in one ActivityCard when it is not empty.
                4 -> {
                    if (it.moduleList!!.size >= 1) {
                        items += ActivityCard(
                            it.moduleList!!
                        )
                    }
                }
                // Type 5 builds rows from pairs of entries. Example: 5 entries give start indices
                // 0, 2 and 4; index 4 fails the index < size - 1 test, so the odd last entry is
                // dropped, and an empty list gives no rows. The recommended title comes before the
                // first row only, and a placeholder comes before each later row.
                5 -> {
                    (0..it.moduleList!!.size - 1 step 2).forEach { index ->
                        if (index < it.moduleList!!.size - 1) {
                            val moduleItem1 = it.moduleList!![index]
                            val moduleItem2 = it.moduleList!![index + 1]

                            // A gameId of 0 or less is not looked up, and its TodayItem carries a
                            // null game.
                            val specificGame1 = if (moduleItem1.gameId > 0){
                                findGameDetail(moduleItem1.gameId, mainData.cardList)
                            } else {
                                null
                            }

                            val specificGame2 = if (moduleItem2.gameId > 0) {
                                findGameDetail(moduleItem2.gameId, mainData.cardList)
                            } else {
                                null
                            }

                            if (index == 0 && it.moduleName != null) {
                                items.add(
                                    TitleRecommendCardData(
                                        it.moduleName!!,
                                        it.moduleDetail
                                    )
                                )
                            }

                            // 第一组之后的每组上方加一个空白item
                            if (index > 0) {
                                items.add(PlaceholderCardH())
                            }

                            // The even start index is stored with the row; moduleDeliver must be
                            // non-null here or !! throws.
                            items.add(
                                TodayItemList(
                                    index,
                                    it.moduleDeliver!!,
                                    TodayItem(
                                        moduleItem1,
                                        specificGame1
                                    ),
                                    TodayItem(
                                        moduleItem2,
                                        specificGame2
                                    )
                                )
                            )
                        }
                    }
                }
                // Type 6 keeps only entries that are NewModule, maps each to an ActivityDetail,
                // and adds a placeholder followed by the list when any remain.
                6 -> {
                    val champions = ArrayList<ActivityDetail>()
                    it.moduleList!!.forEachIndexed { index, moduleItem ->
                        if (moduleItem is NewModule) {
                            champions.add(ActivityDetail(moduleItem.param, moduleItem.picUrl, moduleItem.actionType))
                        }
                    }

                    if (champions.isNotEmpty()) {
                        items.add(PlaceholderCardH())
                        items.add(ActivityDetailList(champions))
                    }
                }
                // Type 7 turns every entry into a video card, even one whose game is missing from
                // cardList; that card then gets an empty game name.
                7 -> {
                    val list = ArrayList<VideoDetail>()

                    it.moduleList!!.forEach {

                        val gameDetail = findGameDetail(it.gameId, mainData.cardList)

                        list.add(
                            VideoDetail(
                                it.gameId,
                                gameDetail?.gameName ?: "",
                                it.description,
                                it.gamePicture,
                                it.gameVideo,
                                it.videoType
                            )
                        )
                    }

                    if (list.size > 0) {
                        if (it.moduleName != null) {
                            items += TitleCardData(
                                it.moduleName!!,
                                it.moduleDetail
                            )
                        }
                        list.forEach { item ->
                            items.add(
                                GameCard(
                                    item
                                )
                            )
                        }
                    }
                }
            }
        }

        // Items are assigned before the adapter is attached, so the first layout already sees the
        // full list.
        adapter.items = items

        recyclerView.adapter = adapter

        // Both calls run after the adapter is installed, because their callbacks read and notify
        // the adapter's items.
        handleRouteGame()

        loadVipCenter()
    }

    /**
     * Logged in only. showType 1 updates, 2 clears and 3 deselects the first RecommendGamesData
     * item; other values and errors change nothing.
     */
    fun loadVipCenter() {
        if (PassportFacade.isLoggedIn()) {
            val retrofit = createRetrofit()

            val getCenterStage = retrofit.create(VipApi::class.java)

            getCenterStage.getCenterStage(TestTimeHolder.testTime).toResult(true)
                .subscribe({ vip ->
                    when (vip.showType) {
                        1 -> {
                            updateRecommendItem(vip)
                        }
                        2 -> {
                            clearRecommendItem(vip)
                        }
                        3 -> {
                            clearRecommendSelection()
                        }
                    }
                }, { _ ->
                    // Nothing
                }
                ).addTo(disposables)
        }
    }

    // 通过路由传入游戏和组队房间时，游戏下载完成后进入游戏准备页
    private fun handleRouteGame() {
        // Both route keys must be present. Their values go through toString() and are then parsed,
        // so a non-numeric value throws NumberFormatException.
        if (RouteActivity.sharedData.containsKey("com.iqiyi.cola.RouteActivity.gameId")
            && RouteActivity.sharedData.containsKey("com.iqiyi.cola.RouteActivity.teamRoomId")) {
            val gameId = RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.gameId"].toString().toInt()

            // The callback gets each download status. Only COMPLETED leads to the database lookup;
            // any other status shows the not-downloaded toast on the UI thread.
            GameAssetManager.getInstance(activity!!).startDownloadTask(gameId) { gameDetailTask, gameStatus ->
                if (gameStatus == StatusUtil.Status.COMPLETED) {
                    // Single.just moves the database work onto the io scheduler.
                    Single.just("")
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // The activity may be gone by the time this runs; the route then stops
                            // silently.
                            val act = activity ?: return@subscribe
                            val detail = GameMetaDatabase.getInstance(act).gameDetailDao.findById(gameId)
                            if (detail == null) {
                                // When the game is missing from the database, the toast is posted
                                // back to the UI thread.
                                DensityUtil.runOnUiThread(this) {
                                    ToastUtils.show(context, "游戏还未下载哦")
                                }
                                return@subscribe
                            }
                            val resourceDao = GameMetaDatabase.getInstance(act).linkedDao
                            ArrayList<Any>().addAll(resourceDao.loadRoles(detail.roleInfoList))

                            // The activity is started on the UI thread, with teamRoomId parsed as
                            // a Long and the database row passed as gameDetail.
                            DensityUtil.runOnUiThread(this) {
                                val intent = Intent(context, PreGameActivity::class.java)
                                intent.putExtra("gameId", detail.gameId)
                                intent.putExtra(
                                    "teamRoomId",
                                    RouteActivity.sharedData["com.iqiyi.cola.RouteActivity.teamRoomId"].toString().toLong()
                                )
                                intent.putExtra("gameDetail", detail)
                                startActivity(intent)
                            }
                        }, { error ->
                            Logger.debug("GameListFragment", "handleRouteGame failed: $error")
                        })
                } else {
                    DensityUtil.runOnUiThread(this) {
                        ToastUtils.show(context, "游戏还未下载哦")
                    }
                }
            }
        }
    }

    /**
     * Acts on the first RecommendGamesData in the list. Closed: opens it, marks it available and
     * stores vip. Open but unavailable: marks it available and stores vip. Open and available:
     * changes nothing and keeps the older centerStage. Only that position is redrawn.
     */
    private fun updateRecommendItem(vip: CenterStage) {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.swipe_target)
        if (recyclerView != null && recyclerView.adapter != null) {
            val adapter = recyclerView.adapter as MultiTypeAdapter
            val items = adapter.items as ArrayList<Any>

            var recommendIndex = -1

            // The loop scans every item, but the -1 test keeps the first match; the same scan
            // appears in the other recommend handlers.
            items.forEachIndexed { index, item ->
                if (item is RecommendGamesData && recommendIndex == -1) {
                    recommendIndex = index
                }
            }

            if (recommendIndex != -1) {
                if ((items[recommendIndex] as RecommendGamesData).vipOpen) {
                    if (!(items[recommendIndex] as RecommendGamesData).vipAvailable) {
                        (items[recommendIndex] as RecommendGamesData).vipAvailable = true
                        (items[recommendIndex] as RecommendGamesData).centerStage = vip

                        recyclerView.adapter!!.notifyItemChanged(
                            recommendIndex
                        )
                    }
                } else {
                    (items[recommendIndex] as RecommendGamesData).vipOpen = true
                    (items[recommendIndex] as RecommendGamesData).vipAvailable = true
                    (items[recommendIndex] as RecommendGamesData).centerStage = vip

                    recyclerView.adapter!!.notifyItemChanged(
                        recommendIndex
                    )
                }
            }
        }
    }

    /**
     * Only sets vipOpen to false on the first RecommendGamesData and leaves availability and
     * centerStage as they are.
     */
    private fun clearRecommendSelection() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.swipe_target)
        if (recyclerView != null && recyclerView.adapter != null) {
            val adapter = recyclerView.adapter as MultiTypeAdapter
            val items = adapter.items as ArrayList<Any>

            var recommendIndex = -1

            items.forEachIndexed { index, item ->
                if (item is RecommendGamesData && recommendIndex == -1) {
                    recommendIndex = index
                }
            }

            if (recommendIndex != -1) {
                (items[recommendIndex] as RecommendGamesData).vipOpen = false
                recyclerView.adapter!!.notifyItemChanged(
                    recommendIndex
                )
            }
        }
    }

    /**
     * Keeps the block open but marks it unavailable, storing the new vip data.
     */
    private fun clearRecommendItem(vip: CenterStage) {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.swipe_target)
        if (recyclerView != null && recyclerView.adapter != null) {
            val adapter = recyclerView.adapter as MultiTypeAdapter
            val items = adapter.items as ArrayList<Any>

            var recommendIndex = -1

            items.forEachIndexed { index, item ->
                if (item is RecommendGamesData && recommendIndex == -1) {
                    recommendIndex = index
                }
            }

            if (recommendIndex != -1) {
                (items[recommendIndex] as RecommendGamesData).vipOpen = true
                (items[recommendIndex] as RecommendGamesData).vipAvailable = false
                (items[recommendIndex] as RecommendGamesData).centerStage = vip

                recyclerView.adapter!!.notifyItemChanged(
                    recommendIndex
                )
            }
        }
    }

    /**
     * No title bar is supplied; the header lives inside the content layout and is positioned in
     * setupTaskList.
     */
    override fun inflateTitleBar(
        inflater: LayoutInflater,
        parent: FrameLayout
    ): View? {
        return null
    }

    /**
     * Positions come from the first and last attached children. A target above them jumps there; a
     * target among them smooth-scrolls by that child's top, bringing it to the top; a target below
     * them jumps. Example: first 4 and target 6 give child 2, and a top of 800 scrolls by 800.
     */
    private fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
        val firstVisiblePosition =
            recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
        val lastVisiblePosition =
            recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.childCount - 1))

        if (position < firstVisiblePosition) {
            recyclerView.scrollToPosition(position)
        } else if (position <= lastVisiblePosition) {
            val distance = position - firstVisiblePosition
            if (distance in 0 until recyclerView.childCount) {
                val top = recyclerView.getChildAt(distance).top
                recyclerView.smoothScrollBy(0, top)
            }

        } else {
            recyclerView.scrollToPosition(position)
        }
    }

    /**
     * Scrolls to the item just before the first RecommendGamesData and does nothing when there is
     * none.
     */
    private fun scrollToRecommendBlock() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.swipe_target)
        if (recyclerView != null && recyclerView.adapter != null) {
            val count = recyclerView.adapter!!.itemCount
            val adapter = recyclerView.adapter as MultiTypeAdapter

            var recommendIndex : Int = -1

            for (i in 0 until count) {
                if (adapter.items[i] is RecommendGamesData && recommendIndex == -1) {
                    recommendIndex = i
                }
            }

            if (recommendIndex == -1) {
                return
            }

            scrollToPosition(recyclerView, recommendIndex - 1)
        }
    }

    /**
     * Callbacks run by onResume or setUserVisible once the fragment is both resumed and visible,
     * after which the list is cleared.
     */
    private var pendingCallbacks = ArrayList<() -> Unit>()

    /**
     * Switches MainActivity's pager to the home tab first, then scrolls this list to the recommend
     * block.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScrollEventReceive(event: ScrollEvent) {

        activity?.let {
            if (it is MainActivity) {
                it.findViewById<HackyViewPager>(R.id.viewPager)!!.currentItem = MainActivity.homeTabIndex
            }
        }

        scrollToRecommendBlock()
    }

    /**
     * Reloads the whole list, replacing all items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityUpdate(event: ActivityUpdateEvent) {
        loadGameList()
    }

    /**
     * Saves the "compete_room_tag" flag through RecommendCardStore, then marks the first
     * RecommendGamesData as clicked and redraws it. Nothing happens without a context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompeteRoomClickEventReceive(event: CompeteRoomClickEvent) {
        context?.let {
            val cardStore = RecommendCardStore(it.applicationContext)
            cardStore.saveFlag("compete_room_tag", true)

            val recyclerView = view?.findViewById<RecyclerView>(R.id.swipe_target)
            if (recyclerView != null && recyclerView.adapter != null) {
                val adapter = recyclerView.adapter as MultiTypeAdapter
                val items = adapter.items as ArrayList<Any>

                var recommendIndex = -1

                items.forEachIndexed { index, item ->
                    if (item is RecommendGamesData && recommendIndex == -1) {
                        recommendIndex = index
                    }
                }

                if (recommendIndex != -1) {
                    (items[recommendIndex] as RecommendGamesData).competeRoomClicked = true
                    recyclerView.adapter!!.notifyItemChanged(
                        recommendIndex
                    )
                }
            }
        }
    }

    /**
     * These values are shared by every GameListFragment instance in the process, not kept per
     * fragment.
     */
    companion object {
        /**
         * Set from outside through setVipCheckPending and cleared whenever queued callbacks are
         * flushed.
         */
        private var isVipCheckPending = false

        private var lastUpdateTime: Long = 0

        /**
         * Starts true and is overwritten by onResume, onPause and setUserVisible of whichever
         * instance ran last.
         */
        private var isResumeVisible: Boolean = true

        private var selectedTab: Int = -1

        /**
         * Getter and setter for the shared lastUpdateTime.
         */
        fun getLastUpdateTime(): Long {
            return lastUpdateTime
        }

        fun setLastUpdateTime(value: Long) {
            lastUpdateTime = value
        }

        /**
         * Writes the type into the arguments, where onCreate reads it back as listType.
         */
        fun newInstance(type: Int = 0): GameListFragment {
            val fragment = GameListFragment()

            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args

            return fragment
        }

        fun setVipCheckPending(pending: Boolean) {
            isVipCheckPending = pending
        }
    }
}
