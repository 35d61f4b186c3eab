/*
 * Shows the home screen's title bar: avatar and nickname, gold and stamina counts, a stamina fill
 * image and a sign-in button, switching between a logged-out and a logged-in layout. Callers push
 * data in through updateView, updateLoginState, loadUser and refresh, while sign-in and stamina
 * events arrive over EventBus on the main thread once init has registered the view. Stamina state
 * lives in the companion's physicalItem, which every instance shares; updateView replaces it, and
 * the stamina event edits it in place before the fill is redrawn and a countdown restarted. All Rx
 * subscriptions go into one CompositeDisposable, so release must be called when the view is done,
 * and it also unregisters from EventBus.
 */
package com.iqiyi.cola.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.GoldLotteryApi
import com.iqiyi.cola.goldlottery.SignInActivity
import com.iqiyi.cola.goldlottery.model.SignInPlusHolder
import com.iqiyi.cola.login.EditUseInfoActivity
import com.iqiyi.cola.login.event.SignInEvent
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.data.PhysicalAddItem
import com.iqiyi.cola.main.data.SelectedIndexHolder
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.createClient
import com.iqiyi.net.requestCache
import com.iqiyi.net.toResult
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.view.ImageCircleView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit

class MainTabTitleView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "MainTabTitleView"

        /**
         * Shared by all instances and outlives any single view; it is null until updateView first
         * runs, and while it is null the stamina event only updates the count text and draws the
         * fill as full.
         */
        var physicalItem: PhysicalItem? = null
    }

    private var avatarView: ImageCircleView? = null
    private var titleView: TextView? = null
    private var logoutView: TextView? = null
    private var goldView: TextView? = null
    private var physicalView: TextView? = null
    private var loginLayout: LinearLayout? = null
    private var arrowView: ImageView? = null
    private var onlineLayout: RelativeLayout? = null
    private var physicalButton: LinearLayout? = null

    private var user: User? = null
    /**
     * The single running stamina ticker; startCountdown disposes the previous one before creating
     * the next, so ticks from an old ticker stop updating the fill.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Sign-in values copied from the last successful loadSignInInfo and forwarded to
     * SignInActivity; they stay 0, and the map stays empty, until a response arrives.
     */
    private var signInDays: Int = 0
    private var signInStatus: Int = 0
    private val disposables = CompositeDisposable()
    private var signInPlusMap: LinkedHashMap<Int, String> = linkedMapOf()

    init {
        initView(context)
        // Registered after the views are bound, so the event handlers can touch them; release is
        // the matching unregister.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignEventReceive(event: SignInEvent) {
        // A sign-in event re-fetches the info so the button image and red dot follow the new
        // status.
        loadSignInInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: PhysicalAddItem) {
        // Mutates the shared item, so later countdown ticks and other instances read the new
        // recovery time.
        physicalItem?.coolTime = event.coolTime
        physicalItem?.staminaPoints = event.staminaPoints
        physicalItem?.nextRecoverTime = event.nextRecoverTime
        physicalView?.text = event.staminaPoints.toString()
        // The fill is partial only while stamina is below maxSp, taken as 100 when null. Example:
        // coolTime 300 with 120 left until nextRecoverTime gives 100 - 100*120/300 = 60.
        if (physicalItem != null && (physicalItem?.staminaPoints ?: 0) < (physicalItem?.maxSp ?: 100)) {
            updateProgressBar((100 - 100 * (physicalItem!!.nextRecoverTime - (ServerTimeManager.currentServerTime() / 1000)) / physicalItem!!.coolTime).toInt())
            startCountdown()
        } else {
            updateProgressBar(100)
        }
    }

    private fun startCountdown() {
        if (physicalItem == null) {
            return
        }
        // Remaining time is nextRecoverTime minus server time divided by 1000; nothing is
        // scheduled when it is zero or negative, so the fill stays as last drawn.
        val timeDown = physicalItem!!.nextRecoverTime - (ServerTimeManager.currentServerTime() / 1000)
        if (timeDown <= 0) {
            Logger.error(TAG, "nextRecoverTime = ${physicalItem!!.nextRecoverTime}")
            Logger.error(TAG, "timeDown = $timeDown")
            return
        }

        countdownDisposable?.let {
            it.dispose()
            disposables.remove(it)
        }

        // Emits timeDown ticks on the main thread, the first at once and then every 3 seconds.
        // Each tick recomputes progress from server time rather than counting ticks, and the
        // ticker disposes itself once progress reaches 100; errors are swallowed.
        countdownDisposable = Flowable.intervalRange(0, timeDown, 0, 3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val progress = (100 - 100 * (physicalItem!!.nextRecoverTime - (ServerTimeManager.currentServerTime() / 1000)) / physicalItem!!.coolTime).toInt()
                    updateProgressBar(progress)
                    if (progress >= 100) {
                        countdownDisposable?.dispose()
                    }
                }
                .doOnComplete {
                }
                .subscribe({}, {})

        // Also tracked by the composite so that release stops it.
        countdownDisposable?.addTo(disposables)
    }

    fun updateView(physicalItem: PhysicalItem) {
        Logger.debug(TAG, "updateView by $physicalItem")
        // Receiving stamina data means a logged-in state, so the logged-out label is swapped for
        // the login layout if it is showing.
        if (logoutView != null && logoutView!!.visibility == View.VISIBLE) {
            logoutView?.visibility = View.GONE
            loginLayout?.visibility = View.VISIBLE
        }
        // goldAmount is text; its integer value is published to SelectedIndexHolder.
        SelectedIndexHolder.selectedIndex = physicalItem.goldAmount.toInt()
        MainTabTitleView.physicalItem = physicalItem
        // The item is stored even when detached, but the views and the countdown are touched only
        // while attached.
        if (isAttachedToWindow) {
            goldView?.text = physicalItem.goldAmount
            physicalView?.text = physicalItem.staminaPoints.toString()
            if (physicalItem.staminaPoints < (physicalItem.maxSp ?: 100)) {
                updateProgressBar((100 - 100 * (physicalItem.nextRecoverTime - (ServerTimeManager.currentServerTime() / 1000)) / physicalItem.coolTime).toInt())
                startCountdown()
            } else {
                // At or above maxSp the ticker stops and the fill is drawn full.
                countdownDisposable?.dispose()
                updateProgressBar(100)
            }
        }
    }

    fun release() {
        // A disposed CompositeDisposable immediately disposes anything added later, so this view
        // cannot load data again after release.
        disposables.dispose()
        EventBus.getDefault().unregister(this)
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.physical_strength_title_layout, this)
        avatarView = findViewById(R.id.icon)
        titleView = findViewById(R.id.title)
        logoutView = findViewById(R.id.logout)
        loginLayout = findViewById(R.id.login)
        goldView = findViewById(R.id.gold_num)
        physicalView = findViewById(R.id.physical_num)
        onlineLayout = findViewById(R.id.online)
        arrowView = findViewById(R.id.arrow)
        physicalButton = findViewById(R.id.physical_button)
        // Logged-in taps go through jumpFromType with 2004; otherwise
        // PassportFacade.initWithContext is called with this context, as the other logged-out taps
        // do.
        physicalButton?.setOnClickListener {
            if (PassportFacade.isLoggedIn()) {
                if (context != null) {
                    context.jumpFromType(2004)
                }
            } else {
                PassportFacade.initWithContext(context)
            }
        }
        // Sign-in info is fetched at construction only when already logged in; after that, only a
        // SignInEvent triggers it again.
        if (PassportFacade.isLoggedIn()) {
            loadSignInInfo()
        }

        // throttleFirst drops taps within one second of an accepted one, so a quick double tap
        // opens SignInActivity once. The extras carry whatever the last sign-in load stored.
        RxView.clicks(onlineLayout!!)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    if (PassportFacade.isLoggedIn()) {
                        if (context != null) {
                            val intent = Intent(context, SignInActivity::class.java)
                            intent.putExtra("signInDays", signInDays)
                            intent.putExtra("signInStatus", signInStatus)
                            intent.putExtra("signInPlusMapIntent", SignInPlusHolder(signInPlusMap))
                            context.startActivity(intent)
                        }
                    } else {
                        PassportFacade.initWithContext(context)
                    }
                })
                .addTo(disposables)

        logoutView?.setOnClickListener {
            PassportFacade.initWithContext(context)
        }

        titleView?.setOnClickListener {
            if (!PassportFacade.isLoggedIn()) {
                PassportFacade.initWithContext(context)
            }
        }
        // The click pingback is sent before acting, whether or not the user is logged in.
        avatarView?.setOnClickListener {
            PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                    "rpage" to "colaindex",
                    "block" to "Colaindex_user",
                    "position" to "0",
                    "rseat" to "personalhead",
                    "t" to "20")))
            if (PassportFacade.isLoggedIn()) {
                // The cast requires this view to live in a MainActivity; the result comes back
                // there under request code 1010.
                val activity = (context as MainActivity)
                activity.startActivityForResult(Intent(activity, EditUseInfoActivity::class.java), 1010)
            } else {
                PassportFacade.initWithContext(context)
            }
        }
    }

    private fun loadSignInInfo() {
        if (PassportFacade.isLoggedIn()) {
            // Reuse the cached client for the base URL, creating it on first use
            val baseUrl = ApiConfig.baseUrl
            var clientPair = requestCache[baseUrl]
            if (clientPair == null) {
                val client = createClient()
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                                .create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                clientPair = Pair(client, retrofit)
                requestCache[baseUrl] = clientPair
            }
            Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${requestCache.size}")
            // Errors are ignored, so a failed request keeps the previous sign-in values and button
            // state. The bonus map is keyed by signInDay: associateBy keeps first-seen order, and
            // a later duplicate day overwrites an earlier one. Its LinkedHashMap result is what
            // lets the cast succeed.
            clientPair.second.create(GoldLotteryApi::class.java).getSignInInfo().toResult()
                    .subscribeBy(onError = {}, onSuccess = {
                        signInDays = it.signInDays
                        signInPlusMap = (it.signInPlusList ?: emptyList()).associateBy({ it.signInDay }, { it.plusRate.toString() }) as LinkedHashMap<Int, String>
                        signInStatus = it.signInStatus
                        if (signInStatus == 1) {
                            // Status 1 shows one button image and hides the red dot; any other
                            // status shows the other image and shows the dot.
                            GlideApp.with(findViewById<ImageView>(R.id.sign_button)).load(R.drawable.home_btn_yiqian).into(findViewById<ImageView>(R.id.sign_button))
                            findViewById<ImageView>(R.id.sign_reddot)!!.visibility = View.GONE
                        } else {
                            GlideApp.with(findViewById<ImageView>(R.id.sign_button)).load(R.drawable.home_btn_qiandao).into(findViewById<ImageView>(R.id.sign_button))
                            findViewById<ImageView>(R.id.sign_reddot)!!.visibility = View.VISIBLE
                        }
                    })
                    .addTo(disposables)
        }
    }

    /**
     * 强制接口刷新数据
     */
    fun refresh() {
        // Passes refresh = true to queryUserInfo2, unlike updateLoginState's non-forced load.
        loadUser(true)
    }

    /**
     * Sums the left offsets of arrowView, physicalButton and loginLayout, with a missing view
     * counting as 0; this equals the arrow's position in this view only if each view sits directly
     * inside the next.
     */
    val arrowLeft: Int
        get() = (arrowView?.left ?: 0) + (physicalButton?.left ?: 0) + (loginLayout?.left ?: 0)

    val arrowTop: Int
        get() = (arrowView?.top ?: 0) + (physicalButton?.top ?: 0) + (loginLayout?.top ?: 0)

    @SuppressLint("CheckResult")
    fun loadUser(force: Boolean = false) {
        // Requires the application context to be a QYGameApp. Errors from queryUserInfo2 are
        // dropped, leaving the avatar and name as they were.
        val loginSource = (context!!.applicationContext as QYGameApp).loginSource
        disposables.add(
                loginSource.queryUserInfo2(refresh = force).subscribe({
                    user = it
                    val glide = GlideApp.with(context)
                    val requestBuilder = glide.load(user?.userIcon)
                            .placeholder(R.drawable.default_icon)
                    requestBuilder.into(avatarView!!)
                    titleView?.text = user?.nickName
                }, {

                })
        )
    }

    /**
     * 更新登陆的状态 显示为登陆或未登陆的用户信息
     * @param isLogin 是否登陆
     */
    fun updateLoginState(isLogin: Boolean) {
        // Both branches reset the avatar to the default icon. The logged-in branch then clears the
        // title and relies on the non-forced loadUser to fill in the avatar and name.
        if (!isLogin) {
            logoutView?.visibility = View.VISIBLE
            GlideApp.with(context)
                    .load(R.drawable.default_icon)
                    .into(avatarView!!)
            titleView?.text = context.getString(R.string.welcome_to_cola)
            loginLayout?.visibility = View.GONE
        } else {
            logoutView?.visibility = View.GONE
            GlideApp.with(context)
                    .load(R.drawable.default_icon)
                    .into(avatarView!!)
            titleView?.setText("")
            loginLayout?.visibility = View.VISIBLE
            loadUser(false)
        }
    }

    /**
     * The argument is a percentage: the image's top margin shrinks from 21 dp at 0 to zero at 100.
     * Example: 60 gives 21 dp × 0.4, about 8.4 dp in pixels, truncated to an int.
     */
    private fun updateProgressBar(max: Int) {
        var fraction = max / 100f
        val params = findViewById<ImageView>(R.id.homeTiliZhongIV)!!.layoutParams as FrameLayout.LayoutParams
        params.topMargin = (context.dpToPx(21f) * (1 - fraction)).toInt()
        findViewById<ImageView>(R.id.homeTiliZhongIV)!!.layoutParams = params
    }
}
