/*
 * Runs a gold-coin lottery screen: a 3×3 board with eight reward cells around a centre cell, plus
 * a progress bar toward claiming a VIP piece. The presenter is built in onCreate on an API from a
 * shared Retrofit cache. The contract callbacks (showActivityInfo, showLotteryInfo,
 * showRewardResult and the error hooks) fill the board, the draw button mode and the progress
 * panel. A tap starts a spin driven by LotteryHandler messages, and the draw result arrives on the
 * EventBus in onReceiveEvent. That event tells the spin loop to slow down and stop on the won
 * cell, a dialog shows the prize, and dismissing it refreshes the screen from the stored result.
 */
package com.iqiyi.cola.goldlottery

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.goldlottery.model.LotteryActivityInfo
import com.iqiyi.cola.goldlottery.model.LotteryInfo
import com.iqiyi.cola.goldlottery.model.LotteryReceiveItem
import com.iqiyi.cola.goldlottery.model.LotteryResultInfo
import com.iqiyi.cola.goldlottery.model.RewardItem
import com.iqiyi.cola.goldlottery.view.GameOverView
import com.iqiyi.cola.goldlottery.view.LotteryItemView
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import java.lang.ref.WeakReference

/**
 * Page states come from PageStateFragment.setState, and the screen content and title bar are
 * supplied through inflateContentView and inflateTitleBar.
 */
class GoldLotteryFragment  : PageStateFragment(),GoldLotteryContract.View2{
    private var countdownLayout: LinearLayout? = null
    private var freeLotteryDescribe: TextView? =null
    private var countDownText: TextView? = null
    private var exceptionLayout: LinearLayout? = null
    private var exceptionIcon: ImageView? = null
    private var exceptionDescribe: TextView? = null
    private var lotteryLayout: RelativeLayout? = null

    private var lotteryButton: RelativeLayout? = null
    private var freeLotteryText: TextView? = null
    private var noFreeLotteryLayout: LinearLayout? = null
    private var noMoneyLayout: RelativeLayout? = null
    private var priceText: TextView? = null
    private var winAgainText: TextView? = null
    private var goldLotteryText: TextView? = null
    private var gameOverView: GameOverView? = null

    private var survivalLayout: RelativeLayout? = null
    private var lotteryOne: LotteryItemView? = null
    private var lotteryTwo: LotteryItemView? = null
    private var lotteryThree: LotteryItemView? = null
    private var lotteryFour: LotteryItemView? = null
    private var lotteryFive: LotteryItemView? = null
    private var lotterySix: LotteryItemView? = null
    private var lotterySeven: LotteryItemView? = null
    private var lotteryEight: LotteryItemView? = null
    private var lotteryNine: RelativeLayout? = null
    private var cannotGetLayout: RelativeLayout? = null
    private var progressBar: ProgressBar? = null
    private var lotteryTimeText: TextView? = null
    private var tipText: TextView? = null

    private var couldGetLayout: RelativeLayout? = null
    private var couldGetText: TextView? = null
    private var getButton: TextView? = null

    private var lotteryState: Int = 4
    /**
     * Page status code. -1 means loading after resetState, 0 content shown, 2 no network and 3
     * load failure. onResume reloads only in state 0, and the exception panel retries only in
     * states 2 and 3.
     */
    private var fragmentState: Int = -1
    /**
     * True only when the server reports activityStatus 1. It decides whether setupLotteryLayout
     * builds the board or the game-over view, and whether lottery info fills the board.
     */
    private var isLotteryOpen = false
    /**
     * Number of draws needed before a VIP piece can be claimed. It is the denominator of the
     * progress text and bar, and stays 5 until showActivityInfo overwrites it.
     */
    private var roundTimes = 5
    private var needWinTimes = 0
    /**
     * Shown inside the countdown description as the number of free draws that will be refreshed.
     */
    private var dailyFreeTimes = 0
    /**
     * Read from the "type" argument in onCreate and passed to the presenter.
     */
    private var type = 0

    private var presenter: GoldLotteryPresenter? = null

    /**
     * Assigned in init, which runs at construction, so it is ready before onCreate builds the
     * presenter.
     */
    private val api: GoldLotteryApi

    /**
     * Reuses one OkHttp client and Retrofit pair per base URL from ApiClient.clients, and builds
     * and caches a pair only when none exists yet. The Gson converter gets BooleanAdapter for
     * Boolean fields, and responses go through the Rx call adapter.
     */
    init {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()
                    )
                )
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.instance.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        // With a cached pair, the converter and adapter of whoever created it first apply here.
        api = clientPair.second.create(GoldLotteryApi::class.java)
    }


    /**
     * Returns the stored presenter; when none exists it returns a new one built without the type
     * argument.
     */
    override fun getValue(): GoldLotteryContract.Presenter {
        return presenter ?: GoldLotteryPresenter(requireContext(), this, api)
    }

    /**
     * Runs before the first onResume, so the presenter and handler exist when checkLoginAndLoad
     * starts a load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key or missing arguments both yield type 0.
        this.type = arguments?.getInt("type") ?: 0
        firstResume = true
        presenter = GoldLotteryPresenter(requireContext(), this, api,type)
        // The host must be an AppCompatActivity or this cast throws. Every handler?.send call
        // before this point is a no-op.
        handler = LotteryHandler(activity as AppCompatActivity)
    }


    /**
     * Reward cells in board order; showLotteryItems reads indices 0 to 7, so the server list must
     * have at least eight entries.
     */
    private val itemList = ArrayList<RewardItem>()
    /**
     * Server-supplied extra reward (tempItem) that replaces itemList[6] in the lotterySeven cell
     * when rewardType is below 3.
     */
    private var rewardItem: RewardItem? = null
    /**
     * Server freeSeq value. Below 3 puts rewardItem in the index-6 cell; 3 combined with that cell
     * routes the result to the VIP dialog. onReceiveEvent updates it per draw.
     */
    private var rewardType = 0
    /**
     * True while the index-6 cell (lotterySeven) shows rewardItem instead of itemList[6];
     * isItemWon and SHOW_RESULT depend on it.
     */
    private var showRewardInSlotSix = false
    /**
     * Game id from lottery info, handed to VipChanceDialog; 1001 until info arrives.
     */
    private var gameId = 1001

    /**
     * Builds the layout for the current isLotteryOpen value and needs the fragment view to exist.
     * When closed it hides the header pieces and adds a full-size GameOverView centred in
     * root_lottery; when open it sizes the board from the screen width.
     */
    private fun setupLotteryLayout() {
        if (!isLotteryOpen) {
            view!!.findViewById<ImageView>(ViewIds.Id.title_icon).visibility=View.GONE
            view!!.findViewById<LinearLayout>(ViewIds.Id.new_describe).visibility=View.GONE
            view!!.findViewById<ImageView>(ViewIds.Id.yezi).visibility=View.GONE
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            gameOverView = GameOverView(activity)
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            gameOverView?.setLayoutParams(params)
            // A new GameOverView is added on every call made while the lottery is closed.
            view!!.findViewById<RelativeLayout>(ViewIds.Id.root_lottery)?.addView(gameOverView)

        } else {
            view!!.findViewById<ImageView>(ViewIds.Id.title_icon).visibility=View.VISIBLE
            view!!.findViewById<LinearLayout>(ViewIds.Id.new_describe).visibility=View.VISIBLE
            lotteryButton?.visibility = View.VISIBLE
            // Screen width in pixels drives every board dimension below.
            val windowManager = activity?.windowManager
            val outMetrics = DisplayMetrics()
            windowManager?.defaultDisplay?.getMetrics(outMetrics)
            val width = outMetrics.widthPixels
            // Example: 1080 px wide and dpToPx(22) = 66 gives lotteryWidth = 1080 - 132 = 948, and
            // with the 572:662 ratio lotteryHeight = 948 * 572 / 662 = 819 after integer division.
            val lotteryWidth = width - DensityUtils.dpToPx(this, 22f) * 2
            val lotteryHeight = lotteryWidth * 572 / 662
            val lp = LinearLayout.LayoutParams(width, lotteryHeight)
            lotteryLayout?.setLayoutParams(lp)
            survivalLayout?.visibility = View.VISIBLE
            val survivalLp = RelativeLayout.LayoutParams(lotteryWidth, lotteryHeight)
            survivalLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            survivalLayout?.setLayoutParams(survivalLp)

            // Three columns share the width after two 19 dp outer margins and two 4 dp gaps. With
            // 19 dp = 57 px and 4 dp = 12 px: (948 - 114 - 24) / 3 = 270, and the height is 270 *
            // 156 / 190 = 221.
            val itemWidth = (lotteryWidth - 2 * DensityUtils.dpToPx(this, 19f) - 2 * DensityUtils.dpToPx(
                this,
                4f
            )) / 3
            val itemHeight = itemWidth * 156 / 190
            layoutLotteryItems(itemWidth, itemHeight)
        }
    }

    /**
     * Places the eight cells clockwise from the top-left: 1 top-left, 2 top-centre, 3 top-right, 4
     * right-middle, 5 bottom-right, 6 bottom-centre, 7 bottom-left, 8 left-middle. lotteryNine
     * goes in the centre. This order matches setSelectedItem indices 0 to 7, so the highlight
     * walks clockwise.
     */
    private fun layoutLotteryItems(itemWidth: Int, itemHeight: Int) {
        var lp: RelativeLayout.LayoutParams? = null
        for (idx in 1..8) {
            when (idx) {
                1 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                    lp.leftMargin = DensityUtils.dpToPx(this, 19f)
                    lp.topMargin = DensityUtils.dpToPx(this, 19f)
                    lotteryOne?.setLayoutParams(lp)
                }
                2 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                    lp.topMargin = DensityUtils.dpToPx(this, 19f)
                    lotteryTwo?.setLayoutParams(lp)
                }
                3 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                    lp.topMargin = DensityUtils.dpToPx(this, 19f)
                    lp.rightMargin = DensityUtils.dpToPx(this, 19f)
                    lotteryThree?.setLayoutParams(lp)
                }
                4 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    // BELOW rules point at sibling ids; a missing view yields id 0, which anchors
                    // to nothing.
                    lp.addRule(RelativeLayout.BELOW, lotteryThree?.id ?: 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                    lp.rightMargin = DensityUtils.dpToPx(this, 19f)
                    lp.topMargin = DensityUtils.dpToPx(this, 4f)
                    lotteryFour?.setLayoutParams(lp)
                }
                5 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    lp.addRule(RelativeLayout.BELOW, lotteryFour?.id ?: 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                    lp.rightMargin = DensityUtils.dpToPx(this, 19f)
                    lp.topMargin = DensityUtils.dpToPx(this, 4f)
                    lotteryFive?.setLayoutParams(lp)
                }
                6 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    // Cells six and seven anchor below lotteryFour rather than lotteryFive, which
                    // keeps them in the same bottom row as cell five.
                    lp.addRule(RelativeLayout.BELOW, lotteryFour?.id ?: 0)
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                    lp.topMargin = DensityUtils.dpToPx(this, 4f)
                    lotterySix?.setLayoutParams(lp)
                }
                7 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    lp.addRule(RelativeLayout.BELOW, lotteryFour?.id ?: 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    lp.topMargin = DensityUtils.dpToPx(this, 4f)
                    lp.leftMargin = DensityUtils.dpToPx(this, 19f)
                    lotterySeven?.setLayoutParams(lp)
                }
                8 -> {
                    lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
                    lp.addRule(RelativeLayout.BELOW, lotteryOne?.id ?: 0)
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    lp.topMargin = DensityUtils.dpToPx(this, 4f)
                    lp.leftMargin = DensityUtils.dpToPx(this, 19f)
                    lotteryEight?.setLayoutParams(lp)
                }
            }
        }

        // The centre cell sits below the top-centre cell with the same 4 dp gap as the side rows.
        lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.BELOW, lotteryTwo?.id ?: 0)
        lp.topMargin = DensityUtils.dpToPx(this, 4f)
        lotteryNine?.setLayoutParams(lp)
    }

    /**
     * Caches view references from the freshly inflated content and wires the click listeners;
     * inflateContentView calls it before the view is returned.
     */
    private fun bindViews(view: View?) {
        freeLotteryDescribe = view?.findViewById(R.id.free_lottery_describe)
        countdownLayout = view?.findViewById(R.id.free_lottery_time)
        countDownText = view?.findViewById(R.id.count_down_time)
        exceptionLayout = view?.findViewById(R.id.exception)
        exceptionIcon = view?.findViewById(R.id.exception_icon)
        exceptionDescribe = view?.findViewById(R.id.exception_describe)

        lotteryButton = view?.findViewById(R.id.lottery_btn)
        freeLotteryText = view?.findViewById(R.id.free_lottery)
        noFreeLotteryLayout = view?.findViewById(R.id.no_free_lottery)
        noMoneyLayout = view?.findViewById(R.id.has_no_money)
        priceText = view?.findViewById(R.id.lottery_price)
        winAgainText = view?.findViewById(R.id.win_again_num)
        lotteryLayout = view?.findViewById(R.id.lottery)
        goldLotteryText = view?.findViewById(R.id.gold_lottery)
        survivalLayout = view?.findViewById(R.id.lottery_survival)
        lotteryOne = view?.findViewById(R.id.lottery_one)
        lotteryTwo = view?.findViewById(R.id.lottery_two)
        lotteryThree = view?.findViewById(R.id.lottery_three)
        lotteryFour = view?.findViewById(R.id.lottery_four)
        lotteryFive = view?.findViewById(R.id.lottery_five)
        lotterySix = view?.findViewById(R.id.lottery_six)
        lotterySeven = view?.findViewById(R.id.lottery_seven)
        lotteryEight = view?.findViewById(R.id.lottery_eight)
        lotteryNine = view?.findViewById(R.id.lottery_nine)
        cannotGetLayout = view?.findViewById(R.id.cannot_get)
        lotteryTimeText = view?.findViewById(R.id.lottery_time)
        progressBar = view?.findViewById(R.id.progressbar)
        tipText = view?.findViewById(R.id.text_tip)

        couldGetLayout = view?.findViewById(R.id.could_get_fragment)
        couldGetText = view?.findViewById(R.id.could_get)
        getButton = view?.findViewById(R.id.get)

        // Exception panel clicks are wired here so retries work as soon as an error state shows.
        setupExceptionClick()

        // Opens MainActivity with an action and an isNeedJump extra instead of handling the tap on
        // this screen.
        view?.findViewById<TextView>(R.id.active_body_arrow)?.setOnClickListener {
            var intent = Intent(activity,MainActivity::class.java)
            intent.setAction("change_to_win_vip_tab")
            intent.putExtra("isNeedJump",true)
            startActivity(intent)
        }

        // Claiming is blocked only while a draw runs (state 7), which shows a "please claim later"
        // toast. Any other state asks the presenter to claim.
        getButton?.setOnClickListener {
            if (lotteryState != 7) {
                presenter?.receiveReward()
            } else {
                Toast.makeText(activity, "请稍后领取", Toast.LENGTH_LONG).show()
            }
        }

        // The early return covers taps that arrive after the fragment is detached. Draw modes call
        // beginLottery before doLottery, so the button is disabled and the timeout armed before
        // the request goes out.
        lotteryButton?.setOnClickListener {
            if(context == null || !isAdded){
                return@setOnClickListener
            }
            // 4 requests a free draw (doLottery(1)) and 5 a gold draw (doLottery(2)). 6 opens
            // PlayGameWinGoldActivity to earn gold. State 7 matches no branch, so taps during a
            // spin do nothing.
            when (lotteryState) {
                4 -> {
                    if(LoginManager.isNetworkAvailable(this.requireContext())){
                        beginLottery()
                        presenter?.doLottery(1)
                    }else{
                        Toast.makeText(requireContext(),getString(R.string.no_net),Toast.LENGTH_LONG).show()
                    }
                }
                5 -> {
                    if(LoginManager.isNetworkAvailable(this.requireContext())){
                        beginLottery()
                        presenter?.doLottery(2)
                    }else{
                        Toast.makeText(requireContext(),getString(R.string.no_net),Toast.LENGTH_LONG).show()
                    }
                }
                6 -> {
                    if(LoginManager.isNetworkAvailable(this.requireContext())){
                        PlayGameWinGoldActivity.launch(requireActivity())
                    }else{
                        Toast.makeText(requireContext(),getString(R.string.no_net),Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Endless pulse on the get button. Non-null means it is running; it is cleared to null
     * wherever the claim panel is hidden and in onDestroyView.
     */
    var animatorSet: AnimatorSet? = null
        private set

    /**
     * One cycle shrinks the button to 0.9 scale over 400 ms, then grows it back over 400 ms (800
     * ms in total). The end listener restarts the same set, so it repeats until cancelled.
     */
    private fun startButtonAnimation() {
        // Makes repeated lottery-info refreshes with a full progress bar start only one pulse.
        if (animatorSet != null) {
            return
        }
        val animSet1 = AnimatorSet()
        val scaleSmallX = ObjectAnimator.ofFloat(getButton!!, "scaleX", 1.0f, 0.9f)
        val scaleSmallY = ObjectAnimator.ofFloat(getButton!!, "scaleY", 1.0f, 0.9f)
        animSet1.playTogether(scaleSmallX, scaleSmallY)
        animSet1.duration = 400

        val animSet2 = AnimatorSet()
        val scaleBigX = ObjectAnimator.ofFloat(getButton!!, "scaleX", 0.9f, 1.0f)
        val scaleBigY = ObjectAnimator.ofFloat(getButton!!, "scaleY", 0.9f, 1.0f)
        animSet2.playTogether(scaleBigX, scaleBigY)
        animSet2.duration = 400

        if (animatorSet == null) {
            animatorSet = AnimatorSet()
        }

        // Restarting from onAnimationEnd is what makes the pulse loop.
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                animatorSet?.start()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })

        // The shrink set runs before the grow set.
        animatorSet?.playSequentially(animSet1, animSet2)
        animatorSet?.start()

    }

    /**
     * Set to true in onCreate, so only the first resume after creation does the full load.
     */
    private var firstResume = true

    /**
     * The first resume loads everything through checkLoginAndLoad. Later resumes, such as
     * returning from the play-to-win screen, refresh only lottery info, and only when content is
     * already shown and the network is up.
     */
    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            checkLoginAndLoad()
        } else {
            // In error states a resume does not reload; the user retries through the exception
            // panel.
            if (fragmentState == 0) {
                if(LoginManager.isNetworkAvailable(this.requireActivity())){
                    presenter?.loadLotteryInfo()
                }
            }
        }
    }

    /**
     * Stops the pulse so it no longer targets the destroyed button.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        animatorSet?.cancel()
        animatorSet = null
    }



    /**
     * Binding here means every cached view belongs to this inflated layout.
     */
    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        val view = inflater.inflate(R.layout.gold_lottery_layout, parent, false)
        bindViews(view)
        return view
    }

    /**
     * The back arrow finishes the hosting activity rather than popping the fragment.
     */
    override fun inflateTitleBar(inflater: LayoutInflater, parent: FrameLayout): View {
        val view = inflater.inflate(R.layout.gold_lottery_title_layout, parent, false)
        view.findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.finish()
        }
        return view
    }



    /**
     * Order matters: the button is locked (state 7) first, then the 8 s timeout is queued, then
     * the spin starts at lotteryOne.
     */
    private fun beginLottery() {
        setLotteryRunning()
        startTimeout()
        startSpin()
    }


    /**
     * After a claim, when the board is open and attached, resets the progress panel to
     * 0/roundTimes, hides the claim panel and stops the pulse.
     */
    override fun showRewardResult(lotteryReceiveItem: LotteryReceiveItem) {
        if (isLotteryOpen && isAdded) {
            cannotGetLayout?.visibility = View.VISIBLE
            view!!.findViewById<LottieAnimationView>(ViewIds.Id.strip_lottie).visibility = View.GONE
            view!!.findViewById<ImageView>(ViewIds.Id.lottery_strip).visibility = View.VISIBLE
            tipText?.text = String.format(getString(R.string.lottery_num_could_get), roundTimes)
            animatorSet?.cancel()
            animatorSet = null

            couldGetLayout?.visibility = View.GONE
            lotteryTimeText?.text = "0/$roundTimes"
            progressBar?.progress = 0
        }
        // Shows the reward dialog in every case, with a null reward list and no dismiss listener.
        GetRewardDialog.createWithRewards(null)
            .show(childFragmentManager, "LotterySuccessDialogfragment")

    }

    /**
     * Stops any spin and clears every queued handler message, including the timeout. It then marks
     * the lottery closed, switches to the game-over layout and reloads lottery info.
     */
    override fun showCardError(msg: String?) {
        Toast.makeText(activity, msg ?: "", Toast.LENGTH_LONG).show()
        clearSelection()
        waitingResult = false
        slowTicks = 0
        handler?.removeCallbacksAndMessages(null)
        // After this, setupLotteryLayout takes the closed branch and adds a GameOverView.
        isLotteryOpen = false
        setupLotteryLayout()
        presenter?.loadLotteryInfo()
    }

    /**
     * Same spin cleanup as showCardError, but the lottery stays open; the reload restores the
     * button mode through showLotteryInfo.
     */
    override fun lotteryApiFailed(msg: String?, needLogin: Boolean) {
        Toast.makeText(activity, msg ?: "", Toast.LENGTH_LONG).show()
        clearSelection()
        waitingResult = false
        slowTicks = 0
        handler?.removeCallbacksAndMessages(null)
        presenter?.loadLotteryInfo()
    }

    /**
     * Ignored once the fragment is detached; dailyFreeTimes comes from the last showActivityInfo.
     */
    override fun showCountdown(time: String) {
        if (!isAdded) {
            return
        }
        countDownText?.text = time
        freeLotteryDescribe?.text = String.format(getString(R.string.will_update), dailyFreeTimes)
    }

    /**
     * When the free-draw countdown ends, hides it and reloads so the new free draws show, if the
     * network is available.
     */
    override fun onCountdownFinished() {
        countdownLayout?.visibility = View.INVISIBLE
        if(LoginManager.isNetworkAvailable(this.requireContext())){
            presenter?.loadLotteryInfo()
        }
    }

    /**
     * Must run before showLotteryInfo so that isLotteryOpen and roundTimes are set for its
     * open/closed branch and progress math. It also resizes the board.
     */
    override fun showActivityInfo(lotteryActivityInfo: LotteryActivityInfo) {
        isLotteryOpen = lotteryActivityInfo.activityStatus == 1
        roundTimes = lotteryActivityInfo.roundTimes
        dailyFreeTimes = lotteryActivityInfo.dailyFreeTimes
        setupLotteryLayout()
    }

    /**
     * Applies lottery info and shows content. When open, it refreshes cells, button mode,
     * countdown and progress; when closed, it only passes the close time to the game-over view.
     */
    override fun showLotteryInfo(lotteryInfo: LotteryInfo) {
        if (!isAdded) {
            return
        }
        showContent()

        // A positive piecePrize shows the reward dialog with no reward list.
        if(lotteryInfo.piecePrize>0){
            GetRewardDialog.createWithRewards(null)
                .show(childFragmentManager, "LotterySuccessDialogfragment")
        }

        needWinTimes = lotteryInfo.needWinTimes
        gameId = lotteryInfo.playGameId
        // The countdown starts only when nextFreeTime (ms) is at least a second ahead of server
        // time. Example: 90 000 ms ahead gives 90 > 0, so startCountdown receives nextFreeTime /
        // 1000 in seconds. At 500 ms ahead, 500 / 1000 = 0 and the layout shows without a
        // countdown.
        if (isLotteryOpen && lotteryInfo.nextFreeTime > 0) {
            countdownLayout?.visibility = View.VISIBLE
            // Server time is used so that a skewed device clock does not shift the countdown.
            val time = lotteryInfo.nextFreeTime - ServerTimeManager.currentServerTime()
            if (time / 1000 > 0) {
                presenter?.startCountdown(lotteryInfo.nextFreeTime / 1000)
            }
        } else {
            countdownLayout?.visibility = View.GONE
        }

        if (isLotteryOpen) {
            // The list is replaced, not merged, so cells always match the latest server list.
            itemList.clear()
            itemList.addAll(lotteryInfo.itemList.orEmpty())
            rewardItem = lotteryInfo.tempItem
            rewardType = lotteryInfo.freeSeq
            view!!.findViewById<ImageView>(ViewIds.Id.title_icon).visibility=View.VISIBLE
            view!!.findViewById<LinearLayout>(ViewIds.Id.new_describe).visibility=View.VISIBLE
            showLotteryItems()

            // Free draws win over gold. Example: freeTimes 0, goldNum 300, oneLotteryCost 200
            // gives gold mode (state 5); with goldNum 150 it gives state 6.
            if (lotteryInfo.freeTimes > 0) {
                showFreeTimes(lotteryInfo.freeTimes)
            } else if (lotteryInfo.goldNum >= lotteryInfo.oneLotteryCost) {
                showGoldLotteryNum(lotteryInfo.oneLotteryCost, lotteryInfo.goldNum.toInt())
            } else {
                showVipLotteryNum(
                    lotteryInfo.needWinTimes,
                    lotteryInfo.oneLotteryCost,
                    lotteryInfo.goldNum.toInt()
                )
            }

            view!!.findViewById<TextView>(ViewIds.Id.active_body_describe).text=lotteryInfo.freeTimesTip
            if(lotteryInfo.activitinessStatus==0){
                view!!.findViewById<TextView>(ViewIds.Id.active_body_arrow).visibility=View.VISIBLE
            }else{
                view!!.findViewById<TextView>(ViewIds.Id.active_body_arrow).visibility=View.GONE
            }

            // Reaching roundTimes swaps the progress bar for the claim panel and starts the pulse.
            // Otherwise it shows progress; for example, gainTimes 3 of 5 shows "3/5" and 60%.
            if (lotteryInfo.gainTimes >= roundTimes) {
                cannotGetLayout?.visibility = View.GONE
                view!!.findViewById<LottieAnimationView>(ViewIds.Id.strip_lottie).visibility = View.GONE
                view!!.findViewById<ImageView>(ViewIds.Id.lottery_strip).visibility = View.VISIBLE
                couldGetLayout?.visibility = View.VISIBLE
                couldGetText?.text = "VIP碎片+1"
                startButtonAnimation()
            } else {
                cannotGetLayout?.visibility = View.VISIBLE
                view!!.findViewById<LottieAnimationView>(ViewIds.Id.strip_lottie).visibility = View.GONE
                view!!.findViewById<ImageView>(ViewIds.Id.lottery_strip).visibility = View.VISIBLE
                tipText?.text = String.format(getString(R.string.lottery_num_could_get), roundTimes)
                animatorSet?.cancel()
                animatorSet = null

                couldGetLayout?.visibility = View.GONE
                lotteryTimeText?.text = lotteryInfo.gainTimes.toString() + "/" + roundTimes
                // Integer percentage: 2 of 3 gives 66, not 67.
                progressBar?.progress = lotteryInfo.gainTimes * 100 / roundTimes
            }
        } else {
            // GameOverView exists only if setupLotteryLayout ran while closed.
            gameOverView?.setEndTime(lotteryInfo.closeTime)
        }

    }

    /**
     * Binds itemList[0..7] to the cells clockwise. The index-6 cell shows rewardItem when
     * rewardType is below 3, and then rewardItem must be non-null.
     */
    private fun showLotteryItems() {
        if (!isAdded) {
            return
        }
        lotteryOne?.bindReward(itemList[0])
        lotteryTwo?.bindReward(itemList[1])
        lotteryThree?.bindReward(itemList[2])
        lotteryFour?.bindReward(itemList[3])
        lotteryFive?.bindReward(itemList[4])
        lotterySix?.bindReward(itemList[5])
        // Example: freeSeq 2 shows tempItem in lotterySeven; freeSeq 3 shows itemList[6].
        if (rewardType < 3) {
            showRewardInSlotSix = true
            lotterySeven?.bindReward(rewardItem!!)
        } else {
            showRewardInSlotSix = false
            lotterySeven?.bindReward(itemList[6])
        }

        lotteryEight?.bindReward(itemList[7])
    }


    /**
     * Shows the load-failure panel (state 3) unless content is already shown, so a failed refresh
     * keeps the existing board visible.
     */
    override fun setValue(message: String) {
        if (fragmentState != 0 && isAdded) {
            setState(1, false)
            fragmentState = 3
            exceptionLayout?.visibility = View.VISIBLE
            Glide.with(requireContext()).load(R.drawable.empty_state_load_failure)
                .into(exceptionIcon!!)
            exceptionDescribe?.text = getString(R.string.request_time_out)
        }

    }

    /**
     * Used before every (re)load so that a failure callback is not blocked by a stale state 0.
     */
    private fun resetState() {
        fragmentState = -1
        setState(0, false)
    }


    /**
     * State 0 is what lets onResume refresh and lets setValue leave the board alone.
     */
    private fun showContent() {
        setState(1, false)
        fragmentState = 0
        exceptionLayout?.visibility = View.GONE

    }


    /**
     * State 2 makes an exception-panel tap rerun checkLoginAndLoad.
     */
    private fun showNoNetState() {
        if (!isAdded) {
            return
        }
        setState(1, false)
        fragmentState = 2
        exceptionLayout?.visibility = View.VISIBLE
        Glide.with(requireContext()).load(R.drawable.emptystate_nonet).into(exceptionIcon!!)
        exceptionDescribe?.text = getString(R.string.no_net_retry)
    }

    /**
     * Free-draw mode: the button shows the count of free draws and a tap requests doLottery(1).
     */
    private fun showFreeTimes(freeTimes: Int) {
        if (!isAdded) {
            return
        }
        lotteryButton?.isEnabled =true
        lotteryState = 4
        freeLotteryText?.visibility = View.VISIBLE
        noFreeLotteryLayout?.visibility = View.GONE
        noMoneyLayout?.visibility = View.GONE
        freeLotteryText?.text = "${freeTimes}次免费抽奖"
    }

    /**
     * Gold-draw mode: the price and balance text are filled and a tap requests doLottery(2).
     */
    private fun showGoldLotteryNum(price: Int, gold: Int) {
        if (!isAdded) {
            return
        }
        lotteryButton?.isEnabled=true
        lotteryState = 5
        freeLotteryText?.visibility = View.GONE
        noFreeLotteryLayout?.visibility = View.VISIBLE
        goldLotteryText?.text = String.format(getString(R.string.gold_lottery_num), price, gold)
        noMoneyLayout?.visibility = View.GONE
    }

    /**
     * Not-enough-gold mode: a tap opens the play-to-win screen.
     */
    private fun showVipLotteryNum(needWin: Int, price: Int, gold: Int) {
        if (!isAdded) {
            return
        }
        lotteryButton?.isEnabled=true
        lotteryState = 6
        freeLotteryText?.visibility = View.GONE
        noFreeLotteryLayout?.visibility = View.GONE
        noMoneyLayout?.visibility = View.VISIBLE
        priceText?.text = String.format(getString(R.string.gold_lottery_num), price, gold)

        // Example: needWin 2 shows "win 2 more games to draw"; 4 or more shows the generic
        // earn-gold prompt.
        if (needWin <= 3) {
            winAgainText?.text = "最快赢" + needWin + "局游戏即可抽奖，GO！"
        } else {
            winAgainText?.text = "玩游戏赚金币，GO！"
        }
    }

    /**
     * Disables the button and sets state 7 so no second draw can start, and the get button refuses
     * to claim until the result refreshes the mode.
     */
    private fun setLotteryRunning() {
        if (!isAdded) {
            return
        }
        lotteryButton?.isEnabled=false
        lotteryState = 7
        freeLotteryText?.visibility = View.VISIBLE
        noFreeLotteryLayout?.visibility = View.GONE
        noMoneyLayout?.visibility = View.GONE
        freeLotteryText?.text = getString(R.string.lottery_ing)
    }


    /**
     * Checks only network availability: it starts the full load when online, or shows the
     * no-network panel.
     */
    private fun checkLoginAndLoad() {
        if(LoginManager.isNetworkAvailable(this.requireContext())){
            resetState()
            presenter?.loadAllInfo()
        }else{
            fragmentState = 2
            showNoNetState()
        }
    }

    /**
     * Both retry states reset to -1 and run the same check-and-load path; clicks in other states
     * are ignored.
     */
    private fun setupExceptionClick() {
        exceptionLayout?.setOnClickListener {
            when (fragmentState) {
                2 -> {
                    //重新检查网络并加载数据
                    resetState()
                    checkLoginAndLoad()
                }
                3 -> {
                    //重新加载数据
                    resetState()
                    checkLoginAndLoad()
                }
            }
        }
    }

    /**
     * Latest draw result from the EventBus. SHOW_RESULT, isItemWon and the dismiss callbacks read
     * it.
     */
    private var lastResult: LotteryResultInfo? = null
    /**
     * Set by onReceiveEvent and cleared by startSpin, so only a result that arrives after the spin
     * starts can stop it.
     */
    private var waitingResult = false
    /**
     * Count of 100 ms spin steps taken; the spin must exceed 6 before it may slow down.
     */
    private var slowTicks = 0
    /**
     * Count of decelerating steps since slowing began; a stop needs at least 4.
     */
    private var fastTicks = 0

    /**
     * Refreshes button mode, activity tip, countdown and progress from a draw result after its
     * dialog closes; it does nothing for a null result or a detached fragment.
     */
    private fun showLotteryResult(info: LotteryResultInfo?) {
        if(info==null){
            return
        }
        if(!isAdded){
            return
        }
        if (info.freeTimes > 0) {
            showFreeTimes(info.freeTimes)
        } else if (info.goldNum >= info.oneLotteryCost) {
            showGoldLotteryNum(info.oneLotteryCost, info.goldNum.toInt())
        } else {
            showVipLotteryNum(
                info.needWinTimes,
                info.oneLotteryCost,
                info.goldNum.toInt()
            )
        }
        view!!.findViewById<TextView>(ViewIds.Id.active_body_describe).text=info.freeTimesTip
        // The activity arrow is updated only inside this branch, so it keeps its previous state
        // when no countdown applies.
        if (isLotteryOpen && info.nextFreeTime > 0) {
            if(info.activitinessStatus==0){
                view!!.findViewById<TextView>(ViewIds.Id.active_body_arrow).visibility=View.VISIBLE
            }else{
                view!!.findViewById<TextView>(ViewIds.Id.active_body_arrow).visibility=View.GONE
            }

            countdownLayout?.visibility = View.VISIBLE
            val time = info.nextFreeTime - ServerTimeManager.currentServerTime()
            if (time / 1000 > 0) {
                presenter?.startCountdown(info.nextFreeTime / 1000)
            }
        } else {
            countdownLayout?.visibility = View.GONE
        }


        // Same progress rule as showLotteryInfo. In addition, freeSeq 2 plays the strip Lottie
        // animation once instead of showing the static strip image.
        if (info.gainTimes >= roundTimes) {
            cannotGetLayout?.visibility = View.GONE
            view!!.findViewById<LottieAnimationView>(ViewIds.Id.strip_lottie).visibility = View.GONE
            view!!.findViewById<ImageView>(ViewIds.Id.lottery_strip).visibility = View.VISIBLE
            couldGetLayout?.visibility = View.VISIBLE
            couldGetText?.text = "VIP碎片+1"
            startButtonAnimation()
        } else {
            cannotGetLayout?.visibility = View.VISIBLE
            // Lottie loads the animation from the "lottery_strip.zip" asset.
            if(info.freeSeq==2){
                view!!.findViewById<ImageView>(ViewIds.Id.lottery_strip).visibility = View.GONE
                val lottie=view!!.findViewById<LottieAnimationView>(ViewIds.Id.strip_lottie)
                lottie.visibility = View.VISIBLE
                lottie.setAnimation("lottery_strip.zip")
                lottie.loop(false)
                lottie.playAnimation()
            }else{
                view!!.findViewById<LottieAnimationView>(ViewIds.Id.strip_lottie).visibility = View.GONE
                view!!.findViewById<ImageView>(ViewIds.Id.lottery_strip).visibility = View.VISIBLE
            }

            tipText?.text = String.format(getString(R.string.lottery_num_could_get), roundTimes)
            animatorSet?.cancel()
            animatorSet = null

            couldGetLayout?.visibility = View.GONE
            lotteryTimeText?.text = info.gainTimes.toString() + "/" + roundTimes
            progressBar?.progress = info.gainTimes * 100 / roundTimes
        }

    }

    /**
     * Runs on the main thread, so it cannot race with the handler. It stores the result and sets
     * waitingResult, which lets the spin loop switch to deceleration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: LotteryResultInfo) {
        Logger.instance.debug("GoldLotteryFragment", "LotteryResultInfo = $event")
        rewardType = event.freeSeq
        waitingResult = true
        // Removing the timeout means a draw whose result has arrived is never reported as timed
        // out.
        handler?.removeMessages(TIME_OUT)
        lastResult = event
        needWinTimes = event.needWinTimes
    }

    /**
     * Registration here pairs with unregistering in onDetach, so events are received only while
     * attached.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Drops all queued spin, timeout and result messages before detaching, then calls
     * presenter.execute.
     */
    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        handler?.removeCallbacksAndMessages(null)
        presenter?.execute()
        super.onDetach()
    }

    /**
     * Created in onCreate; each send uses ?., so calls made earlier queue nothing.
     */
    private var handler: Handler? = null

    /**
     * Message codes for LotteryHandler; SET_SELECTED is public, the rest private.
     */
    companion object Factory {
        const val SET_SELECTED = 10

        private const val TIME_OUT = 11
        private const val SET_SELECTED_SPIN = 12

        private const val SHOW_RESULT = 13

        /**
         * Stores type under the "type" key that onCreate reads back.
         */
        fun create(type: Int =0,flag:Boolean =false):GoldLotteryFragment {
            var fragment = GoldLotteryFragment()
            val bundle =Bundle()
            bundle.putInt("type",type)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Moves the highlight to index and clears only the cell before it, which assumes calls advance
     * one cell at a time. Index 0 clears lotteryEight to wrap the loop, and indices outside 0 to 7
     * change nothing.
     */
    private fun setSelectedItem(index: Int) {
        when (index) {
            // Indices 0 to 7 map to lotteryOne to lotteryEight, the clockwise order from
            // layoutLotteryItems.
            0 -> {
                lotteryEight?.setSelectedState(false)
                lotteryOne?.setSelectedState(true)
            }

            1 -> {
                lotteryOne?.setSelectedState(false)
                lotteryTwo?.setSelectedState(true)
            }

            2 -> {
                lotteryTwo?.setSelectedState(false)
                lotteryThree?.setSelectedState(true)
            }
            3 -> {
                lotteryThree?.setSelectedState(false)
                lotteryFour?.setSelectedState(true)
            }
            4 -> {
                lotteryFour?.setSelectedState(false)
                lotteryFive?.setSelectedState(true)
            }
            5 -> {
                lotteryFive?.setSelectedState(false)
                lotterySix?.setSelectedState(true)
            }
            6 -> {
                lotterySix?.setSelectedState(false)
                lotterySeven?.setSelectedState(true)
            }
            7 -> {
                lotterySeven?.setSelectedState(false)
                lotteryEight?.setSelectedState(true)
            }
        }
    }

    //8秒内未收到抽奖结果则超时
    private fun startTimeout() {
        // Queued through the handler and removed by onReceiveEvent when a result arrives;
        // otherwise LotteryHandler handles TIME_OUT.
        val message = Message.obtain()
        message.what = TIME_OUT
        handler?.sendMessageDelayed(message, 8000)
    }

    /**
     * Clears all eight cells, whatever setSelectedItem last set.
     */
    private fun clearSelection() {
        lotteryOne?.setSelectedState(false)
        lotteryTwo?.setSelectedState(false)
        lotteryThree?.setSelectedState(false)
        lotteryFour?.setSelectedState(false)
        lotteryFive?.setSelectedState(false)
        lotterySix?.setSelectedState(false)
        lotterySeven?.setSelectedState(false)
        lotteryEight?.setSelectedState(false)
    }

    /**
     * Resets result and step state so a result stored for an earlier draw cannot stop this spin
     * early. The first step is sent immediately at index 0 (lotteryOne).
     */
    private fun startSpin() {
        clearSelection()
        waitingResult = false
        slowTicks = 0
        val message = Message.obtain()
        message.what = SET_SELECTED_SPIN
        message.arg1 = 0
        handler?.sendMessage(message)
    }

    /**
     * A cell counts as won when its item id equals lastResult.rewardId. An index past the list
     * end, or no result yet, gives false.
     */
    private fun isItemWon(idx: Int): Boolean {
        if (idx < itemList.size) {
            // The index-6 cell is checked against rewardItem only when it shows that item and the
            // current result's freeSeq is 3.
            val item = if (rewardType == 3 && idx == 6 && showRewardInSlotSix) {
                rewardItem!!
            } else {
                itemList[idx]
            }

            if (item.id == lastResult?.rewardId) {
                return true
            }
        }
        return false
    }

    /**
     * Linear search for the first item with this id; it returns null for an empty list or no
     * match. rewardItem is not searched.
     */
    private fun findRewardItem(rewardId: Int): RewardItem? {
        if (itemList.size > 0) {
            for (item in itemList) {
                if (item.id == rewardId) {
                    return item
                }
            }
            return null
        }

        return null
    }

    /**
     * Runs on the looper of the thread that created it in onCreate. It holds the activity weakly
     * and drops every message once the activity is gone or the fragment is detached.
     */
    inner class LotteryHandler(activity: AppCompatActivity) : Handler() {
        private var activityRef: WeakReference<AppCompatActivity>? = WeakReference(activity)

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Checking isAdded keeps late messages from touching views after detach.
            if (activityRef?.get() == null || msg == null || !isAdded) {
                return
            }
            when (msg.what) {
                // Deceleration phase. It stops on a won cell only after at least 4 slowed steps;
                // otherwise it advances with each delay 40 ms longer. Trace: the first step
                // arrives at 140 ms, then 180, 220, 260 and 300 ms gaps. fastTicks reaches 4 on
                // the fifth step, the earliest stop.
                SET_SELECTED -> {
                    setSelectedItem(msg.arg1)
                    // The stop removes remaining SET_SELECTED messages and shows the result 500 ms
                    // later, leaving the won cell highlighted.
                    if (isItemWon(msg.arg1) && fastTicks >= 4) {
                        handler?.removeMessages(SET_SELECTED)
                        //停顿0.5秒弹出获奖框
                        val message = Message.obtain()
                        message.what = SHOW_RESULT
                        handler?.sendMessageDelayed(message, 500)
                    } else {
                        fastTicks += 1
                        val message = Message.obtain()
                        message.what = SET_SELECTED
                        message.arg1 = (msg.arg1 + 1) % 8
                        // Each message carries its own delay in its bundle, so the growth
                        // continues from the previous step.
                        val time = msg.data.getLong("time")
                        val ticks = time + 40
                        val bundle = Bundle()
                        bundle.putLong("time", ticks)
                        message.data = bundle
                        handler?.sendMessageDelayed(message, ticks)
                    }
                }
                // No result within 8 s: clears every queued message (stopping the spin), reloads
                // info to restore the button mode, shows a timeout toast and clears the highlight.
                TIME_OUT -> {
                    //8秒过去了 通信未成功 提示超时 重置状态
                    handler?.removeCallbacksAndMessages(null)
                    presenter?.loadLotteryInfo()
                    Toast.makeText(activity, getString(R.string.lottery_time_out), Toast.LENGTH_LONG)
                        .show()
                    clearSelection()
                }

                // Constant-speed phase at 100 ms per cell until a result has arrived and slowTicks
                // exceeds 6.
                SET_SELECTED_SPIN -> {
                    setSelectedItem(msg.arg1)
                    // slowTicks becomes 7 after seven steps, so the earliest switch is on the
                    // eighth step, about 700 ms after the spin starts. Deceleration continues from
                    // the next cell.
                    if (waitingResult && slowTicks > 6) {

                        handler?.removeMessages(SET_SELECTED_SPIN)
                        val message = Message.obtain()

                        //几次后有结果了 重置快速动画并定位动画
                        fastTicks = 0
                        message.what = SET_SELECTED
                        message.arg1 = (msg.arg1 + 1) % 8
                        val bundle = Bundle()
                        bundle.putLong("time", 140)
                        message.data = bundle

                        handler?.sendMessageDelayed(message, 140)

                    } else {
                        slowTicks += 1
                        val message = Message.obtain()
                        message.what = SET_SELECTED_SPIN
                        message.arg1 = (msg.arg1 + 1) % 8
                        handler?.sendMessageDelayed(message, 100)
                    }
                }

                // The VIP dialog opens when the index-6 cell showed rewardItem and the latest
                // freeSeq is 3. Otherwise the won item from itemList opens the reward dialog, and
                // no dialog shows if no item matches.
                SHOW_RESULT -> {
                    if (showRewardInSlotSix && rewardType == 3) {
                        //vip 显示抽奖弹框
                        VipChanceDialog.newInstance(gameId)
                            .setDismissListener(VipChanceCallback())
                            .show(childFragmentManager, "GoldVipChanceDialogfragment")
                    } else {
                        val rewards = ArrayList<RewardItem>()
                        // Id 0 is used when no result is stored.
                        val rewardId = lastResult?.rewardId ?: 0
                        val rewardItem = findRewardItem(rewardId)
                        rewardItem?.let {
                            rewards.add(it)
                        }
                        rewardItem?.let {
                            GetRewardDialog.createWithRewards(rewards)
                                .setDismissListener(LotterySuccessCallback())
                                .show(childFragmentManager, "LotterySuccessDialogfragment")

                        }


                    }
                }
            }
        }

        /**
         * After the VIP dialog closes, refreshes from lastResult, clears the highlight and puts
         * itemList[6] back into the index-6 cell.
         */
        inner class VipChanceCallback : VipChanceDialog.DismissListener {
            override fun onDismissed() {
                if(!isAdded){
                    return//当前界面不存在了 不需要回调了
                }else{
                    showLotteryResult(lastResult)
                    clearSelection()
                    showRewardInSlotSix = false
                    lotterySeven?.bindReward(itemList[6])
                }
            }
        }

        /**
         * After the reward dialog closes, refreshes from lastResult and clears the highlight. It
         * then rebinds the index-6 cell by the current rewardType, with the same rule as
         * showLotteryItems.
         */
        inner class LotterySuccessCallback : GetRewardDialog.DismissListener {
            override fun onDismissed() {
                if (!isAdded) {
                    return//当前界面不存在了 不需要回调了
                } else {
                    showLotteryResult(lastResult)
                    clearSelection()

                    // rewardType here is the freeSeq of the latest result, so the cell reflects
                    // the next draw's mode.
                    if (rewardType < 3) {
                        showRewardInSlotSix = true
                        lotterySeven?.bindReward(rewardItem!!)
                    } else {
                        showRewardInSlotSix = false
                        lotterySeven?.bindReward(itemList[6])
                    }

                }
            }
        }

    }
}
