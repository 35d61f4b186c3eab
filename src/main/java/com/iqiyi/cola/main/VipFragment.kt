/*
 * Runs the VIP rewards page: it loads the mission list and the gold-related info together, then
 * fills the header counters, the sign-in and lottery buttons, the swipeable VIP card stack and a
 * timed gold-collection area whose progress is worked out from server time and a list of rate
 * segments. Loads and the page pingback happen only while the page is both visible to the user and
 * resumed, and EventBus events from other screens either update counters in place or trigger a
 * reload. Five boolean flags (vipRedPoint, signAvailable, lotteryFree, collectReady,
 * lotteryRedPoint) are kept in step with the data and ORed into the host activity's VIP badge.
 * Claiming gold, signing in and gaining stamina each run a two-stage animation: an icon flies to
 * its counter, and when that ends a "+N" label floats up and fades. Countdown timers and network
 * subscriptions go into one CompositeDisposable that is cleared when the fragment detaches.
 */
package com.iqiyi.cola.main

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.friends.BaseListAdapter
import com.iqiyi.cola.friends.BaseViewHolder
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.gamehall.GameHallApi
import com.iqiyi.cola.gamehall.model.FlagParam
import com.iqiyi.cola.gamehall.model.NewTaskMissionItem
import com.iqiyi.cola.gamehall.model.TaskMissionItem
import com.iqiyi.cola.goldlottery.EveryDayTaskViewHolder
import com.iqiyi.cola.goldlottery.GoldLotteryActivity
import com.iqiyi.cola.goldlottery.MyVipActivity
import com.iqiyi.cola.goldlottery.GetRewardDialog
import com.iqiyi.cola.goldlottery.SoundManager
import com.iqiyi.cola.goldlottery.VipAdditionDialog
import com.iqiyi.cola.goldlottery.model.ActiveBox
import com.iqiyi.cola.goldlottery.model.CollectGoldConfig
import com.iqiyi.cola.goldlottery.model.CollectGoldItem
import com.iqiyi.cola.goldlottery.model.ExchangeRewardItem
import com.iqiyi.cola.goldlottery.model.GoldLotteryBoxItem
import com.iqiyi.cola.goldlottery.model.LotteryExchangeItem
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import com.iqiyi.cola.goldlottery.model.PhysicalBodyItem
import com.iqiyi.cola.goldlottery.model.ScrollToTaskEvent
import com.iqiyi.cola.goldlottery.vipcard.CardItemTouchHelperCallback
import com.iqiyi.cola.goldlottery.vipcard.CardLayoutManager
import com.iqiyi.cola.goldlottery.vipcard.OnSwipeListener
import com.iqiyi.cola.goldlottery.vipcard.VipCardAdapter
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.data.PhysicalAddItem
import com.iqiyi.cola.main.data.TaskRedPointNotify
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.rn.GamesRNActivtiy
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.dpToPx
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.win_vip_layout.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Fields below are shared by the Rx callbacks, the countdown timers, the animator listeners and
 * the EventBus handlers; all of those are set up to run on the main thread through
 * observeOn(mainThread) or ThreadMode.MAIN.
 */
class VipFragment : Fragment() {

    /**
     * Last successfully loaded gold-related info. The error branch of loadVipInfo reads it to
     * decide whether the collect countdown can be restarted after a failed refresh.
     */
    private var vipInfo: LotteryInfo? = null
    private val taskMissions = ArrayList<TaskMissionItem>()
    /**
     * visibleToUser and resumed must both be true before reportPageShow reloads, before the
     * new-user gift dialog opens and before FlagParam events are acted on.
     */
    private var visibleToUser: Boolean = false
    private var resumed: Boolean = false
    /**
     * Re-entry guard for loadVipInfo: a call made while a load is in flight returns at once. It is
     * cleared on success, on failure and in onDetach.
     */
    private var vipLoading: Boolean = false
    /**
     * Copy of the exchange list behind the VIP cards; onSwipedClear hands it back to the adapter
     * so the stack refills after every card has been swiped away.
     */
    private val vipMissions = ArrayList<ExchangeRewardItem>()
    /**
     * Lottery button state set by updateSignAndLottery: 0 free draws left, 1 five-draw reward
     * ready, 2 no free draw, 3 activity offline. The lottery click handler maps it to the rseat
     * value of its pingback.
     */
    private var lotteryState = 0
    /**
     * Each of these two timers is disposed and removed from disposables before a new one replaces
     * it, so at most one free-lottery countdown and one collect countdown tick at a time.
     */
    private var freeLotteryTimer: Disposable? = null
    private var collectTimer: Disposable? = null
    /**
     * Rate segments for gold collection. Each has min and max in minutes since collection began
     * and a factor in gold per minute; the list is replaced as a whole by setCollectConfigs and
     * read by the limit and gold computations.
     */
    @Volatile
    private var collectConfigList: ArrayList<CollectGoldConfig> = ArrayList()
    /**
     * These five views are looked up by id in onCreateView and drive the three page states set by
     * showContent, showLoading, showNetworkError and showLoadFailed.
     */
    private var vipRegion: RelativeLayout? = null
    private var loadingView: ImageView? = null
    private var exceptionLayout: LinearLayout? = null
    private var exceptionIcon: ImageView? = null
    private var exceptionText: TextView? = null

    /**
     * Set in setupTaskList and fed by both loadTaskMissions and loadVipInfo.
     */
    private var taskAdapter: BaseListAdapter<TaskMissionItem>? = null

    // Reuses the cached client/Retrofit pair for the base URL, creating it on first use
    private val api: GameHallApi = run {
        // No extra interceptors are passed, so createClient is called with an empty vararg.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // ApiClient.clients is a cache keyed by base URL; on a miss the new client and Retrofit
        // pair is built and stored, so later lookups for the same URL reuse it.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            // Gson reads primitive boolean fields through BooleanAdapter.
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        // Logs on every construction, hit or miss, together with the current cache size.
        Logger.info("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        clientPair.second.create(GameHallApi::class.java)
    }
    /**
     * Holds the load subscriptions and both countdown timers. onDetach clears it, which also stops
     * any running countdown.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    private var vipCardAdapter: VipCardAdapter? = null
    /**
     * Gold that is ready to claim. Zero makes the collect click show a wait toast instead of
     * calling the server. The progress timer and the limit-reached branches set it, and a
     * successful claim resets it to 0.
     */
    private var goldCount: Int = 0
    /**
     * View animation played on animationView while gold accrues. startGoldProgress loads it once
     * and reuses it on later calls.
     */
    private var goldAnimation: Animation? = null
    /**
     * These five flags are the inputs of refreshMainActivity; any one being true shows the host
     * badge.
     */
    private var vipRedPoint: Boolean = false
    private var signAvailable: Boolean = false
    private var lotteryFree: Boolean = false
    private var collectReady: Boolean = false
    private var lotteryRedPoint: Boolean = false
    /**
     * Server time in ms at which the current collection cycle began. The failure branch of
     * loadVipInfo restarts the countdown from it.
     */
    private var collectStart: Long = 0L
    /**
     * Each *AnimatorSet below is the "+N" float built by an *Num method and started by the end
     * listener of the matching icon flight; each *Animating flag stays true from the layout
     * callback until that float ends, so a second layout pass cannot start a second run.
     */
    private var goldAnimatorSet:AnimatorSet? = null
    private var goldAnimating:Boolean = false
    private var physicalAnimatorSet:AnimatorSet? = null
    private var physicalAnimating:Boolean = false
    /**
     * Stamina value written into body_num when the stamina icon lands. Both animatePhysicalIcon
     * and the PhysicalBodyItem handler overwrite it.
     */
    private var physicalCount:Int = 0
    /**
     * Result of the last gold claim; its goldNum becomes the jinbi_num text when the gold float
     * starts.
     */
    private var goldInfo: CollectGoldItem? = null
    private var vipAnimating:Boolean = false
    private var vipAnimatorSet:AnimatorSet? = null

    companion object {
        /**
         * Held in the companion object, so the last status bar colour the scroll listener set
         * outlives any one instance. It starts as fully transparent white.
         */
        var statusBarColor: Int = Color.argb(0, 255, 255, 255)
    }

    /**
     * The host must be a MainActivity: the cast throws for any other host and for a detached
     * fragment. Example: signAvailable true with every other flag false still shows the badge.
     */
    private fun refreshMainActivity() {
        val activity = activity as MainActivity
        if (vipRedPoint  || signAvailable  || lotteryFree || collectReady ||lotteryRedPoint) {
            activity.showVipBadge()
        }else{
            activity.hideVipBadge()
        }
    }

    /**
     * Sounds are set up with the application context before any claim can play one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SoundManager.init(activity?.applicationContext)
    }

    /**
     * The five state views are fetched by id here; every other view is reached through the
     * synthetic accessors once the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.win_vip_layout, container, false)
        vipRegion = view.findViewById(R.id.vip_region)
        loadingView = view.findViewById(R.id.loadingIv)
        exceptionLayout = view.findViewById(R.id.exception)
        exceptionIcon = view.findViewById(R.id.exception_icon)
        exceptionText = view.findViewById(R.id.exception_describe)
        return view
    }

    /**
     * Builds goldAnimatorSet without starting it; animateGoldCollect starts it when the flying
     * icon lands. The label is held at x = counter left + counter width − label width, so its
     * right edge lines up with the counter's right edge. It then rises from 14dp to 28dp above the
     * counter's top while fading out over 400ms. Example: counter at x 300 with width 60 and label
     * width 40 gives x 320.
     */
    private fun animateJinbiNum(jinbiTextWidth: Int, jinbiTextHeight: Int) {
        val location = IntArray(2)
        jinbi_num.getLocationInWindow(location)
        val x = location[0] + jinbi_num.width - jinbiTextWidth.toFloat()
        val transX = ObjectAnimator.ofFloat(
                gold_num_animation,
                "translationX",
                x,
                x
        )
        val transY = ObjectAnimator.ofFloat(
                gold_num_animation,
                "translationY",
                location[1].toFloat() - requireContext().dpToPx(14.0f),
                location[1].toFloat() - requireContext().dpToPx(28.0f)
        )
        val translAnims = AnimatorSet().apply {
            playTogether(transX, transY)
            duration = 400L
        }
        val alphaAnim = ObjectAnimator.ofFloat(
                gold_num_animation,
                "alpha",
                1.0f, 0.0f
        )
        alphaAnim.duration = 400L

        goldAnimatorSet = AnimatorSet()
        goldAnimatorSet?.playTogether(translAnims, alphaAnim)
        // The start callback writes the new gold total from goldInfo and shows the label; the end
        // callback hides it and clears goldAnimating so the next claim can animate. Both callbacks
        // do nothing once the fragment is detached.
        goldAnimatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (isAdded() && gold_num_animation != null) {
                    gold_num_animation.visibility = View.GONE
                    goldAnimating = false

                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (isAdded() && gold_num_animation != null && jinbi_num != null) {
                    jinbi_num.text = goldInfo?.goldNum.toString()
                    gold_num_animation.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Plays the claim animation. collect_gold_icon pulses from 1.0 to 1.2 over 200ms and back over
     * 100ms, then a copy icon flies to jinbi_num. When the flight ends, the "+N" float prepared by
     * animateJinbiNum starts, so the whole run takes about 300 + 700 + 400 ms.
     */
    private fun animateGoldCollect(jinbiTextWidth: Int, jinbiTextHeight: Int) {

        animateJinbiNum(jinbiTextWidth, jinbiTextHeight)

        val scaleupX = ObjectAnimator.ofFloat(
                collect_gold_icon,
                "scaleX",
                1.0f, 1.2f
        )
        val scaleupY = ObjectAnimator.ofFloat(
                collect_gold_icon,
                "scaleY",
                1.0f, 1.2f
        )
        val scaleUpAnims = AnimatorSet()
        scaleUpAnims.playTogether(scaleupX, scaleupY)
        scaleUpAnims.duration = 200L

        val scaledownX = ObjectAnimator.ofFloat(
                collect_gold_icon,
                "scaleX",
                1.2f, 1.0f
        )
        val scaledownY = ObjectAnimator.ofFloat(
                collect_gold_icon,
                "scaleY",
                1.2f, 1.0f
        )
        val scaledownAnims = AnimatorSet()
        scaledownAnims.playTogether(scaledownX, scaledownY)
        scaledownAnims.duration = 100L

        val scaleAnims = AnimatorSet()
        scaleAnims.playSequentially(scaleUpAnims, scaledownAnims)


        // Window positions are read once, here. If the layout moves during the 700ms flight, the
        // path still uses these start and end points.
        val iconLocation = IntArray(2)
        collect_gold_icon.getLocationInWindow(iconLocation)
        val jinbiLocation = IntArray(2)
        jinbi_num.getLocationInWindow(jinbiLocation)

        val transX = ObjectAnimator.ofFloat(
                collect_gold_icon_animation,
                "translationX",
                iconLocation[0].toFloat(), jinbiLocation[0].toFloat()
        )
        val transY = ObjectAnimator.ofFloat(
                collect_gold_icon_animation,
                "translationY",
                iconLocation[1].toFloat(), jinbiLocation[1].toFloat()
        )
        var translAnims = AnimatorSet().apply {
            playTogether(transX, transY)
            duration = 700
        }
        // The flying copy shrinks to 0.2 over the same 700ms as the move, so it arrives small over
        // the counter.
        val scaledownAx = ObjectAnimator.ofFloat(
                collect_gold_icon_animation,
                "scaleX",
                1.0f, 0.2f
        )
        val scaledownAy = ObjectAnimator.ofFloat(
                collect_gold_icon_animation,
                "scaleY",
                1.0f, 0.2f
        )
        var scaleDownAnims = AnimatorSet().apply {
            playTogether(scaledownAx, scaledownAy)
            duration = 700L
        }
        // Holding alpha at 1 for 100ms before the 600ms fade keeps the icon opaque at the start,
        // and the two steps together fill the 700ms flight.
        val alphaupAnim = ObjectAnimator.ofFloat(
                collect_gold_icon_animation,
                "alpha",
                1.0f, 1.0f
        )
        alphaupAnim.duration = 100L
        val alphadwnAnim = ObjectAnimator.ofFloat(
                collect_gold_icon_animation,
                "alpha",
                1.0f, 0.0f
        )
        alphadwnAnim.duration = 600L
        val alphaAnims = AnimatorSet()
        alphaAnims.playSequentially(alphaupAnim, alphadwnAnim)
        val moveAnims = AnimatorSet()
        moveAnims.playTogether(translAnims, scaleDownAnims, alphaAnims)
        // This end callback chains the two stages: it hides the flying icon and only then starts
        // goldAnimatorSet.
        moveAnims.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (isAdded() && collect_gold_icon_animation != null) {
                    collect_gold_icon_animation.visibility = View.INVISIBLE
                    goldAnimatorSet?.start()

                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (isAdded() && collect_gold_icon_animation != null) {
                    collect_gold_icon_animation.visibility = View.VISIBLE
                }
            }

        })

        // The outer sequence is pulse then flight. Its end callback hides the flying copy a second
        // time, so the copy ends hidden whichever listener runs last.
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(scaleAnims, moveAnims)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (isAdded() && collect_gold_icon_animation != null) {
                    collect_gold_icon_animation.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        animatorSet.start()

    }

    /**
     * Same float as animateJinbiNum but for stamina. The x offset uses physical_num_animation's
     * own current width instead of a passed-in measurement. The start callback only shows the
     * label: body_num gets its new value from the icon-flight end listener instead.
     */
    private fun animateBodyNum(jinbiTextWidth: Int, jinbiTextHeight: Int) {
        val location = IntArray(2)
        body_num.getLocationInWindow(location)
        val x = location[0] + body_num.width - physical_num_animation.width
        val transX = ObjectAnimator.ofFloat(
                physical_num_animation,
                "translationX",
                x.toFloat(),
                x.toFloat()
        )
        val transY = ObjectAnimator.ofFloat(
                physical_num_animation,
                "translationY",
                location[1].toFloat() - requireContext().dpToPx(14.0f),
                location[1].toFloat() - requireContext().dpToPx(28.0f)
        )
        val translAnims = AnimatorSet().apply {
            playTogether(transX, transY)
            duration = 400L
        }
        val alphaAnim = ObjectAnimator.ofFloat(
                physical_num_animation,
                "alpha",
                1.0f, 0.0f
        )
        alphaAnim.duration = 400L

        physicalAnimatorSet = AnimatorSet()
        physicalAnimatorSet?.playTogether(translAnims, alphaAnim)
        physicalAnimatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (isAdded() && physical_num_animation != null) {
                    physical_num_animation.visibility = View.GONE
                    physicalAnimating = false
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (isAdded() && physical_num_animation != null && body_num != null) {
                    physical_num_animation.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * iconLocation is the window position carried by the PhysicalBodyItem event. The icon appears
     * 20dp to the right of it and rises 26dp while scaling 0 → 1.2 → 1.0 and fading in over 300ms,
     * holds for 200ms, then flies to 4dp above body_num's top, shrinking to 0.5 and fading over
     * 700ms. On landing it writes physicalCount and starts the stamina float.
     */
    private fun animatePhysicalIcon(iconLocation: IntArray,phyCount:Int) {
        // Stored in a field because the end listener reads it after this call returns.
        physicalCount = phyCount
        animateBodyNum(iconLocation[0],iconLocation[1])

        val transX1 = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "translationX",
                iconLocation[0].toFloat() + requireContext().dpToPx(20.0f),
                iconLocation[0].toFloat() + requireContext().dpToPx(20.0f)
        )
        val transY1 = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "translationY",
                iconLocation[1].toFloat() ,
                iconLocation[1].toFloat() - requireContext().dpToPx(26.0f)
        )
        val translAnims1 = AnimatorSet().apply {
            playTogether(transX1, transY1)
            duration = 300L
        }

        val scaleupX = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "scaleX",
                0f, 1.2f
        )
        val scaleupY = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "scaleY",
                0f, 1.2f
        )
        val scaleUpAnims = AnimatorSet()
        scaleUpAnims.playTogether(scaleupX, scaleupY)
        scaleUpAnims.duration = 200L

        val scaledownX = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "scaleX",
                1.2f, 1.0f
        )
        val scaledownY = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "scaleY",
                1.2f, 1.0f
        )
        val scaledownAnims = AnimatorSet()
        scaledownAnims.playTogether(scaledownX, scaledownY)
        scaledownAnims.duration = 100L

        val scaleAnims = AnimatorSet()
        scaleAnims.playSequentially(scaleUpAnims, scaledownAnims)

        val alphaupAnim = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "alpha",
                0.0f, 1.0f
        )
        alphaupAnim.duration = 300L
        // Alpha 1 → 1 for 200ms is a pause between the pop-up and the flight, which
        // playSequentially below puts in the middle.
        val alphaupAnim2 = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "alpha",
                1.0f,1.0f
        )
        alphaupAnim2.duration = 200L

        val alphaAnims1 = AnimatorSet()
        // The pop-up stage: rise, scale bounce and fade-in all run together; the stage lasts as
        // long as its longest part.
        alphaAnims1.playTogether(translAnims1,scaleAnims,alphaupAnim)

        val jinbiLocation = IntArray(2)
        body_num.getLocationInWindow(jinbiLocation)

        // The flight starts where the pop-up left the icon (20dp right, 26dp up), so the two
        // stages join without a jump.
        val transX = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "translationX",
                iconLocation[0].toFloat() + requireContext().dpToPx(20.0f), jinbiLocation[0].toFloat()
        )
        val transY = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "translationY",
                iconLocation[1].toFloat() - requireContext().dpToPx(26.0f), jinbiLocation[1].toFloat() - requireContext().dpToPx(4.0f)
        )
        var translAnims = AnimatorSet().apply {
            playTogether(transX, transY)
            duration = 700
        }
        val scaledownAx = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "scaleX",
                1.0f, 0.5f
        )
        val scaledownAy = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "scaleY",
                1.0f, 0.5f
        )
        var scaleDownAnims = AnimatorSet().apply {
            playTogether(scaledownAx, scaledownAy)
            duration = 700L
        }
        val alphaupAnim3 = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "alpha",
                1.0f, 1.0f
        )
        alphaupAnim3.duration = 100L
        val alphadwnAnim = ObjectAnimator.ofFloat(
                physical_icon_animation,
                "alpha",
                1.0f, 0.0f
        )
        alphadwnAnim.duration = 600L
        val alphaAnims = AnimatorSet()
        alphaAnims.playSequentially(alphaupAnim3, alphadwnAnim)
        val moveAnims = AnimatorSet()
        moveAnims.playTogether(translAnims, scaleDownAnims, alphaAnims)

        val moveAnims1 = AnimatorSet()
        // Three stages in order: pop-up, hold, flight with fade.
        moveAnims1.playSequentially(alphaAnims1,alphaupAnim2,moveAnims)

        // On end the counter text changes first, then the icon hides and the "+N" float begins, so
        // the number updates as the icon lands.
        moveAnims1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (isAdded() && body_num != null) {
                    body_num.text = physicalCount.toString()
                }
                if (isAdded() && physical_icon_animation != null) {
                    physical_icon_animation.visibility = View.INVISIBLE
                    physicalAnimatorSet?.start()

                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (isAdded() && physical_icon_animation != null) {
                    physical_icon_animation.visibility = View.VISIBLE
                }
            }

        })

        moveAnims1.start()

    }

    /**
     * Uses synthetic view accessors, so it must run after the view exists; onViewCreated calls it.
     */
    private fun setupClickListeners() {
        user_vip_enter.setOnClickListener {
            // Pingback type 20 marks a click; the map names the page, block and seat that were
            // tapped.
            PingbackManager2.send(
                    PingbackManager2.buildPingback(
                            type = "20",
                            map = mapOf(
                                    "rpage" to "colawinvip",
                                    "t" to "20",
                                    "block" to "colawinvip_invite",
                                    "position" to "0",
                                    "rseat" to "enter"
                            )
                    ))
            // activity!! throws if the click arrives while the fragment is detached.
            GamesRNActivtiy.start(activity!!, "Fission")
        }
        my_vip.setOnClickListener {
            startActivity(Intent(context, MyVipActivity::class.java))
        }

        // Opens the exchange rules dialog with the text from R.string.activity_describe;
        // setAlignment(1) is passed to the dialog as is.
        describe_one.setOnClickListener {
            VipAdditionDialog().setAlignment(1).setTitle("兑换VIP规则").setContent(getString(R.string.activity_describe)).show(childFragmentManager, "GoldLotteryAdditionDialogFragment")
        }

        lottery_btn.setOnClickListener {
            // Values 0, 1 and 2 map to their own seat names; any other value, including the
            // offline state 3, falls into else.
            val lotteryPosition = when(lotteryState) {
                0->{"freechance"}
                1->{"5times"}
                2->{"none"}
                else->{"outline"}
            }
            PingbackManager2.send(
                    PingbackManager2.buildPingback(
                            type = "20",
                            map = mapOf(
                                    "rpage" to "colawinvip",
                                    "t" to "20",
                                    "block" to "colawinvip_lottery",
                                    "position" to "0",
                                    "rseat" to lotteryPosition
                            )
                    ))
            GoldLotteryActivity.launch(activity!!)
        }

        // A goldCount of 0 or less shows a wait toast. Otherwise, with a network, the button
        // switches to its in-progress label and smallest background before the claim request is
        // sent.
        collect_gold_aera.setOnClickListener {
            if (goldCount <= 0) {
                Toast.makeText(context, "再等等，马上就能领金币了", Toast.LENGTH_LONG).show()
            } else {
                if (LoginManager.isNetworkAvailable(context!!)) {
                    collect_gold_text.text = "领取中..."
                    collect_gold_text_num.visibility = View.GONE
                    gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button1)
                    api.collectGold().toResult().subscribe({
                        SoundManager.playGetReward(context)
                        // The UI is touched only while the fragment is added, not being removed
                        // and the label view still exists.
                        if (isAdded() && !isRemoving() && gold_num_animation != null) {
                            goldInfo = CollectGoldItem(it.goldNum, it.collectTime)
                            gold_num_animation.visibility = View.INVISIBLE
                            // The label must read goldCount before it is reset to 0 a few steps
                            // below; reversing the order would always show "+0".
                            gold_num_animation.text = "+" + goldCount
                            // The animation waits for layout so measuredWidth reflects the new
                            // text. The listener removes itself once it starts the animation;
                            // until then the INVISIBLE check and goldAnimating flag guard it.
                            gold_num_animation.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    if (!(isAdded() && !isRemoving() && gold_num_animation != null)) return
                                    if (!goldAnimating && gold_num_animation.visibility == View.INVISIBLE) {
                                        gold_num_animation.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        goldAnimating = true
                                        animateGoldCollect(gold_num_animation.measuredWidth, gold_num_animation.measuredHeight)
                                    }
                                }

                            })
                            // After a claim nothing is ready until the new countdown accrues gold
                            // again, so the collect part of the badge goes off.
                            goldCount = 0
                            collectReady = false
                            // The task red point is shared by lottery tasks and gold collection;
                            // it stays on only if lotteryRedPoint is still true.
                            if (lotteryRedPoint|| collectReady) {
                                vip_red_point_four.visibility = View.VISIBLE
                            }else{
                                vip_red_point_four.visibility = View.GONE
                            }
                            refreshMainActivity()
                            // Restarts the cycle from the server's new collectTime. offset is
                            // seconds already elapsed; for example, server now 1,000,030,000 ms
                            // and collectTime 1,000,000,000 ms give 30, and base is collectTime in
                            // seconds.
                            collectStart = it.collectTime
                            val offset = (ServerTimeManager.currentServerTime()-it.collectTime) /1000
                            cycle_process.visibility = View.VISIBLE
                            startGoldProgress(it.collectTime / 1000, offset, true)
                        }
                    }, {
                        // A failed claim only shows the error message as a toast.
                        Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                    })
                } else {
                    Toast.makeText(context, "没有网络连接", Toast.LENGTH_LONG).show()
                }
            }
        }

        // Checks the network, sends the click pingback, then requests today's sign-in reward.
        mode_sign.setOnClickListener {
            if (LoginManager.isNetworkAvailable(context!!)) {
                PingbackManager2.send(
                        PingbackManager2.buildPingback(
                                type = "20",
                                map = mapOf(
                                        "rpage" to "colagold",
                                        "t" to "20",
                                        "block" to "colagold_vipchip",
                                        "position" to "0",
                                        "rseat" to "receive"
                                )
                        ))
                api.getGoldLotteryBox().toResult().subscribe({
                    if (isAdded() && !isRemoving() && vip_num_animation != null) {
                        // A successful sign-in clears signAvailable, hides its red point,
                        // refreshes the host badge and disables the button so it cannot be tapped
                        // again today.
                        signAvailable = false
                        vip_red_point_two.visibility = View.GONE
                        refreshMainActivity()
                        mode_sign.isEnabled = false
                        sign_text.text = "今日已签到"
                        // The response object is posted on EventBus for any subscriber that takes
                        // its type.
                        EventBus.getDefault().post(it)
                        // boxStatus 2 adds a notice toast on top of the successful sign-in.
                        if (it.boxStatus == 2) {
                            Toast.makeText(context, "每日签到碎片已全部领完，谢谢参与~", Toast.LENGTH_LONG).show()
                        }
                        // Same layout-listener pattern as the gold claim: the label is made
                        // INVISIBLE, and the first layout pass that finds it so starts
                        // animateVipIcon with ownPieces, the value vip_num shows once the float
                        // begins.
                        vip_num_animation.visibility = View.INVISIBLE
                        vip_num_animation.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                if (!(isAdded() && !isRemoving() && vip_num_animation != null)) return
                                if (!vipAnimating && vip_num_animation.visibility == View.INVISIBLE && vipAnimating==false) {
                                    vip_num_animation.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    vipAnimating = true
                                    animateVipIcon(it.ownPieces, vip_num_animation.measuredWidth, vip_num_animation.measuredHeight)
                                }
                            }

                        })
                    }
                }, {
                    Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                })
            } else {
                Toast.makeText(context, "没有网络连接", Toast.LENGTH_LONG).show()
            }
        }

        // Tapping the error view retries the same delayed load as the first page open.
        exceptionLayout?.setOnClickListener {
            checkNetworkAndLoad()
        }
    }

    /**
     * Sign-in version of the stamina icon flow, anchored on mode_sign: the icon appears 32.5dp
     * right of the button, rises 34dp, holds for 100ms, then flies to vip_num's exact window
     * position while shrinking to 0.2. On landing it starts the float that animateVipNum prepared.
     */
    private fun animateVipIcon(points: Int, vipTextWidth: Int, vipTextHeight: Int) {
        animateVipNum(points, vipTextWidth, vipTextHeight)

        val iconLocation = IntArray(2)
        mode_sign.getLocationInWindow(iconLocation)
        val transX1 = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "translationX",
                iconLocation[0].toFloat() + requireContext().dpToPx(32.5f),
                iconLocation[0].toFloat() + requireContext().dpToPx(32.5f)
        )
        val transY1 = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "translationY",
                iconLocation[1].toFloat() ,
                iconLocation[1].toFloat() - requireContext().dpToPx(34.0f)
        )
        val translAnims1 = AnimatorSet().apply {
            playTogether(transX1, transY1)
            duration = 300L
        }

        val scaleupX = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "scaleX",
                0f, 1.2f
        )
        val scaleupY = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "scaleY",
                0f, 1.2f
        )
        val scaleUpAnims = AnimatorSet()
        scaleUpAnims.playTogether(scaleupX, scaleupY)
        scaleUpAnims.duration = 200L

        val scaledownX = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "scaleX",
                1.2f, 1.0f
        )
        val scaledownY = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "scaleY",
                1.2f, 1.0f
        )
        val scaledownAnims = AnimatorSet()
        scaledownAnims.playTogether(scaledownX, scaledownY)
        scaledownAnims.duration = 100L

        val scaleAnims = AnimatorSet()
        scaleAnims.playSequentially(scaleUpAnims, scaledownAnims)

        val alphaupAnim = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "alpha",
                0.0f, 1.0f
        )
        alphaupAnim.duration = 300L
        val alphaupAnim2 = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "alpha",
                1.0f,1.0f
        )
        alphaupAnim2.duration = 100L

        val alphaAnims1 = AnimatorSet()
        alphaAnims1.playTogether(translAnims1,scaleAnims,alphaupAnim)

        val jinbiLocation = IntArray(2)
        vip_num.getLocationInWindow(jinbiLocation)

        val transX = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "translationX",
                iconLocation[0].toFloat() + requireContext().dpToPx(32.5f), jinbiLocation[0].toFloat()
        )
        val transY = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "translationY",
                iconLocation[1].toFloat() - requireContext().dpToPx(34.0f), jinbiLocation[1].toFloat()
        )
        var translAnims = AnimatorSet().apply {
            playTogether(transX, transY)
            duration = 700
        }
        val scaledownAx = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "scaleX",
                1.0f, 0.2f
        )
        val scaledownAy = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "scaleY",
                1.0f, 0.2f
        )
        var scaleDownAnims = AnimatorSet().apply {
            playTogether(scaledownAx, scaledownAy)
            duration = 700L
        }
        val alphaupAnim3 = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "alpha",
                1.0f, 1.0f
        )
        alphaupAnim3.duration = 100L
        val alphadwnAnim = ObjectAnimator.ofFloat(
                vip_icon_animation,
                "alpha",
                1.0f, 0.0f
        )
        alphadwnAnim.duration = 600L
        val alphaAnims = AnimatorSet()
        alphaAnims.playSequentially(alphaupAnim3, alphadwnAnim)
        val moveAnims = AnimatorSet()
        moveAnims.playTogether(translAnims, scaleDownAnims, alphaAnims)

        val moveAnims1 = AnimatorSet()
        moveAnims1.playSequentially(alphaAnims1,alphaupAnim2,moveAnims)

        moveAnims1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (isAdded() && vip_icon_animation != null) {
                    vip_icon_animation.visibility = View.INVISIBLE
                    vipAnimatorSet?.start()

                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (isAdded() && vip_icon_animation != null) {
                    vip_icon_animation.visibility = View.VISIBLE
                }
            }

        })

        moveAnims1.start()
    }

    /**
     * Prepares vipAnimatorSet. The label's right edge is aligned with vip_num's right edge using
     * the measured label width; the start callback writes points into vip_num, and the end
     * callback hides the label and clears vipAnimating.
     */
    private fun animateVipNum(points: Int, vipTextWidth: Int, vipTextHeight: Int) {
        val location = IntArray(2)
        vip_num.getLocationInWindow(location)
        val x = location[0] + vip_num.width - vipTextWidth
        val transX = ObjectAnimator.ofFloat(
                vip_num_animation,
                "translationX",
                x.toFloat(),
                x.toFloat()
        )
        val transY = ObjectAnimator.ofFloat(
                vip_num_animation,
                "translationY",
                location[1].toFloat() - requireContext().dpToPx(14.0f),
                location[1].toFloat() - requireContext().dpToPx(28.0f)
        )
        val translAnims = AnimatorSet().apply {
            playTogether(transX, transY)
            duration = 400L
        }
        val alphaAnim = ObjectAnimator.ofFloat(
                vip_num_animation,
                "alpha",
                1.0f, 0.0f
        )
        alphaAnim.duration = 400L

        vipAnimatorSet = AnimatorSet()
        vipAnimatorSet?.playTogether(translAnims, alphaAnim)
        vipAnimatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                if (isAdded() && vip_num_animation != null) {
                    vip_num_animation.visibility = View.GONE
                    vipAnimating=false

                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (isAdded() && vip_num_animation != null && vip_num != null) {
                    vip_num.text=points.toString()
                    vip_num_animation.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Order matters: sizes are fixed and fonts set before content appears, the list and listeners
     * are wired, and only then does the first load start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        adjustLayout(context)
        // The same asset font is used for all three "+N" labels and, through updateVipHeader, for
        // the three counters.
        vip_num_animation.typeface = Typeface.createFromAsset(activity?.assets, "fonts/DIN-Bold.otf")
        gold_num_animation.typeface = Typeface.createFromAsset(activity?.assets, "fonts/DIN-Bold.otf")
        physical_num_animation.typeface = Typeface.createFromAsset(activity?.assets, "fonts/DIN-Bold.otf")
        setupTaskList()
        // Between 68dp and 96dp of scroll the status bar fades in as white and the cover image
        // fades out in step. Example at density 3: 68dp is 204px and 28dp is 84px, so scrollY 246
        // gives rate 0.5, status bar alpha 127 and cover alpha 0.5.
        vip_scrollview.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if(scrollY>= v.context.dpToPx(68.0f) && scrollY<=v.context.dpToPx(96.0f)){
                    val rate = (scrollY-v.context.dpToPx(68.0f)).toFloat()/v.context.dpToPx(28.0f)
                    if (Build.VERSION.SDK_INT >= 21) {
                        statusBarColor = Color.argb((255*rate).toInt(), 255, 255, 255)
                        activity?.window?.statusBarColor = statusBarColor
                    }
                    coverIV.alpha =1-rate
                    // Returning here keeps the in-range case from falling into the fully
                    // transparent or fully opaque branches below.
                    return
                }
                // Below the range the status bar is transparent and the cover fully shown; above
                // it the bar is opaque white and the cover hidden. The status bar colour is only
                // set on API 21 and up.
                if(scrollY< v.context.dpToPx(68.0f)){
                    if (Build.VERSION.SDK_INT >= 21) {
                        statusBarColor = Color.argb(0, 255, 255, 255)
                        activity?.window?.statusBarColor = statusBarColor
                    }
                    coverIV.alpha =1f
                }else{
                    if (Build.VERSION.SDK_INT >= 21) {
                        statusBarColor = Color.argb(255, 255, 255, 255)
                        activity?.window?.statusBarColor = statusBarColor
                    }
                    coverIV.alpha =0f
                }
            }
        })
        setupClickListeners()
        checkNetworkAndLoad()
    }

    /**
     * With a network, shows the loading gif and runs loadVipInfo(false) one second later on the
     * main handler; false makes the first fill skip the gold spin and the vitality animation.
     * Without a network, shows the no-network view.
     */
    private fun checkNetworkAndLoad() {
        if (LoginManager.isNetworkAvailable(context!!)) {
            showLoading()
            mainHandler().postDelayed({ loadVipInfo(false) }, 1000L)
        } else {
            showNetworkError()
        }
    }

    /**
     * Nested scrolling is turned off so the task list moves with the outer NestedScrollView
     * instead of scrolling on its own.
     */
    private fun setupTaskList() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.isNestedScrollingEnabled = false
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        taskAdapter = object : BaseListAdapter<TaskMissionItem>() {
            override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TaskMissionItem> {
                // Each task row is inflated from everyday_task_item and bound by
                // EveryDayTaskViewHolder.
                val view = LayoutInflater.from(context).inflate(R.layout.everyday_task_item, parent, false)
                return EveryDayTaskViewHolder(view)
            }
        }
        recyclerView?.adapter = taskAdapter
    }

    /**
     * The invite banner spans the screen width minus 15dp on each side, with height 12/69 of that
     * width. Example: a 1080px screen at density 3 gives width 990 and height 172.
     */
    private fun layoutUserVipEnter() {
        val width = ScreenUtils.getScreenWidth(context) - requireContext().dpToPx(15.0f) * 2
        val height = 12.toFloat() * width / 69
        GlideApp.with(user_vip_enter)
                .load(R.drawable.vip_banner_invite)
                .into(user_vip_enter)

        val params = LinearLayout.LayoutParams(width, height
                .toInt())
        params.topMargin = requireContext().dpToPx(10.0f)
        params.leftMargin = requireContext().dpToPx(15.0f)
        user_vip_enter.layoutParams = params
    }

    /**
     * Lighter refresh than loadVipInfo: it reloads only the missions and updates the task list,
     * the task red point, the invite banner and vitality. Errors are dropped, so the page keeps
     * what it already shows.
     */
    private fun loadTaskMissions() {
        disposables.add(api.getMissions()
                .toResult()
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val list = ArrayList<TaskMissionItem>()

                    // Every mission is paired with the response's shared rewardIcon list, or an
                    // empty list when that is null.
                    it.missionList.orEmpty().forEach { mission ->
                        list.add(TaskMissionItem(mission, it.rewardIcon ?: ArrayList()))
                    }

                    // Red point shows while any mission still has something to claim
                    for (mission in it.missionList.orEmpty()) {
                        // Each pass that breaks out keeps true, and each pass that does not ends
                        // by setting false. Example: [id 10 with rewardGetCount 1 and actionType
                        // 0, id 4 with actionType 1] ends false. An empty list skips the loop and
                        // keeps the previous value.
                        if (mission.missionId == 10) {
                            lotteryRedPoint = mission.rewardGetCount != 1 || mission.actionType != 0
                            if (lotteryRedPoint) break
                        }
                        if (mission.actionType == 1 && mission.missionId != 4) {
                            lotteryRedPoint = true
                            break
                        }
                        lotteryRedPoint = false
                    }

                    taskMissions.clear()
                    taskMissions.addAll(list)

                    // Both the raw response and the built rows are passed on, because the
                    // subscriber needs invitingOpenStatus and vitality as well as the rows.
                    Pair(it, list)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (lotteryRedPoint||collectReady) {
                        vip_red_point_four.visibility = View.VISIBLE
                    }else{
                        vip_red_point_four.visibility = View.GONE
                    }

                    // invitingOpenStatus 1 shows and sizes the invite banner; any other value
                    // hides it.
                    if (it.first.invitingOpenStatus == 1) {
                        user_vip_enter.visibility = View.VISIBLE
                        layoutUserVipEnter()
                    } else {
                        user_vip_enter.visibility = View.GONE
                    }
                    refreshMainActivity()
                    // The vitality view is bound with animation on, and only when the response
                    // carries vitality data.
                    it.first.vitality?.let { vitality -> active_mode.bindVitality(vitality, true) }
                    taskAdapter?.setItems(it.second)
                }, {}))
    }

    /**
     * Both requests are zipped, so the UI updates only when missions and gold info both arrive;
     * either failing goes to the error branch. vipLoading drops overlapping calls. needAnim is
     * false only for the first delayed load and true for every other caller.
     */
    private fun loadVipInfo(needAnim: Boolean = true) {
        if (vipLoading) return
        vipLoading = true
        val missionsRequest = api.getMissions().toResult()
        val vipInfoRequest = api.getGoldRelatedInfo().toResult()

        val loadVipInfo = Singles.zip(missionsRequest, vipInfoRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .map {

                    val list = ArrayList<TaskMissionItem>()
                    it.first.missionList.orEmpty().forEach { mission ->
                        list.add(TaskMissionItem(mission, it.first.rewardIcon ?: ArrayList()))
                    }

                    // Same red point rule as loadTaskMissions, applied to the missions half of the
                    // zipped result.
                    for (mission in it.first.missionList.orEmpty()) {
                        if (mission.missionId == 10) {
                            lotteryRedPoint = mission.rewardGetCount != 1 || mission.actionType != 0
                            if (lotteryRedPoint) break
                        }
                        if (mission.actionType == 1 && mission.missionId != 4) {
                            lotteryRedPoint = true
                            break
                        }
                        lotteryRedPoint = false
                    }

                    taskMissions.clear()
                    taskMissions.addAll(list)
                    Pair(it, list)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // it.first.first is the missions response, it.first.second the gold info and
                    // it.second the built rows.
                    val vipInfo = it.first.second
                    this@VipFragment.vipInfo = vipInfo
                    // Configs must be stored before updateAreaVisibility runs, because its limit
                    // and total come from collectConfigList.
                    setCollectConfigs(vipInfo.collectGoldConfigList)

                    if (it.first.first.invitingOpenStatus == 1) {
                        user_vip_enter.visibility = View.VISIBLE
                        layoutUserVipEnter()
                    } else {
                        user_vip_enter.visibility = View.GONE
                    }

                    // Cleared before the UI work, so a reload triggered by the views below, such
                    // as the gift dialog's dismiss, is not dropped by the guard.
                    vipLoading = false

                    showContent()
                    // vipCardStatus 1 turns on the VIP red point and its share of the host badge.
                    updateVipHeader(vipInfo.vipCardStatus == 1, vipInfo)
                    setLotteryFreeState(vipInfo)
                    // Builds the VIP card stack from the info's exchange list, unless
                    // activityStatus is 0.
                    loadCollectConfigs(vipInfo)
                    updateSignAndLottery(vipInfo)
                    // Saved so a later failed refresh can restart the countdown from this start
                    // time.
                    collectStart = vipInfo.collectTime
                    updateAreaVisibility(vipInfo, needAnim)
                    it.first.first.vitality?.let { vitality -> active_mode.bindVitality(vitality, needAnim) }

                    // The task red point is set after both lotteryRedPoint and the collectReady
                    // value from updateAreaVisibility are known.
                    if (lotteryRedPoint|| collectReady) {
                        vip_red_point_four.visibility = View.VISIBLE
                    }else{
                        vip_red_point_four.visibility = View.GONE
                    }
                    refreshMainActivity()

                    // The gift dialog only opens while the page is on screen. The claim call's
                    // result is ignored, and closing the dialog reloads with animations.
                    // The gifts are the info's prizeList, shown in the reward list dialog.
                    if (visibleToUser&&resumed&&vipInfo.newerGiftStatus==0&&vipInfo.prizeList?.isNotEmpty() == true){
                        api.showNewerGift().subscribe({}, {})
                        GetRewardDialog.createWithRewards(vipInfo.prizeList).setDismissListener(object :GetRewardDialog.DismissListener{
                            override fun onDismissed() {
                                loadVipInfo(true)
                            }

                        }).show(childFragmentManager,"NewUserGiftDialogfragment")
                    }

                    taskAdapter?.setItems(it.second)

                }, {
                    // On a failed animated refresh, provided some earlier load succeeded, the
                    // vitality animation is stopped and the collect countdown is restarted from
                    // collectStart when collection is on. This keeps the timer running after a
                    // failure.
                    if (needAnim && vipInfo != null) {
                        active_mode.stopAnimations()
                        if (vipInfo?.collectGoldStatus == 1) startCollectCountdown(collectStart)
                    }
                    vipLoading = false

                    // The toast and failure view appear only when content was never shown; a
                    // failed refresh over visible content stays silent.
                    if (vip_region.visibility == View.GONE) {
                        Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                        showLoadFailed()
                    }

                })
        disposables.add(loadVipInfo)

    }

    /**
     * Called from both setUserVisibleHint and onResume, so it fires when the second of the two
     * conditions becomes true. It reloads with animations and sends pingback type 22 for the page
     * view.
     */
    private fun reportPageShow() {
        if (visibleToUser && resumed) {
            loadVipInfo()
            PingbackManager2.send(
                    PingbackManager2.buildPingback(
                            type = "22",
                            map = mapOf(
                                    "rpage" to "colawinvip",
                                    "t" to "22"
                            )
                    ))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser

        // Going off screen while resumed stops the vitality and gold spin animations. The collect
        // timer is not touched, so the count keeps advancing.
        if (!visibleToUser && resumed) {
            active_mode.stopAnimations()
            cancelGoldAnimation()
        }
        reportPageShow()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        reportPageShow()
    }

    override fun onPause() {
        super.onPause()
        resumed = false

        // Pausing while visible stops the same animations; resumed goes false, so FlagParam events
        // are ignored until onResume.
        if (visibleToUser) {
            active_mode.stopAnimations()
            cancelGoldAnimation()
        }
    }

    /**
     * Stops only the spin on animationView; the collect timer keeps ticking.
     */
    private fun cancelGoldAnimation() {
        animationView.clearAnimation()
        goldAnimation?.cancel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The EventBus registration lasts from attach to detach, so events can arrive before the
        // view exists and after it is gone.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
        // Clearing disposables stops both countdowns and drops pending loads; vipLoading is reset
        // so a later attach can load again.
        disposables.clear()
        vipLoading = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: PhysicalAddItem) {
        // Only sourceType 0 updates the stamina counter; other sources are ignored here.
        if (event.sourceType == 0) {
            body_num.text = "" + event.staminaPoints
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: PhysicalBodyItem) {
        // type 0 sets the counter directly. Any other type animates the stamina icon from the
        // event's window position when the page is on screen, and sets the counter directly
        // otherwise.
        physicalCount = event.staminaPoints
        if (event.type == 0) {
            body_num.text = event.staminaPoints.toString()
        }else if (visibleToUser && resumed) {
            // The "+N" text comes from the shared MainTabTitleView.physicalItem, not from the
            // event.
            physical_num_animation.text = "+"+MainTabTitleView.physicalItem?.spRecoverNumber
            physical_num_animation.visibility = View.INVISIBLE

            // Same one-shot layout listener as the gold claim, guarded by physicalAnimating.
            physical_num_animation.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (!(isAdded() && !isRemoving() && physical_num_animation != null)) return
                    if (!physicalAnimating && physical_num_animation.visibility == View.INVISIBLE && physicalAnimating==false) {
                        physical_num_animation.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        physicalAnimating = true
                        animatePhysicalIcon(event.intArray,physicalCount)
                    }
                }

            })

        } else {
            body_num.text = event.staminaPoints.toString()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: FlagParam) {
        if (visibleToUser && resumed) {
            // true asks for a full reload, false for a missions-only refresh; either way only
            // while the page is on screen.
            if (event.flag) {
                loadVipInfo()
            } else {
                loadTaskMissions()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(e: TaskRedPointNotify) {
        // Only type 5 notifications refresh the missions here.
        if (e.type == 5) {
            loadTaskMissions()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(e: NewTaskMissionItem) {
        // Reloads whether or not the page is on screen; vipLoading still drops the call if a load
        // is running.
        loadVipInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: ActiveBox) {
        // Overwrites all three header counters and keeps the card adapter's piece count in step.
        jinbi_num.text = event.goldAmount.toString()
        body_num.text = event.staminaPoints.toString()
        vip_num.text = event.vipPieceAmount.toString()
        vipCardAdapter?.updateVipNum(event.vipPieceAmount)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: LotteryExchangeItem) {
        // An exchange turns the VIP red point on and updates the counter and the cards.
        vip_num.text = event.ownPieces.toString()
        vip_red_point.visibility = View.VISIBLE
        vipRedPoint = true
        refreshMainActivity()
        vipCardAdapter?.updateVipNum(event.ownPieces)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: GoldLotteryBoxItem) {
        // Only the card adapter's count is updated; vip_num is left to the sign animation or other
        // events.
        vipCardAdapter?.updateVipNum(event.ownPieces)
    }

    /**
     * collectGoldStatus 0 only stops the timer. Otherwise it compares time since collectTime with
     * the last segment's max: if the cycle is over, the area is set to ready with the full total,
     * else the countdown resumes. Example: a 60-minute limit and 3,700,000 ms elapsed gives 3700 s
     * ≥ 3600, so ready.
     */
    private fun updateAreaVisibility(vipInfo: LotteryInfo, needAnim: Boolean) {
        if (vipInfo.collectGoldStatus == 0) {
            collectTimer?.let {
                it.dispose()
                disposables.remove(it)
            }
        } else {
            val beginTime = ServerTimeManager.currentServerTime() - vipInfo.collectTime

            if (beginTime / 1000 >= getLastCollectLimit() * 60) {
                goldAnimation?.cancel()
                animationView.clearAnimation()
                collectTimer?.let {
                    it.dispose()
                    disposables.remove(it)
                }
                goldCount = computeCollectTotal()

                cycle_process.visibility = View.GONE
                animationView.visibility = View.GONE
                collectReady = true
                collect_gold_text.text = "可领取"
                collect_gold_text_num.visibility = View.VISIBLE
                // Button background tiers by amount: 100 or more, 10 to 99, and under 10.
                if (goldCount >= 100) {
                    gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button3)
                } else if (goldCount > 9) {
                    gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button)
                } else {
                    gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button1)
                }
                collect_gold_text_num.text = goldCount.toString()

            } else {
                collectReady = false
                cycle_process.visibility = View.VISIBLE
                // needAnim decides whether the gold spin plays while the countdown resumes.
                startGoldProgress(vipInfo.collectTime / 1000, beginTime / 1000, needAnim)
            }
        }
    }

    /**
     * Same ready-or-resume choice as updateAreaVisibility, but from the saved start time; it also
     * refreshes the host badge and always plays the spin. A start time of 0 or less means no cycle
     * is known, so it does nothing.
     */
    private fun startCollectCountdown(startTime: Long) {
        if (startTime <= 0) return

        val beginTime = ServerTimeManager.currentServerTime() - startTime

        if (beginTime / 1000 >= getLastCollectLimit() * 60) {
            goldAnimation?.cancel()
            animationView.clearAnimation()
            collectTimer?.let {
                it.dispose()
                disposables.remove(it)
            }
            goldCount = computeCollectTotal()
            cycle_process.visibility = View.GONE
            animationView.visibility = View.GONE
            collectReady = true
            collect_gold_text.text = "可领取"
            collect_gold_text_num.visibility = View.VISIBLE
            if (goldCount >= 100) {
                gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button3)
            } else if (goldCount > 9) {
                gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button)
            } else {
                gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button1)
            }
            collect_gold_text_num.text = goldCount.toString()
            refreshMainActivity()
        } else {
            collectReady = false
            cycle_process.visibility = View.VISIBLE
            startGoldProgress(startTime / 1000, beginTime / 1000,true)
        }
    }

    private fun updateSignAndLottery(vipInfo: LotteryInfo) {

        // For activityStatus 0 the sign and lottery controls are left as they are.
        if (vipInfo.activityStatus == 0) return
        // Sign button: available while not signed today (signInStatus 0), disabled once signed
        // (signInStatus 1), hidden for any other value.
        if (vipInfo.signInStatus == 0) {
            mode_sign.visibility = View.VISIBLE
            mode_sign.isEnabled = true
            mode_sign.setBackgroundResource(R.drawable.vip_sign_back)
            sign_text.text = "签到+1碎片"
            signAvailable = true
            vip_red_point_two.visibility = View.VISIBLE
        } else if (vipInfo.signInStatus == 1) {
            mode_sign.visibility = View.VISIBLE
            mode_sign.isEnabled = false
            sign_text.text = "今日已签到"
            signAvailable = false
            vip_red_point_two.visibility = View.GONE
        } else {
            mode_sign.visibility = View.GONE
        }

        // activityStatus 2 takes the lottery offline and overrides every other lottery state.
        if (vipInfo.activityStatus == 2) {
            freeLotteryTimer?.let {
                it.dispose()
                disposables.remove(it)
            }
            lotteryState = 3
            lotteryFree = false
            vip_red_point_three.visibility = View.GONE
            lottery_btn.setBackgroundResource(R.drawable.vip_lottery_back)
            lottery_btn_text.text = "抽奖得碎片"
            free_lottery_time.text = "抽奖活动已下线"
        } else {
            // A gainTimes of exactly 5 wins over free draws: the button offers the five-draw
            // reward even when freeTimes is also above 0.
            if (vipInfo.gainTimes == 5) {
                freeLotteryTimer?.let {
                    it.dispose()
                    disposables.remove(it)
                }
                lotteryState = 1
                lotteryFree = true
                vip_red_point_three.visibility = View.VISIBLE
                lottery_btn.setBackgroundResource(R.drawable.vip_sign_back)
                lottery_btn_text.text = "领免费碎片"
                free_lottery_time.text = "抽奖满5次免费得1个碎片"
            } else if (vipInfo.freeTimes > 0) {
                freeLotteryTimer?.let {
                    it.dispose()
                    disposables.remove(it)
                }
                lotteryState = 0
                lotteryFree = true
                vip_red_point_three.visibility = View.VISIBLE
                lottery_btn.setBackgroundResource(R.drawable.vip_sign_back)
                lottery_btn_text.text = "免费抽碎片"
                free_lottery_time.text = "今天还有" + vipInfo.freeTimes + "次免费抽奖机会"
            } else {
                lotteryState = 2
                lotteryFree = false
                vip_red_point_three.visibility = View.GONE
                lottery_btn.setBackgroundResource(R.drawable.vip_lottery_back)
                lottery_btn_text.text = "抽奖得碎片"
                // timeLast is in ms. The countdown starts only when at least one whole second is
                // left; otherwise the timer is stopped and the hint cleared.
                val timeLast = vipInfo.nextFreeTime - ServerTimeManager.currentServerTime()
                if (timeLast / 1000 > 0) {
                    startFreeLotteryCountdown(vipInfo.nextFreeTime / 1000, vipInfo.dailyFreeTimes)
                } else {

                    freeLotteryTimer?.let {
                        it.dispose()
                        disposables.remove(it)
                    }
                    free_lottery_time.text = ""
                }
            }
        }
    }

    /**
     * The parameter shadows the field and is copied into it so refreshMainActivity sees it.
     * body_num is filled from MainTabTitleView.physicalItem, not from the gold info.
     */
    private fun updateVipHeader(vipRedPoint: Boolean, vipInfo: LotteryInfo) {
        this.vipRedPoint = vipRedPoint
        val typeface = Typeface.createFromAsset(activity?.assets, "fonts/DIN-Bold.otf")
        jinbi_num.typeface = typeface
        body_num.typeface = typeface
        vip_num.typeface = typeface

        jinbi_num.text = vipInfo.goldNum.toString()
        body_num.text = MainTabTitleView.physicalItem?.staminaPoints?.toString()
        vip_num.text = vipInfo.ownPieces.toString()
        vip_red_point.visibility = if (vipRedPoint) View.VISIBLE else View.GONE
    }

    /**
     * Skipped when activityStatus is 0. Hops to the io scheduler to read the exchange list, with
     * null treated as empty, and back to the main thread to replace vipMissions and rebuild the
     * cards.
     */
    private fun loadCollectConfigs(vipInfo: LotteryInfo) {
        if (vipInfo.activityStatus == 0) return
        disposables.add(Single.just(vipInfo)
                .observeOn(Schedulers.io())
                .map { Pair(it.exchangeList ?: ArrayList(), it.ownPieces) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    vipMissions.clear()
                    vipMissions.addAll(it.first)
                    setupVipCards(it.first, it.second)
                }, {}))
    }

    /**
     * A new adapter and touch helper are built on every call. While a card is dragged its alpha
     * drops by up to 0.2 with the swipe ratio; for example, ratio −0.5 gives 0.9, and a finished
     * swipe sets it back to 1.
     */
    private fun setupVipCards(it: ArrayList<ExchangeRewardItem>, second: Int) {
        vipCardAdapter = VipCardAdapter(it, second)
        viewflipper.itemAnimator = DefaultItemAnimator()
        viewflipper.adapter = vipCardAdapter
        val callback = CardItemTouchHelperCallback(viewflipper.adapter, it).apply {
            setOnSwipeListener(object : OnSwipeListener {
                override fun onSwiping(viewHolder: RecyclerView.ViewHolder?, ratio: Float, direction: Int) {
                    viewHolder?.itemView?.alpha = 1 - Math.abs(ratio) * 0.2f
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
                    viewHolder?.itemView?.alpha = 1.0f
                }

                // Once every card has been swiped away, the adapter gets vipMissions again, so the
                // stack starts over.
                override fun onSwipedClear() {
                    vipCardAdapter?.setData(vipMissions)
                }

            })
        }
        val ith = ItemTouchHelper(callback)
        // CardLayoutManager receives the ItemTouchHelper as well as the list, and the helper is
        // attached after the layout manager is set.
        val manager = CardLayoutManager(viewflipper, ith)
        viewflipper.layoutManager = manager
        ith.attachToRecyclerView(viewflipper)
    }

    /**
     * activityStatus 0 hides the VIP area and the task buttons; collectGoldStatus 0 hides the collect
     * area.
     */
    private fun setLotteryFreeState(vipInfo: LotteryInfo) {
        if (vipInfo.activityStatus == 0) {
            aera_vip.visibility = View.GONE
            btn_mode.visibility = View.GONE
        } else {
            aera_vip.visibility = View.VISIBLE
            btn_mode.visibility = View.VISIBLE
        }

        if (vipInfo.collectGoldStatus == 0) {
            collect_gold_aera.visibility = View.GONE
        } else {
            collect_gold_aera.visibility = View.VISIBLE
        }
    }

    /**
     * The cover is 672/1125 of screen width tall. The title bar spans the width minus 7dp per side
     * with height 124/722 of that, and its content is 8dp narrower per side with height 88/690.
     * Example at 1080px and density 3: cover 645, title 1038 × 178, content 990 × 126, using
     * integer division for the last two.
     */
    private fun adjustLayout(context: Context) {
        val params1 = coverIV.layoutParams
        params1.height = (ScreenUtils.getScreenWidth(context) * 672f / 1125f).toInt()
        coverIV.layoutParams = params1

        val width = ScreenUtils.getScreenWidth(context) - requireContext().dpToPx(7.0f) * 2
        val height = 124 * width / 722
        val params = RelativeLayout.LayoutParams(width, height)
        params.topMargin = ScreenUtils.getStatusBarHeight(context)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        vip_title.layoutParams = params

        val width1 = width - requireContext().dpToPx(8.0f) * 2
        val height1 = 88 * width1 / 690
        val params2 = RelativeLayout.LayoutParams(width1, height1)
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL)
        title_content.layoutParams = params2

        val scrollParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The scroll view starts 42dp below the status bar, under the title bar placed at the
        // status bar height.
        scrollParams.topMargin = ScreenUtils.getStatusBarHeight(context) + requireContext().dpToPx(42.0f)
        vip_scrollview.layoutParams = scrollParams

    }

    /**
     * Any running countdown is disposed and removed from the composite before a new one replaces
     * it. startTime is the end time in seconds; the timer ticks once a second until then, and every
     * tick rewrites the hint text with the time left.
     */
    private fun startFreeLotteryCountdown(startTime: Long, count: Int) {
        freeLotteryTimer?.let {
            it.dispose()
            disposables.remove(it)
        }
        // Tick count is seconds left: end minus now in seconds, with the first tick at once and
        // one per second after. Example: end 1000 s and now 940 s gives 60 ticks, 0 through 59.
        // The caller makes sure at least one second is left.
        freeLotteryTimer = Flowable.intervalRange(0L, startTime - ServerTimeManager.currentServerTime() / 1000, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Each tick formats the end time through ServerTimeManager together with the
                    // daily free count; the text is the same on every tick unless formatCountdown
                    // depends on the current time.
                    free_lottery_time.text = String.format(getString(R.string.will_update_time), ServerTimeManager.formatCountdown(startTime), count)
                }
                .doOnComplete {
                    free_lottery_time.text = ""
                }
                .subscribe({}, {})
        freeLotteryTimer?.addTo(disposables)
    }

    private fun setCollectConfigs(configs: ArrayList<CollectGoldConfig>?) {
        // A null list keeps the previous configs; otherwise the list is cleared and refilled in
        // place.
        if (configs != null) collectConfigList.apply {
            clear()
            configs.forEach { add(it) }
        }
    }

    /**
     * The last entry's max is taken as the cycle length, so the list is expected in time
     * order. With no configs the limit is 0, and any elapsed time counts as a finished cycle.
     */
    private fun getLastCollectLimit(): Int {
        return if (collectConfigList.size > 0) {
            collectConfigList[collectConfigList.size - 1].max
        } else {
            0
        }
    }

    /**
     * Full gold for one cycle: each segment adds (max − min) × factor, truncated per segment.
     * Example: [0–30 min, factor 1] and [30–60 min, factor 0.5] give 30 + 15 = 45.
     */
    private fun computeCollectTotal(): Int {
        return if (collectConfigList.size < 1) 0 else collectConfigList.fold(0, { total, config ->
            total + ((config.max - config.min) * config.factor).toInt()
        })
    }

    /**
     * Gold earned in all segments before index, so the total at the start of that segment. With
     * the segments above, index 1 gives 30 and index 0 gives 0.
     */
    private fun computeCollectGold(index: Int): Int {

        return if (index == 0 || collectConfigList.size < 1) 0 else collectConfigList.foldIndexed(0, { configIndex, acc, collectGoldConfig ->
            if (configIndex < index) {
                acc + ((collectGoldConfig.max.toFloat() - collectGoldConfig.min) * collectGoldConfig.factor).toInt()
            } else
                acc
        })
    }

    /**
     * base is the cycle start and cur the elapsed time, both in seconds. The tick count is limit ×
     * 60 − cur; for example, a 60-minute limit with cur 30 gives 3570 ticks. toHigh plays the gold
     * spin, false cancels it.
     */
    private fun startGoldProgress(base: Long, cur: Long, toHigh: Boolean) {
        collectTimer?.let {
            it.dispose()
            disposables.remove(it)
        }
        animationView.clearAnimation()
        animationView.visibility = View.VISIBLE
        if (toHigh) {
            if (goldAnimation == null) {
                goldAnimation= AnimationUtils.loadAnimation(activity,R.anim.vip_gold_anim)
            }else{
                goldAnimation?.cancel()
            }
            animationView.startAnimation(goldAnimation)
        } else {
            goldAnimation?.cancel()
        }
        collectTimer = Flowable.intervalRange(0L, getLastCollectLimit() * 60 - cur, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Elapsed time is recomputed from server time on every tick instead of being
                    // counted, so skipped or late ticks do not add error.
                    val beginTime = ServerTimeManager.currentServerTime() / 1000 - base
                    var progress: Long
                    var listLength: Int

                    // Gold collected so far and progress within the current rate segment
                    if (collectConfigList.size > 0) {
                        progress = 0L
                        listLength = 0
                        for (index in 0 until collectConfigList.size) {
                            val config = collectConfigList[index]
                            // A segment covers the seconds (min*60, max*60]. At
                            // exactly the start second, or past the last end, no segment matches
                            // and the count stays 0. If segments overlap, the last matching one
                            // wins.
                            if (beginTime <= config.max * 60 && beginTime > config.min * 60) {
                                // Example with the segments above and beginTime 2400 s: segment 2
                                // matches, giving 30 + (2400 − 1800) × 0.5 / 60 = 35 gold.
                                // unitTime is 60 / factor = 120 s per gold, so elapsed 660 gives
                                // progress 660 % 120 × 100 / 120 = 50.
                                listLength = computeCollectGold(index) + ((beginTime.toFloat() - config.min * 60) * config.factor / 60).toInt()
                                val unitTime = 600 / (config.factor * 10)
                                val elapsed = beginTime - config.min * 60
                                val unit = unitTime.toInt().toLong()
                                progress = elapsed % unit * 100 / unit
                            }
                        }
                    } else {
                        progress = 0L
                        listLength = 0
                    }
                    // Less than one whole gold: shows the collecting label and keeps goldCount 0,
                    // so a click only shows the wait toast.
                    if (listLength < 1) {
                        goldCount = 0
                        collect_gold_text.text = "收集中"
                        collect_gold_text_num.visibility = View.GONE
                        gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button1)
                    } else {
                        // The label and pulse change only when the count moves, so each new gold
                        // pulses once.
                        if (goldCount != listLength) {
                            goldCount = listLength
                            collect_gold_text.text = "可领取"
                            collect_gold_text_num.visibility = View.VISIBLE
                            if (goldCount >= 100) {
                                gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button3)
                            } else if (goldCount > 9) {
                                gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button)
                            } else {
                                gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button1)
                            }
                            collect_gold_text_num.text = goldCount.toString()
                            pulseCollectText()
                        }
                    }
                    // The ring shows the percent toward the next whole gold.
                    cycle_process.setProgress(progress.toInt())
                }
                .doOnComplete {
                    // The cycle is over: collection is ready, the spin and ring are hidden and
                    // goldCount becomes the full cycle total.
                    collectReady = true
                    refreshMainActivity()
                    goldAnimation?.cancel()
                    animationView.clearAnimation()
                    animationView.visibility = View.GONE
                    cycle_process.visibility = View.GONE
                    goldCount = computeCollectTotal()
                    if (lotteryRedPoint || collectReady) {
                        vip_red_point_four.visibility = View.VISIBLE
                    } else {
                        vip_red_point_four.visibility = View.GONE
                    }
                    collect_gold_text_num.visibility = View.VISIBLE
                    if (goldCount >= 100) {
                        gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button3)
                    } else if (goldCount > 9) {
                        gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button)
                    } else {
                        gold_collect_back.setBackgroundResource(R.drawable.vip_jinbi_button1)
                    }
                    collect_gold_text_num.text = goldCount.toString()
                    collect_gold_text.text = "可领取"
                    pulseCollectText()
                }
                .subscribe({}, {})
        collectTimer?.addTo(disposables)
    }

    /**
     * Pops the amount text to 1.4× over 100ms and back to 1.0 over 200ms.
     */
    private fun pulseCollectText() {
        val scaleupX = ObjectAnimator.ofFloat(
                collect_gold_text_num,
                "scaleX",
                1.0f, 1.4f
        )
        val scaleupY = ObjectAnimator.ofFloat(
                collect_gold_text_num,
                "scaleY",
                1.0f, 1.4f
        )
        val scaleUpAnims = AnimatorSet()
        scaleUpAnims.playTogether(scaleupX, scaleupY)
        scaleUpAnims.duration = 100L

        val scaledownX = ObjectAnimator.ofFloat(
                collect_gold_text_num,
                "scaleX",
                1.4f, 1.0f
        )
        val scaledownY = ObjectAnimator.ofFloat(
                collect_gold_text_num,
                "scaleY",
                1.4f, 1.0f
        )
        val scaledownAnims = AnimatorSet()
        scaledownAnims.playTogether(scaledownX, scaledownY)
        scaledownAnims.duration = 200L

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(scaleUpAnims, scaledownAnims)
        animatorSet.start()
    }

    /**
     * Each of the state methods sets all three views, so exactly one of content, loading and error
     * is visible afterwards.
     */
    private fun showContent() {
        vipRegion?.visibility = View.VISIBLE
        exceptionLayout?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    private fun showLoading() {
        vipRegion?.visibility = View.GONE
        exceptionLayout?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        loadingView?.let {
            // The loading image is an animated gif loaded through Glide.
            Glide.with(it).asGif().load(R.drawable.anim_loading).into(loadingView!!)
        }
    }

    /**
     * Shares the error view with showLoadFailed and differs only in icon and text; tapping either
     * retries through checkNetworkAndLoad.
     */
    private fun showNetworkError() {
        vipRegion?.visibility = View.GONE
        exceptionLayout?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        exceptionIcon?.let {
            GlideApp.with(it).load(R.drawable.emptystate_nonet).into(exceptionIcon!!)
        }
        exceptionText?.text = "没有网络连接，点击页面重试"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(e: ScrollToTaskEvent) {
        // Lets other screens bring the task buttons into view.
        scrollToBtnMode()
    }

    /**
     * Scrolls so btn_mode sits at the top of the scroll view.
     */
    private fun scrollToBtnMode() {
        val iconLocation = IntArray(2)
        btn_mode.getLocationInWindow(iconLocation)
        val scrollLocation = IntArray(2)
        vip_scrollview.getLocationInWindow(scrollLocation)
        // Target = current scroll + gap between btn_mode's top and the scroll view's top in window
        // coordinates. Example: scrollY 100, btn_mode at 900 and scroll view at 200 give 800.
        vip_scrollview.smoothScrollTo(0, vip_scrollview.scrollY + iconLocation[1] - scrollLocation[1])
    }

    /**
     * Shown by loadVipInfo only when the first load fails and content was never shown.
     */
    private fun showLoadFailed() {
        vipRegion?.visibility = View.GONE
        exceptionLayout?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        exceptionIcon?.let {
            GlideApp.with(it).load(R.drawable.empty_state_load_failure).into(exceptionIcon!!)
        }
        exceptionText?.text = "加载失败，点击页面重试"

    }

}
