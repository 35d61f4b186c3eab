/*
 * Hosts the first step of choosing an adventure game: it shows a rule label and a grid of games,
 * remembers the chosen game, and launches it through a deep link. A Retrofit API built in the
 * constructor supplies the game list, which fills the grid, and a preview check that posts a
 * counter event on resume. The chosen game id and the adventure id are shared with other screens
 * through one SharedPreferences file. The play button loads the game's details from a local
 * database, checks its stamina requirement, and then starts the game, while a CompositeDisposable
 * holds every subscription until onDestroy.
 */
package com.iqiyi.cola.adventure

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.adventure.model.AdventureGame
import com.iqiyi.cola.adventure.view.AdventureStepGameViewModel
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.profile.Counter
import io.reactivex.rxkotlin.addTo
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class AdventureStepOneFragment : PageStateFragment() {

    companion object {
        /**
         * Returns a fragment with an empty argument Bundle; onViewCreated later reads its title
         * string from these arguments.
         */
        fun create(position: Int = 0): AdventureStepOneFragment {
            val fragment = AdventureStepOneFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Cached so that when the content view is inflated again, the same view tree and its listeners
     * are reused rather than rebuilt.
     */
    private var rootView: View? = null
    private var title: String? = null
    private var adventureData: AdventureGame? = null
    private var gameId: String? = null
    private var adventureId: String? = null
    private var preferences: SharedPreferences? = null
    private val disposables = CompositeDisposable()

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.adventure_step_1_fragment, parent, false)
        }
        return rootView!!
    }

    /**
     * Assigned once in init, so the API exists before any lifecycle callback uses it.
     */
    private val adventureApi: AdventureApi

    /**
     * Runs on every construction, but a new OkHttp client and Retrofit instance are built only on
     * the first use of a given base url; later fragments reuse the cached pair.
     */
    init {
        // An empty array, so the client is created with no extra interceptors.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // Clients are cached per base url
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.javaPrimitiveType!!, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.i("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        adventureApi = clientPair.second.create(AdventureApi::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = arguments?.getString("com.iqiyi.cola.goldlottery.GoldLotterySignAdditionActivity.Title");
        titleText?.text = title
        disposables.add(RxView.clicks(leftButton!!).subscribeBy(onNext = { activity?.finish() }))
        // Keeps an existing instance and looks the file up only when none is held yet; this must
        // run before the two reads below and before setupPlayButton and the grid use these values.
        preferences = preferences ?: activity?.getSharedPreferences("com.iqiyi.cola.main.ChatFragment", Context.MODE_PRIVATE)
        adventureId = preferences?.getString("AdventureSecondStepFragmentAdventureId", null)
        gameId = preferences?.getString("AdventureSecondStepFragmentGameId", null)
        titleBarView?.visibility = View.GONE
        setupPlayButton()
        // The same recycler view is passed here and on the next line: this call attaches
        // visibility tracking, and the next registers the model builder.
        setupRecyclerView(view!!.findViewById(ViewIds.Id.recyclerView))
        observeLayoutChanges(view!!.findViewById(ViewIds.Id.recyclerView))
        bindAdventureLabel()
        // Runs after gameId has been restored from preferences, so a game chosen earlier shows an
        // enabled button at once.
        updateButtonState()
        setState(1, false)
    }

    override fun onResume() {
        super.onResume()
        // Clears the loading state left by a launch, because the success path of the play click
        // never hides the progress bar or restores the button text.
        view!!.findViewById<ProgressBar>(ViewIds.Id.progress).visibility = View.GONE
        val nextButton = view!!.findViewById<Button>(ViewIds.Id.bt_next)
        nextButton.text = "玩一局"
        // Read again because another screen may have changed the stored adventure id while this
        // one was paused.
        adventureId = preferences?.getString("AdventureSecondStepFragmentAdventureId", null)
        if (!TextUtils.isEmpty(adventureId)) {
            // Errors are only printed. A preview whose gameIcon is non-empty posts Counter(2) to
            // EventBus. A new subscription is added on every resume and is kept until onDestroy.
            adventureApi.getPreview(adventureId!!).toResult().subscribeBy({ it.printStackTrace() }, {
                if (!TextUtils.isEmpty(it.gameIcon)) {
                    EventBus.getDefault().post(Counter(2))
                }
            }).apply { addTo(disposables) }
        }
    }

    /**
     * throttleFirst passes the first click and drops any further clicks within one second, so a
     * double tap sends one pingback and one launch.
     */
    private fun setupPlayButton() {
        RxView.clicks(view!!.findViewById<Button>(ViewIds.Id.bt_next))
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf("rseat" to "setAdventure_block_play", "block" to "setAdventure_block", "rpage" to "setAdventure")))
                    view!!.findViewById<ProgressBar>(ViewIds.Id.progress).visibility = View.VISIBLE
                    val nextButton = view!!.findViewById<Button>(ViewIds.Id.bt_next)
                    nextButton.text = ""
                    Single.just<String>(gameId)
                            .observeOn(Schedulers.io())
                            .map {
                            // Runs on the io scheduler because it queries the database; gameId is
                            // parsed to an Int to find the stored game detail.
                            GameMetaDatabase.getInstance(context!!)
                                    .gameDetailDao
                                    .findById(it.toInt())!!
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                        // When there is no physical item, 100 points are assumed, so a game needing 120
                        // still opens the dialog while one needing 80 launches.
                        val spNum = MainTabTitleView.physicalItem?.staminaPoints ?: 100 // 没放电量

                        // With a physical item of 50 stamina points, a game that needs 60 shows
                        // the insufficient dialog, and the launch is skipped.
                        if (it.requiredSp > spNum) {
                            PhysicalInsufficientDialog.show(activity?.supportFragmentManager!!)
                            return@subscribe
                        }
                        // The adventure id is read again just before launching, so the deep link
                        // uses the latest stored value, and no intent is sent when it is empty.
                        adventureId = preferences?.getString("AdventureSecondStepFragmentAdventureId", null)
                        if (!TextUtils.isEmpty(adventureId)) {
                            val intent = Intent()
                            intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=$gameId&adventureId=$adventureId")
                            context?.startActivity(intent)
                        }
                    }, {
                        // On any failure in the chain the spinner is hidden and the label
                        // restored, so the button can be used again.
                        view?.findViewById<ProgressBar>(ViewIds.Id.progress)?.visibility = View.GONE
                        view?.findViewById<Button>(ViewIds.Id.bt_next)?.text = "玩一局"
                    })
                }).apply { addTo(disposables) }
    }

    /**
     * The failure handler is empty, so on an error the label stays in its initial state and the
     * grid shows no games.
     */
    private fun bindAdventureLabel() {
        adventureApi.getGameList()
                .toResult()
                .subscribeBy({
                }, {
                    adventureData = it
                    // The response may arrive after the view is gone, so binding stops there; the
                    // data is still kept for the next model build.
                    val root = view ?: return@subscribeBy
                    root.findViewById<TextView>(ViewIds.Id.tv_label).visibility = View.VISIBLE
                    root.findViewById<TextView>(ViewIds.Id.tv_label).text = adventureData?.ruleText
                    // Runs the withModels block registered in observeLayoutChanges again, now with
                    // adventureData filled in.
                    root.findViewById<EpoxyRecyclerView>(ViewIds.Id.recyclerView).requestModelBuild()
                })
                .apply { addTo(disposables) }
    }

    private fun setupRecyclerView(recyclerView: EpoxyRecyclerView) {
        EpoxyVisibilityTracker().attach(recyclerView)
    }

    private fun observeLayoutChanges(recyclerView: EpoxyRecyclerView) {
        // Builds one grid model containing one cell per game; while adventureData or its gameList
        // is null, the grid is built with no cells.
        recyclerView.withModels {
            GridVertical4ViewNoSnapModel().apply {
                id("gridVertical4ViewNoSnap")
                padding(Carousel.Padding.dp(0, 0, 0, 0, 8))
                val gameModels = ArrayList<AdventureStepGameViewModel>()
                // Ids come from the list position, so two games with the same gameId still get
                // different model ids.
                adventureData?.gameList?.forEachIndexed { index, game ->
                    val gameModel = AdventureStepGameViewModel()
                            .id("AdventureStepGameView_$index")
                            .setSelected3(game?.gameId == gameId)
                            .setIcon(game?.gameIcon ?: "")
                            .setTitle2(game?.gameName ?: "")
                            .setOnClickListener {
                                // Saves the selection in memory and in preferences, refreshes the
                                // button, and rebuilds the models so the selected highlight moves
                                // to this cell.
                                gameId = game?.gameId
                                preferences?.edit()?.putString("AdventureSecondStepFragmentGameId", gameId)?.apply()
                                updateButtonState()
                                this@withModels.requestModelBuild()
                            }
                    gameModels.add(gameModel)
                }
                models(gameModels)
            }.addTo(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends every subscription added to the container, including one for each onResume and one
        // for each play click.
        disposables.dispose()
    }

    /**
     * A non-null gameId enables the button with the common style; a null one greys it out and
     * makes it unclickable. Both branches reset the label and hide the progress bar.
     */
    fun updateButtonState() {
        if(gameId !=null){
            view!!.findViewById<Button>(ViewIds.Id.bt_next).setBackgroundResource(R.drawable.adventure_common_button)
            view!!.findViewById<Button>(ViewIds.Id.bt_next).setTextColor(Color.parseColor("#222222"))
            view!!.findViewById<Button>(ViewIds.Id.bt_next).text ="玩一局"
            view!!.findViewById<Button>(ViewIds.Id.bt_next).isClickable = true
            view!!.findViewById<ProgressBar>(ViewIds.Id.progress).visibility = View.GONE
        }else{
            view!!.findViewById<Button>(ViewIds.Id.bt_next).setBackgroundResource(R.drawable.background_cccccc_radius_22dp)
            view!!.findViewById<Button>(ViewIds.Id.bt_next).setTextColor(Color.parseColor("#FFFFFF"))
            view!!.findViewById<Button>(ViewIds.Id.bt_next).text ="玩一局"
            view!!.findViewById<Button>(ViewIds.Id.bt_next).isClickable = false
            view!!.findViewById<ProgressBar>(ViewIds.Id.progress).visibility = View.GONE
        }
    }

     /**
      * Only calls the superclass; rootView is kept, so the next inflateContentView returns the
      * same view.
      */
     override fun onDestroyView() {
        super.onDestroyView()
    }
}
