/*
 * Runs the matchmaking screen for one game, from reading the game detail through to handing a
 * matched room to GameController. onCreate reads the detail from the intent, or on restore from
 * the saved bundle, and sets up player docks by game type. It then either asks for permission or,
 * for type 2, asks the presenter to select a mode at once. The presenter reports back through the
 * MatchView methods: showProgress while the game is prepared, and showRoles to start a match, join
 * a room or launch the game directly. showRoomInfo fills the docks and starts the game 2 s later.
 * setState switches which view groups are visible, and EventBus events and network loss can end
 * the page at any point.
 */
package com.iqiyi.cola.match

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.skin.SkinResource
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.buildStartParam
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.asset.RoleInfo
import com.iqiyi.cola.game.event.OneVersusStartEvent
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.game.event.MatchPlayerEvent
import com.iqiyi.cola.game.event.StartGameFailedEvent
import com.iqiyi.cola.gamehall.event.GameSyncEvent
import com.iqiyi.cola.competitionroom.BitmapSaver
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.match.widget.DockView
import com.iqiyi.cola.match.widget.FourPlayerDockView
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.RoomInfoUser
import com.iqiyi.cola.models.User
import com.iqiyi.cola.onetime.OneTimeRequest
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.util.runDelayed
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.cola.util2.PermissionRequester
import com.iqiyi.cola.view.GradientProgressBar
import com.iqiyi.cola.view.TipsView
import com.iqiyi.net.ApiException
import com.iqiyi.cola.rtc.RtcClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OneVersusActivity : BaseActivity(), MatchContract.MatchView {

    /**
     * Registered in onCreate and unregistered in onDestroy; losing any network closes the page
     * with a toast, whatever the current state.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network?) {
            super.onLost(network)
            ToastUtils.show(this@OneVersusActivity, R.string.no_net)
            finish()
        }
    }

    override lateinit var presenter: MatchContract.Presenter

    /**
     * Each value picks which view groups setState shows. Only LOADING_FAILED shows the countdown
     * text, and MATCH, LOADING and LOADING_FAILED differ by the status line image.
     */
    enum class LoadState {
        PRE_LOADING, GAME_PREPARING,
        MATCH, LOADING, LOADING_FAILED
    }

    /**
     * Starts as null, so the first setState(PRE_LOADING) in onCreate is never skipped by the
     * same-state check.
     */
    private var state: LoadState? = null
    /**
     * Set by hideLoading. While it is true and no room has arrived, a back press tells the
     * presenter to leave the match.
     */
    private var matchStarted: Boolean = false
    private lateinit var mGameDetail: GameDetail
    /**
     * Non-null when the page was opened from a start notice, or after a GameSyncEvent. It makes
     * showRoles join that room instead of starting a match, and it disables back in onCreate.
     */
    private var gameSyncMsg: GameSyncMsg? = null
    private var gameRoomInfo: GameRoomInfo? = null
    /**
     * Becomes true on the first progress report and is passed on to startGameActivity for type 2
     * games.
     */
    private var gamePreparing = false
    private var adventureId = 0L
    private var permissionRequester: PermissionRequester? = null
    private var source = 0
    private var countdownDisposable: Disposable? = null

    /**
     * setState shows and hides these groups together. gameNameTv is in both the preparing and
     * matching groups, so its visibility comes from whichever group setState applies last.
     */
    private val preLoadingViews = mutableListOf<View>()
    private val gamePreparingViews = mutableListOf<View>()
    private val matchingViews = mutableListOf<View>()
    /**
     * Dock lists are added to matchingViews only for the game type that uses them, so only those
     * docks follow later state changes.
     */
    private val dockViews = mutableListOf<DockView>()
    private val fourPlayerDockViews = mutableListOf<FourPlayerDockView>()
    /**
     * Shared by getTopSkin and getTopLeftSkin and filled by whichever runs first. Each game type
     * calls only one of them, so the cached skins match the type.
     */
    private val skinCache = SparseArray<DockView.Skin>()
    private var backEnabled = true
    /**
     * Disabling also hides the back button; enabling only sets the flag and leaves the button as
     * it is.
     */
    private fun setBackEnabled(enableBack: Boolean) {
        this.backEnabled = enableBack
        if (!enableBack) {
            val ivBack = findViewById<ImageView>(ViewIds.Id.backBtn)
            ivBack.visibility = View.INVISIBLE
        }
    }

    /**
     * Stays -1 when no game detail was read; onRequestPermissionsResult then shows a toast instead
     * of selecting a mode.
     */
    private var gameId: Int = -1

    /**
     * Read from the intent and passed unchanged to startGameWithRoomInfo.
     */
    private var openChatRoom = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        setConfigStatusBar(false)
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init()

        setContentView(R.layout.layout_one_versus_one)

        ToastUtils.registerNetworkCallback(this, callback = networkCallback)

        // Registration happens before the intent is read, so even the early return on a bad intent
        // leaves onDestroy with something to unregister.
        EventBus.getDefault().register(this)

        EaseUI.getInstance().notifier.disable()
        // A fresh launch reads every extra. A restore reads only gameDetail, so gameSyncMsg,
        // source, adventureId and openChatRoom keep their defaults afterwards.
        if (savedInstanceState == null) {
            try {
                val extras = intent
                // finish() does not stop onCreate, so a failed read returns from this method
                // explicitly.
                mGameDetail = extras.getParcelableExtra<Parcelable>("gameDetail") as GameDetail
                gameSyncMsg = extras.getParcelableExtra("startNotify")
                openChatRoom = intent.getIntExtra("isOpenChatRoom", 1)
                adventureId = extras.getLongExtra("adventureId", 0)
                gameId = mGameDetail.gameId
                source = intent.getIntExtra("source", 0)
            } catch (e: Exception) {
                Logger.error("OneVersusActivity", "onCreate: load gameDetail error with $e")
                finish()
                return
            }

        } else {
            (savedInstanceState.getParcelable<Parcelable>("gameDetail") as GameDetail?)?.let {
                mGameDetail = it
                gameId = mGameDetail.gameId
            }
        }

        permissionRequester = PermissionRequester(supportFragmentManager)
        GameController.setGameState(GameController.GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH)

        // The presenter holds the activity weakly and can check getContext, which returns null
        // once the page is finishing.
        presenter = MatchPresenter(WeakReference(this), (applicationContext as QYGameApp).loginSource,
                GameAssetManager.getInstance(this))

        // All groups are filled before the first setState, so PRE_LOADING can hide or show each of
        // them.
        preLoadingViews.add(findViewById(ViewIds.Id.contentLoadingView))
        gamePreparingViews.addAll(arrayOf<View>(
                findViewById(ViewIds.Id.gameUpgradingIv),
                findViewById(ViewIds.Id.gameUpgradingPB), findViewById(ViewIds.Id.gameNameTv)
        ))
        matchingViews.addAll(arrayOf<View>(findViewById(ViewIds.Id.tipsView),
                findViewById(ViewIds.Id.topStatusLine),
                findViewById(ViewIds.Id.micBtn),  findViewById(ViewIds.Id.gameNameTv),
                findViewById(ViewIds.Id.tips_divider)
        )
        )
        dockViews.addAll(arrayOf(findViewById<DockView>(ViewIds.Id.dock2Player1), findViewById(ViewIds.Id.dock2Player2)))
        fourPlayerDockViews.addAll(arrayOf<FourPlayerDockView>(findViewById(ViewIds.Id.fourPlayerDockView1),
                findViewById(ViewIds.Id.fourPlayerDockView2), findViewById(ViewIds.Id.fourPlayerDockView3),
                findViewById(ViewIds.Id.fourPlayerDockView4)
        ))

        // This runs before the game-type branch adds docks to matchingViews, so this first pass
        // leaves dock visibility as laid out.
        setState(LoadState.PRE_LOADING)
        GlideApp.with(this)
                .load(R.drawable.game_preparing)
                .into(findViewById(ViewIds.Id.gameUpgradingIv))

        // Type 0 uses the two docks (first default skin, second red), type 2 hides all docks and
        // selects a mode without a permission request, and type 4 uses the four docks; other types
        // set up nothing here.
        when (mGameDetail.gameType) {
            0 -> {
                matchingViews.addAll(dockViews)
                dockViews.forEachIndexed { index, it ->
                    it.mMode = 0
                    it.setUpView(this, null, if (index == 0) DockView.defaultSkin else DockView.redSkin, index)
                }
                fourPlayerDockViews.forEach { it.visibility = View.GONE }
                // The callback selects a mode only when there is no start notice; with a notice,
                // showRoles later joins the room instead.
                permissionRequester?.requestPermission(this@OneVersusActivity, 4097, object : PermissionRequester.PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        onRequestPermissionsResult(granted, this@OneVersusActivity.gameSyncMsg == null)
                    }
                })
                // With a start notice the mic setup runs at once, using the current RECORD_AUDIO
                // check rather than waiting for the request's result.
                if (gameSyncMsg != null) {
                    onRequestPermissionsResult(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                }
            }
            2 -> {
                dockViews.forEach { it.visibility = View.GONE }
                fourPlayerDockViews.forEach { it.visibility = View.GONE }
                presenter.selectMode(gameId)
            }
            4 -> {
                matchingViews.addAll(fourPlayerDockViews)
                dockViews.forEach { it.visibility = View.GONE }
                fourPlayerDockViews.forEachIndexed { index, it ->
                    it.mMode = 1
                    it.setUpView(this, null, getTopLeftSkin(index))
                }
                permissionRequester?.requestPermission(this@OneVersusActivity, 4097, object : PermissionRequester.PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        onRequestPermissionsResult(granted)
                    }
                })
                // 4p mode
            }
            else -> {
            }
        }
        // A page opened from a start notice cannot be left with back.
        setBackEnabled(gameSyncMsg == null)

        findViewById<ImageView>(ViewIds.Id.backBtn).setOnClickListener {
            onBackPressed()
        }

        if (NotchUtil.hasNotch(this)) {
            // Assigning layoutParams back to the view makes it lay out again with the new ratio.
            findViewById<ImageView>(ViewIds.Id.topBg).apply {
                (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "375:99"
            }.layoutParams = (findViewById<ImageView>(ViewIds.Id.topBg).layoutParams as ConstraintLayout.LayoutParams)
            findViewById<ImageView>(ViewIds.Id.topBg).setBackgroundResource(R.drawable.pipeizhong_1v1_bg_notch)
            val notchTop = NotchUtil.getSafeInsetTop(this)
            val notchGuideline = findViewById<View>(ViewIds.Id.notchGuideline)
            val layoutParams = notchGuideline.layoutParams as ConstraintLayout.LayoutParams
            // The guideline is moved down by the cutout's safe inset, so views placed against it
            // clear the notch.
            layoutParams.topMargin = notchTop
            findViewById<View>(ViewIds.Id.notchGuideline).layoutParams = layoutParams
        }
    }

    /**
     * Fills the cache with skin copies on first use. Positions 0 and 1 return the cached entries,
     * and any other position gets a new default copy that is not cached; for example, pos 3
     * returns a fresh defaultSkin copy.
     */
    private fun getTopSkin(pos: Int): DockView.Skin {
        if (skinCache.size() == 0) {
            skinCache.put(0, DockView.defaultSkin.copy())
            skinCache.put(1, DockView.redSkin.copy())
        }
        return skinCache.get(pos, DockView.defaultSkin.copy())
    }

    /**
     * Works like getTopSkin for four docks: positions 0 to 3 map to blue, yellow, red and green
     * copies, and any other position gets a new blue copy.
     */
    private fun getTopLeftSkin(pos: Int): DockView.Skin {
        if (skinCache.size() == 0) {
            skinCache.put(0, DockView.blueAltSkin.copy())
            skinCache.put(1, DockView.yellowAltSkin.copy())
            skinCache.put(2, DockView.redAltSkin.copy())
            skinCache.put(3, DockView.greenAltSkin.copy())
        }
        return skinCache.get(pos, DockView.blueAltSkin.copy())
    }

    /**
     * The mic checkbox and the GameController auto-start and ready flags all follow
     * RtcClient.left. The listener is attached after isChecked is set, so the initial value does
     * not send a pingback.
     */
    override fun onRequestPermissionsResult(granted: Boolean, shouldSelectMode: Boolean) {
        if (-1 == gameId) {
            ToastUtils.show(this, "当前GameId=$gameId")
        } else if (shouldSelectMode) {
            presenter.selectMode(gameId)
        }
        findViewById<CheckBox>(ViewIds.Id.micBtn).isChecked = !RtcClient.left
        GameController.setAutoStartFlag(!RtcClient.left)
        GameController.setReadyFlag(!RtcClient.left)

        findViewById<CheckBox>(ViewIds.Id.micBtn).setOnCheckedChangeListener { buttonView, isChecked ->
            reportMicClickPingback()
            // The mic is on while the player has not left voice; joinRoom reads RtcClient.left.
            RtcClient.left = !isChecked
        }
    }

    /**
     * Repeated calls with the current state return early, so status images are not reloaded. Each
     * branch sets every group, and the group set last wins for views shared between groups.
     */
    private fun setState(newState: LoadState) {
        if (this.state == newState) {
            return
        }
        Logger.debug("OneVersusActivity", "setState: $newState")
        Logger.debug("OneVersusActivity", "setState: ${this.state}")
        this.state = newState
        when (newState) {
            LoadState.PRE_LOADING -> {
                gamePreparingViews.forEach {
                    it.visibility = View.INVISIBLE
                }
                matchingViews.forEach { it.visibility = View.INVISIBLE }
                preLoadingViews.forEach { it.visibility = View.VISIBLE }
                findViewById<TextView>(ViewIds.Id.loadingFailedCountdownTv).visibility = View.INVISIBLE
            }
            LoadState.GAME_PREPARING -> {
                preLoadingViews.forEach {
                    it.visibility = View.INVISIBLE
                }
                matchingViews.forEach { it.visibility = View.INVISIBLE }
                gamePreparingViews.forEach {
                    it.visibility = View.VISIBLE
                }
                findViewById<TextView>(ViewIds.Id.loadingFailedCountdownTv).visibility = View.INVISIBLE
            }
            LoadState.MATCH -> {
                preLoadingViews.forEach { it.visibility = View.INVISIBLE }
                gamePreparingViews.forEach {
                    it.visibility = View.INVISIBLE
                }
                matchingViews.forEach { it.visibility = View.VISIBLE }
                findViewById<TextView>(ViewIds.Id.loadingFailedCountdownTv).visibility = View.INVISIBLE
                GlideApp.with(this)
                        .load(R.drawable.line_zhengzaipipei)
                        .into(findViewById(ViewIds.Id.topStatusLine))
            }
            LoadState.LOADING -> {
                preLoadingViews.forEach { it.visibility = View.INVISIBLE }
                gamePreparingViews.forEach {
                    it.visibility = View.INVISIBLE
                }
                matchingViews.forEach { it.visibility = View.VISIBLE }
                findViewById<TextView>(ViewIds.Id.loadingFailedCountdownTv).visibility = View.INVISIBLE
                GlideApp.with(this)
                        .load(R.drawable.line_jiazaizhong)
                        .into(findViewById(ViewIds.Id.topStatusLine))
            }
            LoadState.LOADING_FAILED -> {
                preLoadingViews.forEach { it.visibility = View.INVISIBLE }
                gamePreparingViews.forEach {
                    it.visibility = View.INVISIBLE
                }
                matchingViews.forEach { it.visibility = View.VISIBLE }
                findViewById<TextView>(ViewIds.Id.loadingFailedCountdownTv).visibility = View.VISIBLE
                GlideApp.with(this)
                        .load(R.drawable.line_jiazaishibai)
                        .into(findViewById(ViewIds.Id.topStatusLine))
            }
        }
    }

    /**
     * Progress is scaled by 100 for the bar, so 0.42 shows as 42. Only the first report changes
     * state; later ones hit setState's same-state check.
     */
    override fun showProgress(progress: Float) {
        Logger.debug("OneVersusActivity", "onGamePreparingProgress: $progress")
        if (isDestroyed) {
            return
        }
        gamePreparing = true
        setState(LoadState.GAME_PREPARING)
        findViewById<GradientProgressBar>(ViewIds.Id.gameUpgradingPB).percent = progress * 100
    }

    /**
     * There are three paths. With no start notice and a type other than 2, it shows the match and
     * starts matching. With no notice and type 2, it launches the game directly and finishes. With
     * a notice, it joins the notice's room. The tips and title below are set on every path, since
     * finish() does not return.
     */
    override fun showRoles(gameDetail: GameDetail, roleList: List<RoleInfo>) {
        if (isDestroyed) {
            finish()
            return
        }
        if (gameSyncMsg == null) {
            if (gameDetail.gameType != 2) {
                setState(LoadState.MATCH)
                presenter.startMatch(gameDetail, source, adventureId)
            } else {
                // True when the app is not in the foreground; startGameActivity receives it
                // together with gamePreparing.
                val background = (application as QYGameApp).isForeGround.not()
                val quickLoginInfo = ApiBaseParamInterceptor.getInstance().params
                val statParams = PingbackManager2.buildParams(System.currentTimeMillis())
                gameDetail.startParams = buildStartParam(gameDetail, quickLoginInfo, statParams, false, gameSyncMsg?.roomId.toString())
                // A direct type 2 launch has no room, so the config carries an empty sync message
                // and user list, mic and audio off, and zero room ids.
                val gameStartConfig = GameStartConfig(
                        gameModel = gameDetail, startGameSyncMsg = GameSyncMsg(),
                        userInfoList = listOf(), isMicOn = false, isAudioOn = false,
                        roomType = 0, teamRoomId = 0
                )
                findViewById<ImageView>(ViewIds.Id.backBtn).visibility = View.INVISIBLE
                GameController.startGameActivity(this, gameStartConfig, background, gamePreparing)
                finish()
            }
        } else {
            setState(LoadState.MATCH)
            presenter.joinRoom(gameSyncMsg!!.roomId)
        }
        findViewById<TipsView>(ViewIds.Id.tipsView).setTips(gameDetail.tips.toList())
        findViewById<TipsView>(ViewIds.Id.tipsView).startTips()
        findViewById<TextView>(ViewIds.Id.gameNameTv).setText(String.format(" %s ", gameDetail.gameName))
    }

    /**
     * Both toasts can show for one error. The finally block resets the game and closes the page
     * even if showing a toast throws.
     */
    override fun showErrorCode(errCode: Int, throwable: Throwable) {
        Logger.debug("OneVersusActivity", "onPreparingGameFailed: ")
        try {
            if (errCode == 0) {
                ToastUtils.show(this, "没有网络连接")
            }
            if (throwable is ApiException) {
                ToastUtils.show(this, throwable.errMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            GameController.resetGame()
            finish()
        }
    }

    /**
     * Puts the local user into the first dock for the game type, using the same position-0 skin
     * the room binding uses later; type 2 shows no docks.
     */
    override fun showUserInfo(userInfo: User, rankNote: String) {
        val dockUser = DockView.DockUser.fromUser(userInfo)
        dockUser.apply {
            fullRankMedalNote = rankNote
        }
        when (mGameDetail.gameType) {
            0 -> findViewById<DockView>(ViewIds.Id.dock2Player1)
                    .setUpView(this, dockUser, getTopSkin(0))
            2 -> {
            }
            4 -> findViewById<FourPlayerDockView>(ViewIds.Id.fourPlayerDockView1)
                    .setUpView(this, dockUser, getTopLeftSkin(0))
        }
    }

    /**
     * Only records that matching has begun; onBackPressed reads it.
     */
    override fun hideLoading() {
        matchStarted = true
    }

    /**
     * Sends a one-time report with event type 106; ApiException adds its URL, code and data to the
     * report. Every failure then resets the game and closes the page.
     */
    override fun showError(throwable: Throwable) {
        Logger.debug("OneVersusActivity", "onMatchRequestFailed: ")
        val requestBuilder = OneTimeRequest.Builder().setEventType(106)
        requestBuilder.appendContent("Match 接口异常").appendContent(throwable.toString())
        if (throwable is ApiException) {
            ToastUtils.show(this, throwable.errMessage)
            requestBuilder.appendContent("httpUrl = ${throwable.httpUrl}")
                    .appendContent("code = ${throwable.code}")
                    .appendContent("data = ${throwable.errorData}")
        }
        requestBuilder.build().send()
        GameController.resetGame()
        finish()
    }

    /**
     * Once a room arrives, back stays disabled for good, docks show the room's users and the page
     * switches to LOADING. The start call runs 2000 ms later and expects gameSyncMsg to be set by
     * then, which the start notice does.
     */
    override fun showRoomInfo(rinfo: GameRoomInfo) {
        var roomInfo = rinfo
        gameRoomInfo = roomInfo
        setBackEnabled(false)
        if (mGameDetail.gameType == 0) {
            EventBus.getDefault().post(MatchPlayerEvent(roomInfo, gameSyncMsg, mGameDetail))
        }
        setState(LoadState.LOADING)
        when (mGameDetail.gameType) {
            0 -> bindTwoPlayerDocks(roomInfo)
            2 -> {
            }
            4 -> bindFourPlayerDocks(roomInfo)
        }
        // The screenshot is taken before the delay, and its file path goes to
        // startGameWithRoomInfo.
        val screenshotPath = captureScreenshot()
        runDelayed(2000) {
            GameController.startGameWithRoomInfo(roomInfo, gameSyncMsg!!, mGameDetail, openChatRoom, screenshotPath)
        }
    }

    /**
     * Indexes outside the dock list are ignored; two-player docks use resUrl and four-player docks
     * use resUrlV2.
     */
    override fun showSkin(index: Int, skin: SkinResource) {
        when (mGameDetail.gameType) {
            0 -> if (dockViews.size > index) {
                dockViews[index].applySkinName(this@OneVersusActivity, skin.resUrl, index)
            }
            2 -> {
            }
            4 -> if (fourPlayerDockViews.size > index) {
                fourPlayerDockViews[index].applySkinName(this@OneVersusActivity, skin.resUrlV2, index)
            }
        }
    }

    /**
     * Saves the window's drawing cache to competition.png in the app's external files folder. The
     * name is fixed, so each capture overwrites the last one.
     */
    private fun captureScreenshot(): String {
        val view = window.decorView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val savePath = "${getExternalFilesDir(null)}${File.separator}competition.png"
        BitmapSaver(view.drawingCache).apply(File(savePath))
        return savePath
    }

    /**
     * Users are bound in list order, and the dock at index i gets the skin for position i.
     */
    private fun bindFourPlayerDocks(roomInfo: GameRoomInfo) {
        for ((index, userInfo) in roomInfo.userInfoList.withIndex()) {
            // Users beyond the number of docks are not shown.
            if (index < fourPlayerDockViews.size) {
                fourPlayerDockViews[index].setUpView(this, DockView.DockUser.fromRoomInfoUser(userInfo), getTopLeftSkin(index))
            }
        }
    }

    /**
     * Works like bindFourPlayerDocks for the two docks; users past the second are not shown.
     */
    private fun bindTwoPlayerDocks(roomInfo: GameRoomInfo) {
        for ((index, userInfo) in roomInfo.userInfoList.withIndex()) {
            if (index < dockViews.size) {
                dockViews[index].setUpView(this, DockView.DockUser.fromRoomInfoUser(userInfo), getTopSkin(index), index)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStartNotifyEvent(event: GameSyncEvent) {
        // The stored notice is replaced even by a null message, but only a non-null one is
        // handled.
        gameSyncMsg = event.msg
        gameSyncMsg?.let { handleStartNotify(it) }
    }

    private fun handleStartNotify(startSyncMsg: GameSyncMsg) {
        // Only the IGGameStartNotify command joins a room; any other command is stored and
        // otherwise ignored.
        when (startSyncMsg.cmd) {
            "IGGameStartNotify" -> presenter.joinRoom(startSyncMsg.roomId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStartGameEvent(event: GameStartConfigEvent) {
        // Any game start config event closes this page.
        finish()
    }

    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: StartGameFailedEvent) {
        Logger.debug("OneVersusActivity", "onReceiveGameStartFailedEvent: $event")
        // Reason 1 is reported as event type 107 and every other reason as 108.
        OneTimeRequest.Builder().setEventType(if (event.reason == 1) 107 else 108)
                .appendContent(if (event.reason == 1) "获取本地游戏异常" else "getRoomInfo失败").build()
                .send()
        findViewById<TextView>(ViewIds.Id.loadingFailedCountdownTv).visibility = View.VISIBLE
        // The failure image and countdown are set directly rather than through setState, so state
        // keeps its old value. The interval emits 0 to 3 at 0, 1, 2 and 3 s, mapped to 3, 2, 1 and
        // 0. The 0 is dropped, so the text shows 3s, 2s and 1s, and the page finishes on
        // completion about 3 s after the event.
        GlideApp.with(findViewById<ImageView>(ViewIds.Id.topStatusLine))
                .load(R.drawable.line_jiazaishibai)
                .into(findViewById(ViewIds.Id.topStatusLine))

        // Counts down 3, 2, 1 seconds, then closes the page
        countdownDisposable = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .map { 3 - it }
                .filter { it > 0 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onComplete = { finish() }, onNext = { findViewById<TextView>(ViewIds.Id.loadingFailedCountdownTv).text = String.format("%ds", it) })
    }

    /**
     * The countdown is disposed so it cannot finish a destroyed page. The isInitialized check
     * covers the early return in onCreate, which happens before the presenter is assigned. The
     * unregister and enable calls undo what onCreate did.
     */
    override fun onDestroy() {
        findViewById<TipsView>(ViewIds.Id.tipsView).stopTips()
        countdownDisposable?.dispose()
        if (::presenter.isInitialized) presenter.execute()
        super.onDestroy()
        ToastUtils.unregisterNetworkCallback(this, networkCallback)
        EventBus.getDefault().unregister(this)
        EaseUI.getInstance().notifier.enable()
    }

    /**
     * Sends a click pingback for the back action; reportMicClickPingback differs only in its block
     * and rseat values.
     */
    private fun reportReturnClick() {
        PingbackManager2.send(PingbackManager2.buildPingback(
                type = "20",
                map = mapOf(
                        "rpage" to "colamatch",
                        "block" to "colamatch_return",
                        "position" to "0",
                        "rseat" to "return"
                )
        ))
    }

    private fun reportMicClickPingback() {
        PingbackManager2.send(PingbackManager2.buildPingback(
                type = "20",
                map = mapOf(
                        "rpage" to "colamatch",
                        "block" to "colamatch_mic",
                        "position" to "0",
                        "rseat" to "mic"
                )
        ))
    }

    /**
     * When back is disabled the press is ignored entirely. Otherwise the presenter is told to
     * leave an ongoing match only when no room has arrived, and the game is always reset before
     * the page closes.
     */
    override fun onBackPressed() {
        if (backEnabled) {
            Log.d("OneVersusActivity", "onBackPressed: ")
            if (matchStarted && gameRoomInfo == null) {
                presenter.setMatchState(mGameDetail.gameId)
                reportReturnClick()
            }
            GameController.resetGame()
            super.onBackPressed()
        }
    }

    /**
     * Only code 4097, the code passed to requestPermission, is routed on; an empty result array
     * counts as denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 4097) {
            onRequestPermissionsResult(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the game detail is saved, which is all the restore branch of onCreate reads back.
        outState.putParcelable("gameDetail", mGameDetail)
        super.onSaveInstanceState(outState)
    }

    override fun getContext(): Context? {
        // Returns null while finishing, so callers that check it stop touching a closing page.
        return if (isFinishing) null else this
    }

    fun showMessage(message: String) {
    }

    /**
     * Nothing posts this event: while this page is registered for it, GameController leaves the 1v1 start
     * notice to this page instead of opening a second one.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onReceiveNothingEvent(event: OneVersusStartEvent) {
    }
}
