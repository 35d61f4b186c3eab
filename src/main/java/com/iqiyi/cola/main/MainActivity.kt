/*
 * Hosts the app's main tabbed screen. It shows a splash while the saved login is restored, then
 * fills a ViewPager and TabLayout whose pages and tab indexes depend on whether the user is logged
 * in and on AppConfig.hideVip. restoreLoginState waits for a 1.5 s timer, a passport login and the
 * app config together. Success goes to onLoginEventReceive(LoginEvent) and failure to
 * onLoginFailedEventReceived; both end in initAfterLogin, which hides the splash, runs queued
 * startup work and rebuilds the pages and tabs. Later intents pass through onNewIntent and
 * handleIntent, with chat routes held in pendingIntent until home is ready and no update dialog is
 * showing. The companion's tab indexes are shared state that other screens read.
 */
package com.iqiyi.cola.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.gyf.barlibrary.ImmersionBar
import com.iqiyi.cola.ActivityStack
import com.iqiyi.cola.AppConfigurator
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.RouteActivity
import com.iqiyi.cola.setBadgeNumber
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.skin.SkinManager
import com.hyphenate.easeui.utils.PathProvider
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.bonus.BonusApi
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.util.FileUtils
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.util.runDelayed
import com.iqiyi.cola.util.toast
import com.iqiyi.cola.friends.ChatTabFragment
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.event.PhysicalInsufficientEvent
import com.iqiyi.cola.goldlottery.TermBeginDialog
import com.iqiyi.cola.goldlottery.model.JumpLotteryEvent
import com.iqiyi.cola.goldlottery.model.TermBegin
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.SSODialog
import com.iqiyi.cola.login.event.AppConfigEvent
import com.iqiyi.cola.login.event.LoginEvent
import com.iqiyi.cola.login.event.LoginFailedEvent
import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.main.event.AppStateEvent
import com.iqiyi.cola.main.event.EventDispatcher
import com.iqiyi.cola.main.event.HomeReadyEvent
import com.iqiyi.cola.main.event.MineBadgeEvent
import com.iqiyi.cola.main.event.RefreshFriendListEvent
import com.iqiyi.cola.main.event.RefreshMessageListEvent
import com.iqiyi.cola.main.event.ShowGoldDialogEvent
import com.iqiyi.cola.mark.MarkApi
import com.iqiyi.cola.models.User
import com.iqiyi.cola.monitor.AppMonitor
import com.iqiyi.cola.onetime.OneTime
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.TraceTimer
import com.iqiyi.cola.prize.PrizeApi
import com.iqiyi.cola.push2.PushInitializer
import com.iqiyi.cola.share.ShareHelper
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.cola.supercompetition.SuperCompetitionMessageAcitivity
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.share2.ShareManager
import com.tencent.tinker.lib.util.TinkerLog
import com.iqiyi.cola.update.UpdateChecker
import com.iqiyi.cola.update.event.UpdateDialogDismissEvent
import com.iqiyi.cola.user.AgreementDialogFragment
import com.iqiyi.cola.dialog.DialogManager
import com.iqiyi.cola.user.BaseUserProfileFragment
import com.iqiyi.cola.user.UserInfoFragment
import com.iqiyi.cola.user.UserProfileFragment
import com.iqiyi.cola.util2.ChannelUtil
import com.iqiyi.cola.util2.ForegroundTracker
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.util2.PermissionRequester
import com.iqiyi.cola.vip.VipMainActivity
import com.iqiyi.net.ApiException
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.DeviceInfo
import com.iqiyi.net.ErrorCode
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ResultWrapper
import com.iqiyi.net.Placeholder
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.iqiyi.net.toResultWrapper
import com.iqiyi.pay.sdk.VipPayHelper
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_main.view.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import zlc.season.rxdownload3.core.DownloadConfig
import zlc.season.rxdownload3.extension.ApkInstallExtension
import java.io.File
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class MainActivity : PushDispatchActivity(), ForegroundTracker.ForegroundListener {

    /**
     * Each lazy fragment is created on first use, and that one instance is handed to every
     * MainPagerAdapter built afterwards, including those built after a logout or a login.
     */
    private val mFindPeopleFragment by lazy { FindPeopleFragment() }
    private val mVipFragment by lazy { VipFragment() }
    private val mChatTabFragment by lazy { ChatTabFragment() }

    /**
     * Subscriptions attached with addTo or add are cancelled together in onDestroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Work that must wait until the splash is gone. hideSplash runs the whole list once and then
     * clears it, so anything added after that point is never run from here.
     */
    private var startupActions = mutableListOf<() -> Unit>()

    /**
     * Built eagerly. It is the home page whenever VIP is not hidden, and it is the page the
     * connectivity receiver reloads at adapter position 0.
     */
    private val gameListFragment = GameListFragment.newInstance()

    /**
     * Stays true for the life of this instance, so restoreLoginState starts at most once per
     * activity object.
     */
    private var splashStarted = false

    /**
     * Chosen in onLoginEventReceive from appConfig.mineStyle before the pager is rebuilt. While it
     * is null, MainPagerAdapter makes its own mine fragment.
     */
    private var userFragment: BaseUserProfileFragment? = null

    /**
     * The tab to select once the tabs exist. It is read from launch and new intents, and it is
     * updated by onPageSelected whenever the user swipes or taps.
     */
    private var currentTab = 0
    /**
     * Any non-zero value moves a logged-in user with four tabs to the VIP tab at index 1 after
     * login or after an ACTION_TAB_SELECTION intent.
     */
    private var lotteryParam: Int = 0

    /**
     * Set once HomeReadyEvent arrives. Until then, chat routes are not started but are kept in
     * pendingIntent.
     */
    private var canHandleRoute = false
    /**
     * Holds at most one deferred ChatActivity intent; a newer chat route replaces it. It is
     * launched and cleared by whichever comes last, HomeReadyEvent or UpdateDialogDismissEvent.
     */
    private var pendingIntent: Intent? = null

    /**
     * checkShare opens the passport login for a pending share only once this is true. Both login
     * handlers set it.
     */
    private var loginFailed = false

    /**
     * Keeps grantTermReward requests from overlapping. It is cleared in onCreate, on a failed
     * request, when a dialog is already up, on entering the foreground and on logout. After a
     * successful request it stays set, so a second resume does not ask again.
     */
    private var termBeginShowing = false
    private var termBeginDialog: TermBeginDialog? = null

    /**
     * Registered in onCreate, then unregistered and nulled in onDestroy.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Closures run in order and then cleared by initAfterLogin, but only on a logged-in pass.
     * onResume drops them when the login flow is abandoned.
     */
    private var pendingActions = LinkedList<() -> Unit>()

    // Used while logged out: any tab other than home asks for login and is selected once login succeeds
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        // A tap on the already selected tab is handled like a new selection, so tapping it again
        // still asks for login.
        override fun onTabReselected(tab: TabLayout.Tab?) {
            onTabSelected(tab)
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // The home tab needs no login. A null tab falls through and is treated as a request
            // for tab 1.
            if (tab != null && tab.position == homeTabIndex) {
                return
            }
            GameListFragment.setVipCheckPending(true)
            trackUnlogTab(tab?.position ?: 1)
            // The listener is detached while home is reselected, so that select() does not call
            // back into this method.
            tabs?.removeOnTabSelectedListener(this)
            tabs?.getTabAt(homeTabIndex)?.select()
            val position = tab?.position ?: homeTabIndex
            // Tab order is the same in the logged-out and logged-in layouts, so the saved position
            // still names the same tab after login. For example, with VIP shown, tapping "聊天" at
            // position 2 queues a select of tab 2, which is the chat tab once initTabs has rebuilt
            // the tabs.
            pendingActions.add {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                tabs?.getTabAt(position)?.select()
            }
            tabs?.addOnTabSelectedListener(this)
            // Starts the passport login. A successful login leads to initAfterLogin, which runs
            // the queued action.
            PassportFacade.initWithContext(this@MainActivity)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }
    }

    /**
     * Attached only after login. The status bar turns color_4 while the drawer is being dragged
     * and goes back to transparent once the drawer settles closed.
     */
    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {
            when (newState) {
                DrawerLayout.STATE_IDLE -> {
                    // STATE_IDLE also fires when the drawer settles open, and the color is kept in
                    // that case.
                    if (!drawer.isDrawerOpen(GravityCompat.END)) {
                        ImmersionBar.with(this@MainActivity)
                                .statusBarColor(android.R.color.transparent)
                                .init()
                    }
                }
                DrawerLayout.STATE_DRAGGING -> {
                    ImmersionBar.with(this@MainActivity)
                            .statusBarColor(R.color.color_4)
                            .init()
                }
            }
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        }

        override fun onDrawerOpened(drawerView: View) {
        }

        override fun onDrawerClosed(drawerView: View) {
        }
    }

    /**
     * Built in init from the shared Retrofit entry. checkTermBegin uses it.
     */
    private val prizeApi: PrizeApi
    /**
     * The last network state passed on to the fragments. The receiver compares against it so that
     * only transitions are forwarded.
     */
    private var networkConnected: Boolean
    /**
     * Tracks the latest connectivity broadcast, whether or not that broadcast changed
     * networkConnected.
     */
    private var networkAvailable: Boolean

    /**
     * One Retrofit instance is shared per base URL through ApiClient.clients. It is built
     * and stored only on the first miss; later lookups, including those in onLoginEventReceive,
     * reuse it.
     */
    init {
        // No extra interceptors are given when the shared client is first created.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var entry = ApiClient.clients[baseUrl]
        if (entry == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(java.lang.Boolean.TYPE, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            entry = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = entry
        }
        Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        prizeApi = entry.second.create(PrizeApi::class.java)
        networkConnected = true
        networkAvailable = true
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so the base activity sees this status-bar setting while it
        // sets itself up.
        setConfigStatusBar(false)
        super.onCreate(savedInstanceState)
        ForegroundTracker.addListener(this)
        val immersionBar = ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarColor(android.R.color.transparent)
        // From API 23, dark status-bar icons are supported natively. Below that, the second
        // argument gives the library a 0.2 alpha to apply to the status bar instead.
        if (Build.VERSION.SDK_INT >= 23) {
            immersionBar.statusBarDarkFont(true)
        } else {
            immersionBar.statusBarDarkFont(true, 0.2f)
        }
        immersionBar.init()

        // Stopped by the cold-start idle handler in onResume. There the result is divided by
        // 1,000,000 before it is sent as "tm", so a reading of 850,000,000 is reported as 850.
        TraceTimer.startTrace("com.iqiyi.cola.pingback.AppStart")

        EventBus.getDefault().register(this)

        // Lets other code check whether this activity is alive. It is cleared in onDestroy.
        isActive = true

        // A recreated activity must be able to ask for the term reward again.
        termBeginShowing = false

        setContentView(R.layout.activity_main)
        // The empty listener makes mask_click consume every tap until the privacy check in
        // startupActions sets it to GONE.
        mask_click.setOnClickListener { }
        if (!splashStarted) {
            splashStarted = true
            restoreLoginState()
        }

        when {
            // Only a fresh launch reads the tab-selection extras. After a restore, the intent is
            // not read again here.
            savedInstanceState == null -> {
                if (intent.action == "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION") {
                    currentTab = intent.getIntExtra("current_tab", 0)
                    lotteryParam = intent.getIntExtra("lottery_param", 0)
                }
            }
            else -> supportFragmentManager.fragments.forEach {
                // The FragmentManager re-attaches saved fragments on restore. They are removed so
                // that MainPagerAdapter can attach this activity's own lazily created instances
                // instead.
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }

        loadTitleImage()

        when {
            // Sets the starting value that the first connectivity broadcast is compared with.
            LoginManager.isNetworkAvailable(this) -> {
                networkConnected = true
                networkAvailable = true
            }
            else -> {
                networkConnected = false
                networkAvailable = false
            }
        }

        registerNetworkReceiver()

        // Deferred until the splash hides. It runs the update check, then asks whether privacy is
        // agreed. If not, the agreement dialog opens after 150 ms, the tap mask lifts after 800 ms
        // and a pingback is sent. If agreed, the mask lifts at once.
        startupActions.add(fun() {
            UpdateChecker.check(this)
            disposables.add((application as QYGameApp).loginSource.isPrivacyAgreed().subscribeBy(onSuccess = {
                if (!it) {
                    val fragment = AgreementDialogFragment.newInstance()
                    mainHandler().postDelayed({
                        fragment.show(supportFragmentManager, AgreementDialogFragment::class.java.name)
                    }, 150L)

                    mainHandler().postDelayed({
                        mask_click.visibility = View.GONE
                    }, 800L)

                    PingbackManager2.send(PingbackManager2.buildPingback(type = "22",
                            map = mapOf("rpage" to "colaprivacy1")))
                } else {
                    mask_click.visibility = View.GONE
                }
            }))
        })

        // These services run for the activity's lifetime. onDestroy stops AppMonitor and resets
        // DialogManager.
        PassportFacade.registerListener()
        AppMonitor.start()
        DialogManager.start()
        TinkerLog.i("MainActivity", System.currentTimeMillis().toString())

        loadRnBundle()

        SkinManager.getInstance(this.applicationContext).refreshSkins()
    }

    /**
     * Keeps the React Native bundle in the cache in step with appConfig.rnurl. The MD5 is taken
     * from the URL's file name, so ".../abc123.zip" gives "abc123". If the stored MD5 already
     * matches, nothing is downloaded.
     */
    private fun loadRnBundle() {
        loginSource.getAppConfig().subscribe({
            val rnBundleUrl = it.rnurl
            if (rnBundleUrl != null && rnBundleUrl.isNotEmpty()) {
                // The last path segment is split at its first dot, so "abc123.zip" yields
                // md5Acquired "abc123".
                val md5 = it.rnurl?.split("/")?.lastOrNull() ?: ""
                val md5Acquired = md5.split(".").first()
                Log.d("ReactNative", "待处理RN包 MD5:$md5Acquired")
                if (loginSource.getRnBundleMd5().isNotEmpty() && loginSource.getRnBundleMd5() == md5Acquired) {
                    Log.d("ReactNative", "RN包已经存在,do nothing")
                } else {
                    Log.d("ReactNative", "RN包不存在或不是最新版本,开始下载")
                    // Falls back to the internal cache when external storage is not available.
                    val cachePath = if (externalCacheDir != null) externalCacheDir.absolutePath else cacheDir.absolutePath
                    // Always saved as bundle.zip, and always fetched again even if an earlier task
                    // finished, so the MD5 check works on fresh bytes.
                    DownloadTask.Builder(it.rnurl.toString(), File(cachePath))
                            .setFilename("bundle.zip")
                            // the minimal interval millisecond for callback progress
                            .setMinIntervalMillisCallbackProcess(30)
                            // do re-download even if the task has already been completed in the past.
                            .setPassIfAlreadyCompleted(false)
                            .build()
                            .enqueue(object : DownloadListener4WithSpeed() {
                                override fun taskStart(task: DownloadTask) {
                                    Log.d("ReactNative", "taskStart")
                                }

                                override fun blockEnd(task: DownloadTask, blockIndex: Int, info: BlockInfo?, blockSpeed: SpeedCalculator) {
                                    Log.d("ReactNative", "blockEnd")
                                }

                                override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: SpeedCalculator) {
                                    // A null realCause is taken as success. Any other cause is
                                    // only logged, and the stored MD5 is left as it was.
                                    if (realCause == null) {
                                        Log.d("ReactNative", "taskEnd 下载成功,保存文件")
                                        val zipMd5 = FileUtils.getFileMD5("$cachePath/bundle.zip")
                                        Log.d("ReactNative", "文件md5为$zipMd5")
                                        // The zip is accepted only if its own MD5 equals the one
                                        // in its URL. A mismatched zip is deleted.
                                        if (zipMd5 == md5Acquired) {
                                            Log.d("ReactNative", "md5校验成功")
                                            // Unzipping is skipped when a folder named after this
                                            // MD5 already exists.
                                            if (!File("$cachePath/$md5Acquired").isDirectory) {
                                                FileUtils.unzipFile(File("$cachePath/bundle.zip"), File(cachePath, md5Acquired))
                                                Log.d("ReactNative", "文件解压成功")
                                                // Inside the extracted bundle folder, the first file
                                                // ending in .js is used. Its name before the first
                                                // dot is that file's expected MD5.
                                                val file = File("$cachePath/$md5Acquired/bundle").listFiles().first {
                                                    it.name.split(".").lastOrNull() == "js"
                                                }
                                                val md5js = file.name.split(".").first()
                                                Log.d("ReactNative", "文件md5Acquired:$md5js")
                                                if (FileUtils.getFileMD5(file.absolutePath) == md5js) {
                                                    Log.d("ReactNative", "${file.name}:md5校验成功")
                                                    val bundleFile = File("$cachePath/$md5Acquired/bundle", "index.android.bundle")
                                                    // The verified script is renamed to
                                                    // index.android.bundle and copied into
                                                    // cachePath/bundle/. The MD5 is saved only after
                                                    // this step, so a failed check leads to another
                                                    // attempt on the next launch.
                                                    file.renameTo(bundleFile)
                                                    Log.d("ReactNative", "文件拷贝结果:${FileUtils.copyFile(bundleFile,
                                                            "$cachePath/bundle/", "index.android.bundle")}")
                                                    loginSource.setRnBundleMd5(md5Acquired)
                                                } else {
                                                    // A script that fails its check causes the whole
                                                    // extracted folder to be removed.
                                                    FileUtils.deleteRecursive(File("$cachePath/$md5Acquired"))
                                                }
                                            }
                                        } else {
                                            FileUtils.deleteRecursive(File("$cachePath/bundle.zip"))
                                            Log.d("ReactNative", "md5校验失败")
                                        }
                                    } else {
                                        Log.d("ReactNative", "taskEnd 下载失败EndCause:$realCause")
                                    }
                                }

                                override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
                                    Log.d("ReactNative", "progress:$currentOffset")
                                }

                                override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
                                    Log.d("ReactNative", "connectEnd")
                                }

                                override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
                                    Log.d("ReactNative", "connectStart")
                                }

                                override fun progressBlock(task: DownloadTask, blockIndex: Int, currentBlockOffset: Long, blockSpeed: SpeedCalculator) {
                                }

                                override fun infoReady(task: DownloadTask, info: BreakpointInfo, fromBreakpoint: Boolean, model: Listener4SpeedAssistExtend.Listener4SpeedModel) {
                                }
                            })
                }
            } else {
                // With no URL configured, the stored MD5 is cleared, so the next URL that appears
                // is always downloaded.
                loginSource.setRnBundleMd5("")
                Log.d("ReactNative", "没有更新RN版本,do nothing")
            }
        }, {
            it.printStackTrace()
        }).addTo(disposables)
    }

    private fun loadTitleImage() {
        // Loads the splash title image into title1 with Glide, choosing by install channel.
        when (ChannelUtil.getChannel(application)) {
            "200430067df8405332898ecdc622d14e", "201600064875cd04ad841b2253184745" -> {
                GlideApp.with(this)
                        .load(R.drawable.boot_xiaoshoudian)
                        .into(title1)
            }
            else -> {
                GlideApp.with(this)
                        .load(R.drawable.boot_xiaoshoudian)
                        .into(title1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If no passport account screen is on top and the passport SDK is not ready, queued
        // post-login actions are dropped, so a later login does not replay tab taps from before.
        if (!isLoginPageShowing() && !PassportFacade.isSdkReady()) {
            pendingActions.clear()
        }
        // Runs on every resume while logged in. The termBeginShowing flag stops repeat requests.
        if (PassportFacade.isLoggedIn()) {
            checkTermBegin()
        }

        // Runs only on a cold start. The idle handler fires once the main looper has nothing
        // queued, which gives the start-up time. Returning false removes the handler, and
        // resetting isColdStart keeps later resumes from reporting again.
        if ((application as QYGameApp).isColdStart) {
            Looper.myQueue().addIdleHandler {
                (application as QYGameApp).isColdStart = false
                val startTime = TraceTimer.stopTrace("com.iqiyi.cola.pingback.AppStart") / 1000000
                val params = mapOf(
                        "rid" to DeviceInfo.getRid(),
                        "tm" to startTime.toString(),
                        "sttype" to "1"
                )

                val map = PingbackManager2.buildPingback("b", "3", params)
                PingbackManager2.send(map)
                return@addIdleHandler false
            }
        }

        onTabShown(viewPager.currentItem)
    }

    /**
     * If a dialog is already on screen, only the guard flag is cleared. Otherwise a new dialog
     * replaces any earlier reference and is shown.
     */
    private fun showTermBegin(termBegin: TermBegin) {
        val isShowing = termBeginDialog?.dialog?.isShowing ?: false
        if (isShowing) {
            termBeginShowing = false
            return
        }
        termBeginDialog = null
        termBeginDialog = TermBeginDialog.newInstance(termBegin)
        termBeginDialog?.show(supportFragmentManager, "TermBaginDialogfragment")
    }

    private fun checkTermBegin() {
        if (termBeginShowing) {
            return
        }
        termBeginShowing = true
        // subscribeBy is called with positional arguments: the first lambda handles errors and
        // resets the guard, and the second handles success. A success with an empty prizeList
        // shows nothing and leaves the guard set.
        prizeApi.grantTermReward().toResult().subscribeBy({
            termBeginShowing = false
            Log.d("GameListFragment", "checkTermBegin: $it")
        }, {
            if (it.prizeList.size > 0) {
                // The dialog is shown 900 ms after the result arrives.
                mainHandler().postDelayed({
                    showTermBegin(it)
                }, 900L)
            }
        }).addTo(disposables)
    }

    /**
     * Zips three Singles, so nothing is emitted until all have finished. The splash therefore
     * stays up for at least 1.5 s, even when login and config return sooner.
     */
    private fun restoreLoginState() {
        disposables.add(
                Singles.zip(
                        Single.timer(1500, TimeUnit.MILLISECONDS, Schedulers.computation()),
                        Single.create<ResultWrapper<User>> { emitter ->
                            if (emitter.isDisposed) {
                                return@create
                            }
                            PassportFacade.getPassportInfoFlow()
                                    .flatMap {
                                        ApiBaseParamInterceptor.getInstance().putPassportParams(it)
                                        loginSource.login(it.authCookie).retry(2)
                                    }
                                    .toResultWrapper()
                                    .subscribeBy({ emitter.onError(it) }, { emitter.onSuccess(it) })
                        },
                        loginSource.getAppConfig().observeOn(AndroidSchedulers.mainThread())
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onSuccess = {
                            val result = it.second
                            val appConfig = it.third
                            when {
                                // A successful result whose data is null calls neither handler, so
                                // the splash stays visible.
                                result.isSuccess() -> {
                                    val user = result.data
                                    if (user != null) {
                                        PingbackManager2.setAccount(user.passportId, user.colaId)
                                        onLoginEventReceive(LoginEvent(user, appConfig))
                                    }
                                }
                                else -> {
                                    Log.d("MainActivity", "restoreLoginState: ${result.error}")
                                    // Login failure still builds the logged-out UI. Only an
                                    // ApiException is then mapped to logout or a dialog by
                                    // handleError.
                                    onLoginFailedEventReceived(LoginFailedEvent(appConfig))
                                    val error = result.error
                                    if (error is ApiException) {
                                        handleError(error)
                                    }
                                }
                            }
                        })
        )
    }

    /**
     * Clearing the three images lets their drawables be released. The startup queue runs here once
     * and is then emptied, so a later call, such as a logout re-init, runs nothing.
     */
    private fun hideSplash() {
        splashView.visibility = View.GONE
        splashView.logo.setImageResource(0)
        splashView.title1.setImageResource(0)
        splashView.title2.setImageResource(0)
        startupActions.forEach { it() }
        startupActions.clear()
    }

    private fun isSplashVisible(): Boolean {
        return splashView.visibility == View.VISIBLE
    }

    /**
     * Maps an API error code to an action. Codes that mean the login is no longer valid log the
     * user out silently. F_NOEXIST is ignored. Codes starting "COLA" are shown as client errors,
     * and any other code shows the server message.
     */
    private fun handleError(error: ApiException) {
        val code = error.code
        when {
            code == ErrorCode.NO_LOGIN.code -> {
                loginSource.logout().subscribe()
            }
            relogCodes.contains(code) -> {
                loginSource.logout().subscribe()
            }
            code == ErrorCode.F_NOEXIST.code -> {
            }
            code == ErrorCode.NOT_ENOUGH_CAPITAL.code -> {
                toast(error.errMessage)
            }
            // After logout, SSODialog gets false as its third argument while a game is running.
            // Otherwise that argument is true when the app is in the background.
            code == "E01016" -> {
                loginSource.logout().subscribeBy(onSuccess = {
                    val app = application as QYGameApp
                    if (GameController.isGameStarted()) {
                        SSODialog.show(this, true, !GameController.isGameStarted())
                    } else {
                        SSODialog.show(this, true, !app.isForeGround)
                    }
                })
            }
            code == "E02010" -> {
                toast(error.errMessage)
                loginSource.logout().subscribe()
            }
            error.code.startsWith("COLA") -> {
                toast("客户端错误 ${error.message}")
            }
            else -> {
                toast(error.message.toString())
            }
        }
    }

    /**
     * Starts the per-user SDKs in order: OneTime, push, socket, chat login, EaseUI, then the chat
     * database keyed by colaId. It also points DownloadConfig at the voice directory and adds APK
     * installation.
     */
    private fun initSdks(user: User) {
        OneTime.setTestMode(false)
        OneTime.init(application, user.colaId, phone = user.phone, deviceId = DeviceInfo.getIqid(),
                extraParams = ApiBaseParamInterceptor.getInstance().params)
        PushInitializer.initPush(application, "1.3.1")
        AppConfigurator.configureSocket(application, user)
        ChatClient.getInstance(application).login(user.passportId, user.authCookie)
        EaseUI.getInstance().init(this, user.colaId)
        ChatDatabase.getDatabase(Pair(this, user.colaId))
        val builder = DownloadConfig.Builder.create(application)
                .setDefaultPath(PathProvider.getInstance().getVoiceDir().absolutePath)
                .addExtension(ApkInstallExtension::class.java)
        DownloadConfig.init(builder)

        val payKey = user.payKey
        val paySecret = user.paySecret
        // Payment is set up only when the user has both a key and a secret. The account id is
        // "cola_" plus colaId.
        if (payKey != null && paySecret != null) {
            VipPayHelper.getInstance(applicationContext).init("cola_${user.colaId}", payKey, paySecret, user.payExtra)
        }
    }

    /**
     * The isLoggedIn parameter defaults to false for the failure and logout paths. It only
     * controls the tab selection and pendingActions; the pages and tabs are built from
     * PassportFacade.isLoggedIn().
     */
    private fun initAfterLogin(isLoggedIn: Boolean = false, appConfig: AppConfig? = null) {
        hideSplash()
        initFragments(PassportFacade.isLoggedIn(), appConfig)
        initTabs(PassportFacade.isLoggedIn(), appConfig)
        if (currentTab != viewPager.currentItem) {
            if (isLoggedIn) {
                // Only a logged-in layout has a tab at an index other than home to select.
                tabs?.getTabAt(currentTab)?.select()
            }

            // When the launch asked for the chat tab, the bizDynamicParam JSON opens the
            // competition message screen. A missing or malformed parameter is swallowed, and the
            // screen is not opened.
            if (currentTab == chatTabIndex) {
                try {
                    val param = intent.getStringExtra("bizDynamicParam")
                    val message = Gson().fromJson(param, IMMessage::class.java)
                    val intent = Intent(this, SuperCompetitionMessageAcitivity::class.java)
                    intent.putExtra("chatroomid", message.chatRoomId)
                    intent.putExtra("msgid", message.msgId)
                    intent.putExtra("unreadnews", 1)
                    intent.putExtra("type", message.message.toString())
                    intent.putExtra("title", message.nickName)
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
        if (isLoggedIn) {
            // Runs queued post-login actions, such as selecting the tab a logged-out user tapped.
            // They run after initTabs, so they act on the rebuilt tabs.
            pendingActions.forEach {
                it()
            }
            pendingActions.clear()
        }
    }

    @SuppressLint("CommitTransaction")
    private fun initFragments(isLoggedIn: Boolean, appConfig: AppConfig?) {

        Log.d("MainActivity", "initFragments: ${supportFragmentManager.fragments.map { it.javaClass.name }}")

        // The page-change listener is added only while the pager has no adapter, so rebuilding
        // after login or logout does not stack listeners. offscreenPageLimit 4 keeps every page
        // alive.
        if ((viewPager?.adapter as MainPagerAdapter?) == null) {
            viewPager?.offscreenPageLimit = 4
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    currentTab = position
                    viewPager?.adapter
                    trackBottomTab(position)
                    onTabShown(position)
                    // Matched against the current companion indexes. With VIP hidden, vipTabIndex
                    // is -1, which never equals a position, so only home, chat and mine match.
                    when (position) {
                        homeTabIndex -> {
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
                            gameListFragment.setUserVisible(true)
                        }
                        vipTabIndex -> {
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        }
                        chatTabIndex -> {
                            if (isFriendBadgeShown()) {
                                mChatTabFragment.clearUnreadBadge()
                            }
                            // One second later, if the view found by id viewpager is on its first
                            // page, the chat fragment records a page show. Any exception is
                            // ignored.
                            viewPager.postDelayed({
                                val vPager = findViewById<ViewPager>(R.id.viewpager)
                                if (vPager != null && vPager.currentItem == 0) {
                                    try {
                                        val adapter = viewPager?.adapter
                                        if (adapter != null && adapter is FragmentPagerAdapter) {
                                            val item = adapter.getItem(chatTabIndex)
                                            if (item is ChatTabFragment) {
                                                item.trackPageShow(this@MainActivity)
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                            }, 1000L)

                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        }
                        mineTabIndex -> {
                            // 0 makes the status bar transparent over the mine page. Its fragment
                            // then refreshes its UI.
                            window.statusBarColor = 0
                            val adapter = viewPager.adapter
                            if (adapter is FragmentPagerAdapter) {
                                val fragment = adapter.getItem(position)
                                if (fragment is BaseUserProfileFragment) {
                                    fragment.updateUI()
                                }
                            }
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                        }
                    }
                }
            })
        }
        val adapter = MainPagerAdapter(isLoggedIn, appConfig)
        // The logged-out adapter has one page. When more fragments are still attached, the chat
        // fragment and any userFragment are removed before the new adapter is set.
        if (!isLoggedIn) {
            if (supportFragmentManager.fragments.size > 1) {
                val transaction = supportFragmentManager.beginTransaction()
                        .remove(mChatTabFragment)
                userFragment?.let {
                    transaction.remove(it)
                }
                transaction.commit()
            }
            Log.d("MainActivity", "initFragments: ${supportFragmentManager.fragments.map { it.javaClass.name }}")
        }
        viewPager.adapter = adapter
    }

    /**
     * Logged in, the tabs come from the pager. Logged out, they are built by hand, and
     * tabSelectedListener turns every tab except home into a login prompt.
     */
    private fun initTabs(isLoggedIn: Boolean, appConfig: AppConfig?) {
        when {
            isLoggedIn -> {
                tabs.removeAllTabs()
                tabs.clearOnTabSelectedListeners()
                // Replaces all tabs and listeners, so the logged-out listener no longer intercepts
                // taps.
                tabs.setupWithViewPager(viewPager)

                tabs?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        if (isFriendBadgeShown()) {
                            mChatTabFragment.clearUnreadBadge()
                        }

                        // The tag holds the tab's index, and reselecting the mine tab forces a
                        // refresh of its profile fragment.
                        if (tab?.tag == mineTabIndex) {
                            val adapter = viewPager.adapter
                            if (adapter is FragmentPagerAdapter) {
                                val fragment = adapter.getItem(mineTabIndex)
                                if (fragment is BaseUserProfileFragment) {
                                    fragment.updateUI(true)
                                }
                            }
                        }
                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }
                })

                // The indexes are set before the loop below, which matches each position against
                // them. With VIP shown the indexes are 0,1,2,3; with VIP hidden they are 0,-1,1,2.
                if (appConfig != null && !appConfig.hideVip) {
                    vipTabIndex = 1
                    chatTabIndex = 2
                    mineTabIndex = 3
                } else {
                    vipTabIndex = -1
                    chatTabIndex = 1
                    mineTabIndex = 2
                }
                for (i in 0 until tabs.tabCount) {
                    tabs.getTabAt(i)?.let {
                        it.setCustomView(R.layout.layout_main_page_tab_item)
                        when (i) {
                            homeTabIndex -> {
                                it.setIcon(R.drawable.ic_home_game_selector)
                                it.text = "互动"
                                it.tag = homeTabIndex
                            }
                            vipTabIndex -> {
                                it.setIcon(R.drawable.ic_home_vip_selector)
                                it.text = "赢VIP"
                                it.tag = vipTabIndex
                            }
                            chatTabIndex -> {
                                it.setIcon(R.drawable.ic_home_chat_selector)
                                it.text = "聊天"
                                // The chat badge starts hidden after every rebuild.
                                it.customView?.findViewById<View>(R.id.notif_indicator)?.visibility = View.GONE
                                it.tag = chatTabIndex
                            }
                            mineTabIndex -> {
                                it.setIcon(R.drawable.ic_home_mine_selector)
                                it.text = "我的"
                                it.tag = mineTabIndex
                            }
                        }
                    }
                }
            }
            else -> {
                tabs.removeAllTabs()
                val tab = tabs.newTab()
                tab.setCustomView(R.layout.layout_main_page_tab_item)
                tab.setIcon(R.drawable.ic_home_game_selector)
                tab.text = "互动"
                tabs.addTab(tab)

                // Without VIP the logged-out bar has three tabs: home, chat and mine. The indexes
                // from the last logged-in layout are left unchanged.
                if (appConfig != null && !appConfig.hideVip) {
                    val tab1 = tabs.newTab()
                    tab1.setCustomView(R.layout.layout_main_page_tab_item)
                    tab1.setIcon(R.drawable.ic_home_vip_selector)
                    tab1.text = "赢VIP"
                    tabs.addTab(tab1)
                }

                val tab2 = tabs.newTab()
                tab2.setCustomView(R.layout.layout_main_page_tab_item)
                tab2.setIcon(R.drawable.ic_home_chat_selector)
                tab2.text = "聊天"
                tabs.addTab(tab2)

                val tab3 = tabs.newTab()
                tab3.setCustomView(R.layout.layout_main_page_tab_item)
                tab3.setIcon(R.drawable.ic_home_mine_selector)
                tab3.text = "我的"
                tabs.addTab(tab3)

                tabs.addOnTabSelectedListener(tabSelectedListener)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            when (intent.action) {
                "change_to_win_vip_tab" -> {
                    // A count of four means the VIP tab is present. Without it, this action does
                    // nothing.
                    if (tabs != null && tabs.tabCount == 4) {
                        currentTab = 1
                        if (currentTab != viewPager.currentItem) {
                            tabs?.getTabAt(currentTab)?.select()
                        }
                        if (intent.getBooleanExtra("isNeedJump", false)) {
                            EventBus.getDefault().post(JumpLotteryEvent())
                        }
                    }
                }
                "change_to_friend_tab" -> {
                    // Index 2 with four tabs and 1 with three, which is where the chat tab sits in
                    // each layout.
                    currentTab = if (tabs == null || tabs.tabCount != 4) 1 else 2
                    if (currentTab != viewPager.currentItem) {
                        tabs?.getTabAt(currentTab)?.select()
                    }
                    mainHandler().postDelayed({
                        // The refresh is posted 400 ms after the tab switch.
                        EventBus.getDefault().post(RefreshFriendListEvent())
                    }, 400L)
                }
                "change_to_message_tab" -> {
                    currentTab = if (tabs == null || tabs.tabCount != 4) 1 else 2
                    if (currentTab != viewPager.currentItem) {
                        tabs?.getTabAt(currentTab)?.select()
                    }
                    mainHandler().postDelayed({
                        EventBus.getDefault().post(RefreshMessageListEvent())
                    }, 400L)
                }
                "change_to_income_tab" -> {
                    if (tabs != null && tabs.tabCount == 4) {
                        currentTab = 0
                        if (currentTab != viewPager.currentItem) {
                            tabs?.getTabAt(currentTab)?.select()
                        }
                        val showGoldDialog = intent.getBooleanExtra("keyDialog", false)
                        mainHandler().postDelayed({
                            EventBus.getDefault().post(ShowGoldDialogEvent(showGoldDialog))
                        }, 400L)
                    }
                }
                "change_to_person_tab" -> {
                    if (tabs != null && tabs.tabCount == 4) {
                        currentTab = 3
                        if (currentTab != viewPager.currentItem) {
                            tabs?.getTabAt(currentTab)?.select()
                        }
                    } else {
                        currentTab = 2
                        if (currentTab != viewPager.currentItem) {
                            tabs?.getTabAt(currentTab)?.select()
                        }
                    }
                }
                "com.iqiyi.cola.main.MainActivity.ACTION_TAB_SELECTION" -> {
                    // Acts only when the config reports no pending update. A lottery_param of
                    // exactly 65538 also sends a push-entry pingback. Any non-zero value then
                    // moves a four-tab layout to VIP.
                    loginSource.getAppConfig().subscribeBy({ it.printStackTrace() }, { appConfig ->
                        val versionResult = appConfig.checkVersionResult
                        if (versionResult == null || !versionResult.hasUpdate()) {
                            currentTab = intent.getIntExtra("current_tab", 0)
                            if (currentTab != viewPager.currentItem) {
                                tabs?.getTabAt(currentTab)?.select()
                            }
                            lotteryParam = intent.getIntExtra("lottery_param", 0)
                            if (lotteryParam == 65538) {
                                PingbackManager2.send(PingbackManager2.buildPingback(type = "20",
                                        map = mapOf("rpage" to "colapushin",
                                                "block" to "colapushin_lottery",
                                                "rseat" to "vipchip2",
                                                "position" to "0")))
                            }
                            if (lotteryParam != 0) {
                                if (tabs != null && tabs.tabCount == 4) {
                                    currentTab = 1
                                    if (currentTab != viewPager.currentItem) {
                                        tabs?.getTabAt(currentTab)?.select()
                                    }
                                }
                            }
                        }
                    })
                }
                "game_param" -> {
                    currentTab = 0
                    if (currentTab != viewPager.currentItem) {
                        tabs?.getTabAt(currentTab)?.select()
                    }
                }
                "change_to_first_tab" -> {
                    currentTab = 0
                    if (currentTab != viewPager.currentItem) {
                        tabs?.getTabAt(currentTab)?.select()
                    }
                }
                "com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT" -> PassportFacade.initWithContext(this)
            }
        }
        // Runs after any action, as long as no update is pending. handleIntent gets the new
        // intent, while getIntent() still returns the one that launched the activity.
        loginSource.getAppConfig().subscribeBy({ it.printStackTrace() }, { appConfig ->
            val versionResult = appConfig.checkVersionResult
            if (versionResult == null || !versionResult.hasUpdate()) {
                handleIntent(intent)
            }
        })
    }

    /**
     * Reads route_bundle: "path" selects the target and "message" is JSON parsed into IMMessage.
     * An unknown or null path does nothing.
     */
    private fun handleIntent(intent: Intent?) {
        val msg = intent?.getBundleExtra("route_bundle")
        val path = msg?.getString("path")
        val message = msg?.getString("message")
        val im = PushDispatchActivity.gson.fromJson(message, IMMessage::class.java)
        Log.d("MainActivity", "handleRoute: path = $path\nimMessage = $im\n")
        Log.d("MainActivity", "handleRoute: bundle $msg")
        when (path) {
            "vip" -> {
                PingbackManager2.send(
                        PingbackManager2.buildPingback(type = "20",
                                map = mapOf("rpage" to "colapushin",
                                        "block" to "colapushin_vip7",
                                        "position" to "0",
                                        "rseat" to "remind2")))
                startActivity(Intent(this, VipMainActivity::class.java))
            }
            "chat" -> {
                (applicationContext as QYGameApp).loginSource.queryUserInfo()
                        .subscribe({ user ->
                            val userInfoForRoute = User(
                                    colaId = im.sender.toString(),
                                    nickName = im.nickName ?: "",
                                    userIcon = im.userIcon)
                            // Starts the chat at once only if home is ready and no update dialog
                            // is showing. Otherwise the intent is parked for the two event
                            // handlers below.
                            if (!UpdateChecker.isShowingUpdate() && canHandleRoute) {
                                val bundle = Bundle()
                                bundle.putInt("chatType", im.chatRoomType)
                                bundle.putParcelable("userInfoOpp", userInfoForRoute)
                                bundle.putParcelable("currentUserInfo", user)
                                bundle.putString("chatRoomId", im.chatRoomId.toString())
                                val chatIntent = Intent(this, ChatActivity::class.java)
                                chatIntent.putExtras(bundle)
                                startActivity(chatIntent)
                            } else {
                                val bundle = Bundle()
                                bundle.putInt("chatType", im.chatRoomType)
                                bundle.putParcelable("userInfoOpp", userInfoForRoute)
                                bundle.putParcelable("currentUserInfo", user)
                                bundle.putString("chatRoomId", im.chatRoomId.toString())
                                pendingIntent = Intent(this, ChatActivity::class.java)
                                pendingIntent?.putExtras(bundle)
                            }
                        }, {
                            it.printStackTrace()
                        })
            }
            "jump" -> {
                jumpFromType(2003)
            }
            "youqu" -> {
                val youquIntent = Intent(this, SuperCompetitionMessageAcitivity::class.java)
                youquIntent.putExtra("chatroomid", im.chatRoomId)
                youquIntent.putExtra("msgid", im.msgId)
                youquIntent.putExtra("unreadnews", im.msgCount)
                youquIntent.putExtra("type", im.message.toString())
                youquIntent.putExtra("title", im.nickName)
                startActivity(youquIntent)
            }
            "weekly_match" -> {
                var gameId: Int = 0
                try {
                    // The game id comes from the message JSON. A missing or malformed field leaves
                    // it at 0.
                    gameId = im.message.asJsonObject.get("gameId").asInt
                } catch (e: Exception) {
                }

                jumpFromType(6, PreCompetitionActivity.buildRequestJson(1, gameId))
            }
            "win_vip" -> {
                // Moves to VIP only when the four-tab layout exists.
                if (tabs != null && tabs.tabCount == 4) {
                    currentTab = 1
                    if (currentTab != viewPager.currentItem) {
                        tabs?.getTabAt(currentTab)?.select()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEventReceive(event: UpdateDialogDismissEvent) {
        // Together with the HomeReadyEvent handler, the parked intent is launched by whichever
        // event arrives last.
        if (!canHandleRoute) {
            return
        }
        pendingIntent?.let { startActivity(it) }
        pendingIntent = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEventReceive(event: HomeReadyEvent) {
        // Once set, this stays true. If an update dialog is up, launching waits for its dismissal
        // event.
        canHandleRoute = true
        if (UpdateChecker.isShowingUpdate()) {
            return
        }
        pendingIntent?.let { startActivity(it) }
        pendingIntent = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginFailedEventReceived(event: LoginFailedEvent) {
        // Builds the logged-out layout. checkShare can then open login for a pending share.
        initAfterLogin(appConfig = event.appConfig)
        loginFailed = true
        checkShare()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEventReceive(event: LoginEvent) {
        loginFailed = true
        // Chosen before initAfterLogin so that MainPagerAdapter uses this fragment for the mine
        // page.
        userFragment = if (event.appConfig?.mineStyle == 1) UserInfoFragment() else UserProfileFragment()
        // The SDKs start before the UI is rebuilt.
        initSdks(event.user)
        initAfterLogin(PassportFacade.isLoggedIn(), event.appConfig)
        checkShare()
        checkTermBegin()
        SkinManager.getInstance(this.applicationContext).refreshSkins()
        // Only when RouteActivity left both keys is the passport info checked for points. Errors
        // are ignored.
        if (RouteActivity.sharedData.containsKey("com.iqiyi.cola.RouteActivity.from")
                && RouteActivity.sharedData.containsKey("com.iqiyi.cola.RouteActivity.passportId")) {
            PassportFacade.getPassportInfoFlow().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CheckPointsUserConsumer, IgnoreErrorConsumer)
        }

        if (event.user.fromBonusPoints) {
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var entry = ApiClient.clients[baseUrl]
            if (entry == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(java.lang.Boolean.TYPE, BooleanAdapter()).create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                entry = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = entry
            }
            Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            // The same shared Retrofit lookup as init. Each completed-points message is shown as
            // its own toast, and errors are dropped.
            entry.second.create(BonusApi::class.java).getCompleteMsgs().toResult(true)
                    .subscribe({ completeMsgs ->
                        for (completeMsg in completeMsgs) {
                            toast(completeMsg)
                        }
                    }, {
                    })
        }

        if (ShareHelper.markUid != null) {
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var entry = ApiClient.clients[baseUrl]
            if (entry == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(java.lang.Boolean.TYPE, BooleanAdapter()).create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                entry = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = entry
            }
            Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            val markApi = entry.second.create(MarkApi::class.java)
            // Marks the shared uid, then reloads user info. markUid is cleared right after the
            // request is made, whatever the result.
            markApi.markUser(ShareHelper.markUid!!).toResult(true)
                    .flatMap { loginSource.queryUserInfo(refresh = true) }
                    .subscribe({ }, { })
            ShareHelper.markUid = null
        }

        // Removing before adding keeps exactly one registration across repeated login events.
        drawer.removeDrawerListener(drawerListener)
        drawer.addDrawerListener(drawerListener)

        // With an update pending, routing and the lottery tab switch are skipped.
        if (event.appConfig?.checkVersionResult?.hasUpdate() == true) {
            return
        }
        handleIntent(intent)

        if (lotteryParam != 0) {
            if (tabs != null && tabs.tabCount == 4) {
                currentTab = 1
                if (currentTab != viewPager.currentItem) {
                    tabs?.getTabAt(currentTab)?.select()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEventReceive(event: AppConfigEvent) {
        setBadgeNumber(0)
        termBeginShowing = false
        currentTab = 0
        initAfterLogin(appConfig = event.appConfig)
        ApiBaseParamInterceptor.getInstance().clearUserParams()
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * The badge helpers look up the current index. When VIP is hidden, vipTabIndex is -1, getTabAt
     * returns null, and the VIP helpers do nothing.
     */
    fun showFriendBadge() {
        tabs.getTabAt(chatTabIndex)?.customView?.findViewById<View>(R.id.notif_indicator)?.apply { visibility = View.VISIBLE }
    }

    fun hideFriendBadge() {
        tabs.getTabAt(chatTabIndex)?.customView?.findViewById<View>(R.id.notif_indicator)?.apply { visibility = View.GONE }
    }

    fun isFriendBadgeShown(): Boolean = tabs.getTabAt(chatTabIndex)?.customView?.findViewById<View>(R.id.notif_indicator)?.visibility == View.VISIBLE

    fun showVipBadge() {
        tabs.getTabAt(vipTabIndex)?.customView?.findViewById<View>(R.id.notif_indicator)?.apply { visibility = View.VISIBLE }
    }

    fun hideVipBadge() {
        tabs.getTabAt(vipTabIndex)?.customView?.findViewById<View>(R.id.notif_indicator)?.apply { visibility = View.GONE }
    }

    fun showMineBadge() {
        tabs.getTabAt(mineTabIndex)?.customView?.findViewById<View>(R.id.notif_indicator)?.apply { visibility = View.VISIBLE }
    }

    fun hideMineBadge() {
        tabs.getTabAt(mineTabIndex)?.customView?.findViewById<View>(R.id.notif_indicator)?.apply { visibility = View.GONE }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Only these two request codes go to ShareManager.
            10103, 10104 -> ShareManager.onActivityResult(requestCode, resultCode, intent, this)
        }
    }

    override fun onDestroy() {
        // The receiver is unregistered before super.onDestroy, and EventBus and subscriptions are
        // released after it.
        ForegroundTracker.removeListener(this)

        isActive = false
        val receiver = connectivityReceiver
        if (receiver != null) {
            unregisterReceiver(receiver)
            connectivityReceiver = null
        }
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        disposables.dispose()
        AppMonitor.stop()
        DialogManager.reset()
    }

    /**
     * Only attached ChatTabFragment instances are refreshed.
     */
    fun refreshFriendFragments() {
        supportFragmentManager.fragments.let { fragments ->
            if (fragments.isNotEmpty()) {
                fragments.forEach { fragment ->
                    if (fragment is ChatTabFragment) {
                        fragment.refreshMessageFragments()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.d("MainActivity", "onRequestPermissionsResult: $permissions $grantResults")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result goes to PermissionRequester and then to every attached fragment.
        PermissionRequester.onRequestPermissionsResult(requestCode, permissions as Array<String>, grantResults)

        supportFragmentManager.fragments.let {
            if (it.isEmpty()) {
                return
            }
            it.forEach {
                it.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: MineBadgeEvent) {
        showMineBadge()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSSOEvent(event: Placeholder) {
        // Same logout-then-SSODialog flow as the "E01016" branch of handleError.
        loginSource.logout().subscribeBy(onSuccess = {
            val app = application as QYGameApp
            if (GameController.isGameStarted()) {
                SSODialog.show(this, true, !GameController.isGameStarted())
            } else {
                SSODialog.show(this, true, !app.isForeGround)
            }
        })
    }

    /**
     * True while one of the passport SDK's account screens is still open above this activity.
     */
    private fun isLoginPageShowing(): Boolean {
        return ActivityStack.topActivity?.javaClass?.name
                ?.startsWith("org.velreren.android.video.ui.account.") == true
    }

    override fun onBackPressed() {
        // The first press shows a hint, and only a second press calls super and leaves.
        DoubleBackExit.press(onFirst = {
            toast("再次点击退回键退出应用")
        }, onSecond = {
            super.onBackPressed()
        })
    }

    private fun registerNetworkReceiver() {
        // One receiver instance is reused if this is called again.
        if (connectivityReceiver == null) {
            connectivityReceiver = ConnectivityReceiver()
        }

        IntentFilter().apply {
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(connectivityReceiver, this)
        }
    }

    /**
     * Forwards only changes in connectivity. With networkConnected true, a broadcast with no
     * active network tells the chat fragments false; a second such broadcast does nothing until
     * the network returns.
     */
    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val netInfo = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

            when (netInfo) {
                null -> {
                    networkAvailable = false
                    if (networkConnected) {
                        supportFragmentManager.fragments.let { fragments ->
                            if (fragments.isNotEmpty()) {
                                fragments.forEach { fragment ->
                                    if (fragment is ChatTabFragment) {
                                        fragment.onNetworkStateChanged(false)
                                    }
                                }
                            }
                        }
                        networkConnected = false
                    }
                }
                else -> {
                    networkAvailable = true
                    if (!networkConnected) {
                        supportFragmentManager.fragments.let { fragments ->
                            if (fragments.isNotEmpty()) {
                                fragments.forEach { fragment ->
                                    if (fragment is ChatTabFragment) {
                                        fragment.onNetworkStateChanged(true)
                                    }

                                    // When the network returns, the mine page refreshes only if it
                                    // is the current page.
                                    if (viewPager != null && viewPager.currentItem == mineTabIndex
                                            && fragment is BaseUserProfileFragment) {
                                        fragment.updateUI()
                                    }
                                }
                            }
                        }

                        val adapter = viewPager?.adapter
                        if (adapter != null && adapter is FragmentPagerAdapter) {
                            // Reloads the list only when page 0 is GameListFragment. With VIP
                            // hidden, page 0 is FindPeopleFragment and nothing reloads.
                            val fragment = adapter.getItem(0)
                            if (fragment is GameListFragment) {
                                fragment.loadGameList()
                            }
                        }
                        networkConnected = true
                    }
                }
            }
        }
    }

    /**
     * A pending share is handled now, or after the splash if it is still up, and only with a
     * network. Logged out, it opens login once a login attempt has finished.
     */
    fun checkShare() {
        Log.d("MainActivity", "checkShare: ")
        if (ShareHelper.hasPendingShare(application)) {
            when (PassportFacade.isLoggedIn()) {
                true -> {
                    when {
                        isSplashVisible() -> startupActions.add(fun() {
                            val shareId = ShareHelper.getShareId(this)
                            if (LoginManager.isNetworkAvailable(this)) {
                                ShareHelper.handleShare(shareId, this)
                            }
                        })
                        else -> {
                            val shareId = ShareHelper.getShareId(this)
                            if (LoginManager.isNetworkAvailable(this)) {
                                ShareHelper.handleShare(shareId, this)
                            }
                        }
                    }
                }
                else -> {
                    if (loginFailed) {
                        PassportFacade.initWithContext(this)
                    }
                }
            }
        }
    }

    private fun onTabShown(position: Int) {
        // Logs the shown position one second later.
        runDelayed(1000L) {
            Log.d("MainActivity", "onTabShown: $position")
        }
    }

    private fun trackBottomTab(tab: Int) {
        PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                "rpage" to "bottomtab",
                "block" to "bottomtab",
                "position" to "0",
                "rseat" to "bottomtab_${tab + 1}"
        )))
    }

    private fun trackUnlogTab(tab: Int) {
        PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                "rpage" to "colaunlog",
                "block" to "colaunlog_passport",
                "position" to "0",
                "rseat" to when (tab) {
                    chatTabIndex -> "chat"
                    mineTabIndex -> "me"
                    else -> ""
                }
        )))
    }

    override fun onEnterForeground(activity: Activity) {
        // Lets the next resume request the term reward again.
        termBeginShowing = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceive(event: AppStateEvent) {
        EventDispatcher.dispatch(event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhysicalInsufficientEven(event: PhysicalInsufficientEvent) {
        Log.d("!!!", "收到消息")
        PhysicalInsufficientDialog.show(supportFragmentManager, true)
    }

    override fun onEnterBackground(activity: Activity) {
    }

    /**
     * The page list is fixed when the adapter is built; a login change builds a new adapter.
     * Logged in with VIP there are four pages in tab order, without VIP three pages starting with
     * FindPeopleFragment, and logged out only the home page.
     */
    inner class MainPagerAdapter constructor(
            isLoggedIn: Boolean,
            appConfig: AppConfig?
    ) :
            FragmentPagerAdapter(supportFragmentManager) {
        private var fragmentList: List<Fragment> = if (isLoggedIn) {
            if (appConfig != null && !appConfig.hideVip) {
                listOf(
                        gameListFragment,
                        mVipFragment,
                        mChatTabFragment,
                        userFragment ?: createMineFragment(appConfig)
                )
            } else {
                listOf(
                        mFindPeopleFragment,
                        mChatTabFragment,
                        userFragment ?: createMineFragment(appConfig)
                )
            }
        } else {
            // Logged-out users only see the home page
            listOf(if (appConfig != null && !appConfig.hideVip) gameListFragment else mFindPeopleFragment)
        }

        /**
         * Used only when no userFragment was chosen by a LoginEvent. It picks the same type by
         * mineStyle.
         */
        private fun createMineFragment(appConfig: AppConfig?): BaseUserProfileFragment {
            return if (appConfig != null && appConfig.mineStyle == 1) UserInfoFragment() else UserProfileFragment()
        }

        override fun getItem(pos: Int): Fragment = fragmentList[pos]

        override fun getCount(): Int = fragmentList.size
    }

    companion object {
        /**
         * Codes that trigger a silent logout in handleError.
         */
        private val relogCodes = arrayOf(ErrorCode.TOKEN_EXPIRED.code, "E00005")

        /**
         * Static, so every instance and other screens see the same values. Only this class changes
         * them.
         */
        var isActive = false
            private set
        /**
         * The defaults assume the four-tab layout until initTabs sets the indexes for the
         * logged-in layout.
         */
        var homeTabIndex = 0
            private set
        var vipTabIndex = 1
            private set
        var chatTabIndex = 2
            private set
        var mineTabIndex = 3
            private set

        /**
         * The tab that a plain ACTION_TAB_SELECTION opens: home.
         */
        val defaultTab: Int
            get() = homeTabIndex

        /**
         * Friends live on the chat tab.
         */
        val friendTabIndex: Int
            get() = chatTabIndex

        /**
         * Exposed for Java callers. It returns the current chat tab index.
         */
        @JvmStatic
        fun chat(): Int = chatTabIndex

        /**
         * The gold lottery sits on the VIP tab.
         */
        @JvmStatic
        fun lottery(): Int = vipTabIndex

        /**
         * Activity pushes open home, where the activity cards are.
         */
        @JvmStatic
        fun activity(): Int = homeTabIndex

        /**
         * Competitions are entered from the game list on home.
         */
        @JvmStatic
        fun getCompetitionTab(): Int = homeTabIndex

        /**
         * Rank intro links lead back to the game list on home.
         */
        @JvmStatic
        fun tabForLink(): Int = homeTabIndex
    }
}
