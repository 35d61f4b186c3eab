/*
 * Shows a competition lobby: it fetches page info (the user's profile, a rule list and a gold
 * cost), renders it, and lets the user ask to start a match. Page info is requested on every
 * resume and on retry. The success path fills userInfo, ruleList and entryFee, which the views and
 * the start button read later. Tapping start either opens an insufficient-gold dialog or sends a
 * ready request through GameController, sets waitingForStart and arms a countdown fallback. The
 * reply arrives as an EventBus event that cancels the countdown and, on success, opens the waiting
 * room.
 */
package com.iqiyi.cola.competitionroom

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.competitionroom.model.CptReadyActionItem
import com.iqiyi.cola.competitionroom.model.PageInfo
import com.iqiyi.cola.competitionroom.view.CompetitionRuleItemView
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.util.countdown
import com.iqiyi.cola.util.toast
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.profile.Counter
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ApiClient
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.competition_home_fragment.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class CompetitionHomeFragment : PageStateFragment() {
    private var rootView: View? = null

    private var title: String? = null

    private var userInfo: PageInfo.PageUserInfo? = null

    /**
     * Gold needed to start, taken from goldCost. It is compared with userInfo.goldNum when the
     * start button is tapped.
     */
    private var entryFee = 0

    /**
     * Handle of the armed countdown fallback, or null when none is pending. It is kept outside
     * disposables so it can be cancelled on its own.
     */
    private var startDisposable: Disposable? = null

    /**
     * True from an accepted start tap until either the reply or the countdown block runs.
     * onReceiveStart ignores events while it is false, so a late or unrequested ready reply does
     * nothing.
     */
    private var waitingForStart = false

    /**
     * Collects the network and click subscriptions so that onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()

    private var ruleList = listOf<String>()

    /**
     * Assigned once in init from the Retrofit instance cached for the current base URL.
     */
    private val gameApi: CompetitionRoomApi

    init {
        // Reuse the cached client and Retrofit instance for this base URL, creating them on first use
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // One client and Retrofit pair is shared per base URL across all users of ApiClient.clients.
        var clientPair = ApiClient.clients[baseUrl]
        // Only the first lookup for a base URL builds a client. Later instances reuse the stored
        // pair, so the log below reports the cache size without growing it.
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            // Responses are parsed by Gson, with BooleanAdapter registered for Boolean, and
            // wrapped by RxCallAdapterFactory, so API calls return reactive types that are
            // subscribed below.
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
        Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        gameApi = clientPair.second.create(CompetitionRoomApi::class.java)
    }

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        // Caching rootView makes repeated calls return the same view tree instead of inflating a
        // new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.competition_home_fragment, parent, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key matches the one newInstance writes.
        title = arguments?.getString("com.iqiyi.cola.competitionroom.CompetitionHomeActivity.Title")
        titleText?.text = title

        disposables.add(RxView.clicks(leftButton!!).subscribeBy(onNext = { activity?.finish() }))
        titleBarView?.visibility = View.GONE

    }

    /**
     * On success the fields are stored first, with rules defaulting to an empty list, because
     * bindUserInfo and bindRules read them; the page state is then set to 1. Any error sets state
     * -1 instead.
     */
    private fun requestPageInfo(){
        disposables.add(
                gameApi.getPageInfo().toResult().subscribeBy(
                        onError = {
                            setState(-1, false)
                        },
                        onSuccess = {
                            val pageInfo = it
                            userInfo = pageInfo.userInfo
                            ruleList = pageInfo.rules.orEmpty()
                            entryFee = pageInfo.goldCost
                            bindUserInfo()
                            setupRecyclerView(recyclerView)
                            bindRules(recyclerView)
                            setState(1, false)
                        }
                )
        )
    }

    private fun bindUserInfo(){
        tv_user_name.text = userInfo?.nickName
        tv_user_golden.text = userInfo?.goldNum.toString()
        tv_user_force.text = userInfo?.forceValue.toString()
        // Both numeric fields use the bundled DIN-Bold font from assets.
        tv_user_golden.typeface = Typeface.createFromAsset(context!!.assets, "fonts/DIN-Bold.otf")
        tv_user_force.typeface = Typeface.createFromAsset(context!!.assets, "fonts/DIN-Bold.otf")

        try {
            // A sex of 1 picks the male icon; any other value, including a null userInfo, picks
            // the female one. The catch keeps an image failure from stopping the rest of the
            // binding.
            GlideApp.with(context!!).load(if (userInfo?.sex == 1) R.drawable.ic_user_gender_male else R.drawable.ic_user_gender_female)
                    .placeholder(R.drawable.ic_user_gender_male).error(R.drawable.ic_user_gender_male)
                    .into(iv_user_sex)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Glide shows the error drawable for a null or failing icon, so the avatar ends on
            // default_icon.
            GlideApp.with(context!!).load(userInfo?.icon)
                    .placeholder(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .into(iv_user_avatar)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // throttleFirst keeps only the first tap in each one-second window. This button only posts
        // Counter(1) on EventBus.
        RxView.clicks(bt_rank)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { EventBus.getDefault().post(Counter(1)) })
                .addTo(disposables)

        RxView.clicks(bt_game)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
            if (entryFee > (userInfo?.goldNum?:0)){
                // The rseat value coinlack marks this shortfall; the seats others and success
                // further down mark the timeout and reply outcomes.
                PingbackManager2.instance.send(
                    PingbackManager2.instance.buildPingback(
                        type = "20",
                        map = mapOf(
                            "rpage" to "fightroom",
                            "block" to "fightroom_enter",
                            "position" to "0",
                            "rseat" to "coinlack"
                        )
                    )
                )
                //没有足够的金币
                PhysicalInsufficientDialog()
                    .setTitle("\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u5e01")
                    .setTip("\u5728\u8d62VIP\u4e2d\u505a\u4efb\u52a1\u53ef\u4ee5\u83b7\u5f97\u91d1\u5e01")
                    .setConfirmText("\u8d5a\u91d1\u5e01")
                    .setCancelText("\u5173\u95ed")
                    .setOnConfirmListener(object : PhysicalInsufficientDialog.OnConfirmListener{
                        // Confirming opens MainActivity with action change_to_win_vip_tab and
                        // isNeedJump set, then finishes this screen.
                        override fun onConfirm() {
                            this@CompetitionHomeFragment.apply {
                                val intent = Intent(context, MainActivity::class.java)
                                intent.action = "change_to_win_vip_tab"
                                intent.putExtra("isNeedJump", true)
                                startActivity(intent)
                                activity?.finish()
                            }
                        }

                    })
                    .show(
                        fragmentManager,
                        "goldInsufficientDialogFragment"
                    )
            }else{
                // Disabling and blanking the button while loading is shown blocks a second ready
                // request until one of the two reset paths runs.
                waitingForStart = true
                bt_game.isEnabled = false
                bt_game.text = ""
                loadingView.visibility = View.VISIBLE
                // This block is the fallback when no reply comes first. It restores the button,
                // sends the others pingback, shows net_time_out and clears waitingForStart;
                // onReceiveStart disposes it if the reply wins.
                startDisposable = countdown {
                    bt_game.setText(R.string.competition_start_desc)
                    bt_game.isEnabled = true
                    loadingView.visibility = View.INVISIBLE
                    PingbackManager2.instance.send(
                        PingbackManager2.instance.buildPingback(
                            type = "20",
                            map = mapOf(
                                "rpage" to "fightroom",
                                "block" to "fightroom_enter",
                                "position" to "0",
                                "rseat" to "others"
                            )
                        )
                    )
                    ToastUtils.show(context, R.string.net_time_out)
                    waitingForStart = false
                }
                // The request is sent only after the fallback is armed, so a fast reply always
                // finds a countdown to cancel.
                GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{}", "CptReadyReq"))
            }
        }).addTo(disposables)

    }

    /**
     * Delivered on the main thread and only while the fragment is registered between onStart and
     * onStop. A reply posted while stopped never arrives, which leaves the countdown to reset the
     * button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStart(roomResp: CptReadyActionItem){
        if (!waitingForStart){
            return
        }
        waitingForStart = false
        bt_game.setText(R.string.competition_start_desc)
        bt_game.isEnabled = true
        loadingView.visibility = View.INVISIBLE
        // Cancelling the fallback keeps it from showing a timeout toast after a reply has been
        // handled.
        cancelStartDisposable()
        PingbackManager2.instance.send(
            PingbackManager2.instance.buildPingback(
                type = "20",
                map = mapOf(
                    "rpage" to "fightroom",
                    "block" to "fightroom_enter",
                    "position" to "0",
                    "rseat" to "success"
                )
            )
        )
        val data = roomResp.data
        // Only code A00000 with non-null data leads to the waiting room. Any other reply logs the
        // whole item and toasts its msg.
        if (roomResp.code == "A00000" && data != null){
            (context!!.applicationContext as QYGameApp).loginSource.queryUserInfo2().subscribeBy(
                onError = {
                    ToastUtils.show(context, R.string.net_time_out)
                },
                onSuccess = {
                    startActivity(
                        Intent(context, CompetitionRoomWaitActivity::class.java).apply {
                            putExtra("cloaId", it.colaId)
                            putExtra("passportID", it.passportId)
                            putExtra("current_cpt_info", data)
                        }
                    )
                }
            ).addTo(disposables)
        }else{
            Log.e("CompetitionHomeFragment", "CptReadyActionItem: $roomResp")
            toast(roomResp.msg)
        }
    }

    private fun setupRecyclerView(recyclerView: EpoxyRecyclerView){
        EpoxyVisibilityTracker().attach(recyclerView)
    }

    private fun bindRules(recyclerView: EpoxyRecyclerView){
        // Each rule gets an index-based id, a 1-based title, and isTop only at index 0. For
        // example, rules "a" and "b" give ids 0 and 1, titles "1" and "2", and only the first is
        // on top.
        recyclerView.withModels {
            ruleList.forEachIndexed { index, rule ->
                val model = CompetitionRuleItemView()
                model.id("competitionRuleItemView", index.toLong())
                model.title((index + 1).toString())
                model.content(rule)
                model.setIsTop(index == 0)
                model.addTo(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Requesting on every resume refreshes gold and rules after the user returns from the
        // waiting room or another screen.
        requestPageInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is disposed separately because it is not in disposables. clear() disposes
        // the rest while leaving the composite reusable.
        cancelStartDisposable()
        disposables.clear()
    }

    private fun cancelStartDisposable(){
        startDisposable?.dispose()
        startDisposable = null
    }

    /**
     * Retrying repeats the same page-info request.
     */
    override fun onRetry() {
        requestPageInfo()
    }

    companion object {
        fun newInstance(): CompetitionHomeFragment {
            return CompetitionHomeFragment().apply {
                arguments = Bundle().apply {
                    // Uses the key that onViewCreated reads. The value is this new fragment's own
                    // title property, read inside apply.
                    putString("com.iqiyi.cola.competitionroom.CompetitionHomeActivity.Title", title)
                }
            }
        }
    }
}
