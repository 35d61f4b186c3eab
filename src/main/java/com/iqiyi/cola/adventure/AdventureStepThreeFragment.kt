/*
 * Shows a preview of the adventure whose id is stored in shared preferences, and lets the user
 * publish it, play its audio, open its photo or launch its game. onViewCreated reads the stored
 * ids, binds the publish button and registers the Epoxy model builder. refreshAdventure then
 * fetches the preview, and does so again on every onResume. The models read the fields adventure,
 * duration, voiceIndex and playing, so every change to them is followed by requestModelBuild.
 * Audio goes through one MediaPlayer and a 200 ms ticker that releasePlayer tears down, and all
 * other subscriptions collect in disposables, which onDestroy disposes.
 */
package com.iqiyi.cola.adventure

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.airbnb.epoxy.EpoxyRecyclerView
import com.airbnb.epoxy.EpoxyVisibilityTracker
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.adventure.model.AdventureThirdItem
import com.iqiyi.cola.adventure.view.AdventureStepPublishViewModel
import com.iqiyi.cola.base.PageStateFragment
import io.reactivex.rxkotlin.addTo
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pingback.send
import com.iqiyi.cola.user.PhotoPreviewActivity
import com.iqiyi.cola.user.utils.withModels
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ErrorCode
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.adventure_step_3_fragment.*
import okhttp3.Interceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class AdventureStepThreeFragment : PageStateFragment() {
    /**
     * Kept across calls, so inflateContentView hands back the same view instead of inflating a new
     * one each time.
     */
    private var rootView: View? = null

    private var title: String? = null

    private var adventureId: String? = null
    private var gameId: String? = null
    private var adventure: AdventureThirdItem? = null
    private var preferences: SharedPreferences? = null
    /**
     * Holds only the playback ticker, apart from disposables, so each new playback or completion
     * can cancel it without touching the other subscriptions.
     */
    private var disposable: Disposable? = null
    private var mediaPlayer: MediaPlayer? = null
    private var playing: Boolean = false
    /**
     * Despite its name, this holds a drawable resource id taken from voiceIcons and passed to
     * iconRes, and it is 0 until playback first ticks.
     */
    private var voiceIndex: Int = 0

    private val disposables = CompositeDisposable()

    // Retrofit clients are cached per base url
    private val adventureApi: AdventureApi = run {
        // An empty array, so createClient adds no extra interceptors.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // A client and Retrofit pair is built and stored only when none exists yet for this base
        // url; later fragments reuse the stored pair.
        var pair = ApiClient.clients[baseUrl]
        if (pair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            pair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = pair
        }
        // Runs on every fragment construction, whether the pair was just built or reused.
        Logger.d("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        pair.second.create(AdventureApi::class.java)
    }

    /**
     * The text shown by the audio model: audioSeconds after a refresh, or "" if that is null, then
     * the elapsed whole seconds while playing.
     */
    private var duration = ""
    private val voiceIcons = arrayOf(
            R.drawable.adventure_voice_1,
            R.drawable.adventure_voice_2,
            R.drawable.adventure_voice_3
    )

    override fun inflateContentView(inflater: LayoutInflater, parent: FrameLayout): View {
        if( null == rootView ) {
            rootView = inflater.inflate(R.layout.adventure_step_3_fragment, parent, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // newInstance sets an empty Bundle, so this is null unless the caller adds the key.
        title = arguments?.getString("com.iqiyi.cola.goldlottery.GoldLotterySignAdditionActivity.Title")

        titleText?.text = title

        disposables.add(RxView.clicks(leftButton!!).subscribeBy(onNext = {
            activity?.finish()
        }))

        titleBarView?.visibility = View.GONE

        // Loaded once and kept for every later read of the stored ids and audio content.
        if (preferences == null) {
            preferences = activity?.getSharedPreferences("com.iqiyi.cola.main.ChatFragment", Context.MODE_PRIVATE)
        }

        adventureId = preferences?.getString("AdventureSecondStepFragmentAdventureId", null)
        gameId = preferences?.getString("AdventureSecondStepFragmentGameId", null)

        // The builder registered by buildModels runs at once with adventure still null, so only
        // the game model is shown, with an empty condition and icon, until refreshAdventure
        // succeeds and rebuilds.
        bindPublishButton()
        recyclerView.attachRecyclerView()
        recyclerView.buildModels()
        refreshAdventure()

        setState(1, false)
    }

    override fun onResume() {
        super.onResume()
        // The first display therefore requests the preview twice, once from onViewCreated and once
        // here.
        refreshAdventure()
    }

    private fun bindPublishButton(){
        bt_next.text = "发布大冒险"

                // throttleFirst drops further taps within one second of an accepted tap. Each
                // accepted tap sends a pingback, shows the progress bar, clears the button text,
                // and publishes the id re-read from preferences. On success it removes the three
                // stored keys, opens MyAdventureActivity and finishes this activity. On any error
                // the button is restored.
                RxView.clicks(bt_next)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    val pingbackEvent = PingbackManager2.buildPingback(
                            type = "20",
                            map = mapOf("rseat" to "setAdventure_block_setadven",
                                    "block" to "setAdventure_block",
                                    "rpage" to "setAdventure"))
                    pingbackEvent.send()

                    progress.visibility = View.VISIBLE
                    bt_next.text = ""

                    adventureId = preferences?.getString("AdventureSecondStepFragmentAdventureId", null)
                    adventureApi.publishAdventure(adventureId!!).toResult()
                            .subscribeBy(onError = {
                                progress.visibility = View.GONE
                                bt_next.text = "发布大冒险"
                                if( it is ApiException ) {
                                    // Only ApiException timeouts and no-network errors show a
                                    // toast; other errors only restore the button.
                                    if (it.code == ErrorCode.timeout.code) {
                                        Toast.makeText(activity, getString(R.string.net_time_out), Toast.LENGTH_LONG).show()
                                    }
                                    if (it.code == ErrorCode.noNetwork.code) {
                                        Toast.makeText(activity, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                                    }
                                }
                            }, onSuccess = {
                                progress.visibility = View.GONE
                                bt_next.text = "发布大冒险"

                                preferences?.edit()?.remove("AdventureOneStepFragmentContent")?.apply()
                                preferences?.edit()?.remove("AdventureSecondStepFragmentGameId")?.apply()
                                preferences?.edit()?.remove("AdventureSecondStepFragmentAdventureId")?.apply()

                                startActivity(Intent(context, MyAdventureActivity::class.java))
                                activity?.finish()
                            })
                            .addTo(disposables)

                })
                .addTo(disposables)
    }

    /**
     * The id is re-read on every call, so a value written to preferences meanwhile is used. On
     * success the item and its duration are stored and the models rebuilt; errors are only
     * printed.
     */
    private fun refreshAdventure() {
        adventureId = preferences?.getString("AdventureSecondStepFragmentAdventureId", null)
        adventureApi.getPreview(adventureId!!).toResult()
                .subscribeBy(onError = { it.printStackTrace() }, onSuccess = {
                    adventure = it
                    duration = adventure?.audioSeconds ?: ""
                    recyclerView.requestModelBuild()
                })
                .addTo(disposables)
    }

    private fun EpoxyRecyclerView.attachRecyclerView() {
        EpoxyVisibilityTracker().attach(this)
    }

    /**
     * withModels runs this block on every requestModelBuild. It adds at most one reward model
     * chosen by adventureType: 0 is text, 1 is audio and 2 is photo, and a null or any other value
     * adds none. The game model is always added.
     */
    private fun EpoxyRecyclerView.buildModels() {
        withModels {
            when (adventure?.adventureType) {
                0 -> {
                    AdventureStepPublishViewModel().apply {
                        id("text")
                        title("大冒险奖励：向对方发送一段文字")
                        content(adventure?.content ?: "")
                    }.addTo(this)
                }
                1 -> {
                    AdventureStepPublishViewModel().apply {
                        id("audio")
                        title("大冒险奖励：向对方发送一段语音")
                        audio(adventure?.content ?: "")
                        // The label names the fragment field explicitly, so inside apply the value
                        // cannot resolve to a member of the model.
                        duration(this@AdventureStepThreeFragment.duration)
                        iconRes(voiceIndex)
                        playVoice(playing)
                        // Each tap restarts playback from the beginning, because playAudio first
                        // releases any current player.
                        onPlayListener { playAudio() }
                    }.addTo(this)
                }
                2 -> {
                    AdventureStepPublishViewModel().apply {
                        id("photo")
                        title("大冒险奖励：向对方发送一张照片")
                        icon(adventure?.content ?: "")
                        onViewListener {
                            PhotoPreviewActivity.launch(activity, it, adventure?.content ?: "")
                        }
                    }.addTo(this)
                }
            }
            AdventureStepPublishViewModel().apply {
                id("game")
                isGame(true)
                title("大冒险获胜条件：" + (adventure?.condition ?: ""))
                icon(adventure?.gameIcon ?: "")
                onViewListener {
                    // The game id is re-read from preferences on each tap. It is parsed to an int
                    // and looked up on the io thread. A non-numeric id or a missing row fails the
                    // Single, and the empty error handler then does nothing.
                    gameId = preferences?.getString("AdventureSecondStepFragmentGameId", null)
                    Single.just(gameId)
                            .observeOn(Schedulers.io())
                            .map {
                                GameMetaDatabase.getInstance(context!!)
                                        .gameDetailDao
                                        .findById(Integer.parseInt(it))!!
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ detail ->
                                val physicalItem: PhysicalItem? = MainTabTitleView.physicalItem
                                // Unknown stamina counts as 100, so games with requiredSp up to 100 can
                                // still start.
                                val physical = physicalItem?.staminaPoints ?: 100
                                // A game is launched only when its requiredSp does not exceed the
                                // current stamina; otherwise the insufficient-stamina dialog is
                                // shown instead.
                                if(detail.requiredSp > physical) {
                                    PhysicalInsufficientDialog.show(activity?.supportFragmentManager!!)
                                }
                                else{
                                    adventureId = preferences?.getString("AdventureSecondStepFragmentAdventureId", null)
                                    if (!TextUtils.isEmpty(adventureId)) {
                                        val intent = Intent()
                                        intent.data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameId + "&adventureId=" + adventureId)
                                        context?.startActivity(intent)
                                    }
                                }
                            }, { /* 不处理错误 */ })
                }
            }.addTo(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player and its ticker are released before the other subscriptions are disposed.
        releasePlayer()
        disposables.dispose()
    }

    /**
     * The audio model is put into its playing state before the new player is created. The data
     * source is the AdventureOneStepFragmentContent string from preferences, not the content of
     * the fetched preview. When that string is empty, nothing is played.
     */
    private fun playAudio() {
        releasePlayer()
        playing = true
        recyclerView.requestModelBuild()

        mediaPlayer = MediaPlayer()

        val content = preferences?.getString("AdventureOneStepFragmentContent", null)

        if (!TextUtils.isEmpty(content)) {
            mediaPlayer?.apply {
                val player = this
                setDataSource(content)
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                prepareAsync()
                setOnPreparedListener {
                    it.start()
                    disposable?.dispose()
                    // refreshes the elapsed seconds and the voice icon while playing
                    disposable = Observable.interval(1, 200, TimeUnit.MILLISECONDS)
                            .subscribe({ tick ->
                                activity?.runOnUiThread {
                                    // Any exception from reading the position or rebuilding is
                                    // ignored, and the ticker keeps running.
                                    try{
                                        // For example, a currentPosition of 2750 ms gives 2.75,
                                        // floored to 2, so "2" is shown.
                                        this@AdventureStepThreeFragment.duration = Math.floor((player.currentPosition / 1000f).toDouble()).toInt().toString()
                                        // Ticks 0, 1, 2, 3 pick icons 1, 2, 3 and then 1 again, so
                                        // the icon cycles every 600 ms.
                                        voiceIndex = voiceIcons[tick.toInt() % 3]
                                        recyclerView.requestModelBuild()
                                    } catch (e: Exception) {
                                    }
                                }
                            }, { /* 不处理错误 */ })
                }
                // At the end of playback the ticker stops, the audio model returns to its idle
                // state on the UI thread, and the player stops and releases itself.
                setOnCompletionListener {
                    disposable?.dispose()
                    activity?.runOnUiThread {
                        playing = false
                        recyclerView.requestModelBuild()
                    }
                    it.stop()
                    it.release()
                }
            }
        }
    }

    private fun releasePlayer() {
        // The flag is cleared and the models rebuilt even when no player exists.
        playing = false
        recyclerView?.requestModelBuild()
        mediaPlayer?.apply {
            try {
                stop()
            } catch (e: RuntimeException) {
                // the player may not be in a state that can be stopped
            } finally {
                // In finally, so the ticker is disposed, the player released and the field cleared
                // even when stop throws.
                disposable?.dispose()
                release()
                mediaPlayer = null
            }
        }
    }

    companion object {

        fun newInstance(): AdventureStepThreeFragment {
            val fragment = AdventureStepThreeFragment()
            // An empty Bundle, so arguments is non-null but holds no title.
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
