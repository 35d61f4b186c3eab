/*
 * Shows one voice adventure card: onAdventureSelected fills the icon, text and duration views and
 * starts downloading the audio, the icon tap plays that audio while cycling wave images, and the
 * delete button opens a dialog that calls the delete API. State is shared across these paths: the
 * download writes voiceUrl, which the tap handler passes to the player, and the delete path reads
 * adventureItem and position. Because of this, onAdventureSelected must run before a tap or a
 * delete, or the player gets a null URL and the delete request sends id 0.
 */
package com.iqiyi.cola.adventure.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hyphenate.easeui.utils.PathProvider
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.adventure.AdventureApi
import com.iqiyi.cola.adventure.DeleteTipDialog
import com.iqiyi.cola.adventure.audio.AudioPlayer
import com.iqiyi.cola.adventure.model.AdventureCallback
import com.iqiyi.cola.adventure.model.IdHolder
import com.iqiyi.cola.adventure.model.MyAdventureItem
import com.iqiyi.cola.goldlottery.LotteryAction
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit
import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Succeed
import java.util.concurrent.TimeUnit

class AdventureItemVoiceLayout : ConstraintLayout, AdventureCallback {

    /**
     * Path of the downloaded audio file. It is null until the first download event arrives, then
     * empty for every event that is not Succeed, and the local file path after Succeed.
     */
    private var voiceUrl: String? = null
    /**
     * Subscription of the wave animation timer. onSubscribe replaces it on each play, and each tap
     * and stopRefreshWave dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Download subscription for the currently bound item. It is disposed on rebind so a previous
     * item's result cannot overwrite voiceUrl.
     */
    private var downloadDisposable: Disposable? = null
    /**
     * Created lazily on the first play tap and reused afterwards, so its callback is registered
     * only once.
     */
    private var voicePlayer: AudioPlayer? = null
    private var adventureItem: MyAdventureItem? = null
    private var position: Int = 0

    /**
     * The two-argument form used for XML inflation delegates with defStyle 0.
     */
    constructor(context: Context?, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context?, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        initView(context)
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.adventure_item_voice, this)

        val del = findViewById<ImageView>(ViewIds.Id.del)
        del.setOnClickListener {
            // The pingback and delete request run in the LotteryAction handed to the dialog as its
            // dismiss listener, not directly in the click.
            DeleteTipDialog().setDismissListener(object : LotteryAction {
                override fun perform() {
                    // All pingback fields are fixed, including position "0", whatever the item's
                    // list position is.
                    val params = mapOf<String, String>("rpage" to "manageAdventure",
                            "t" to "20", "block" to "manageAdventure_block", "position" to "0",
                            "rseat" to "manageAdventure_block_delete")
                    PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = params))
                    // 按 baseUrl 缓存 OkHttpClient 与 Retrofit
                    val interceptors = arrayOf<Interceptor>()
                    val baseUrl = ApiConfig.baseUrl
                    // One OkHttpClient/Retrofit pair is cached per baseUrl in the shared
                    // ApiClient.clients map: the first call builds and stores it, and later calls
                    // with the same baseUrl reuse it.
                    var clientPair = ApiClient.clients[baseUrl]
                    if (clientPair == null) {
                        val client: OkHttpClient = ApiClient.createClient(*interceptors)
                        val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                                .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
                        clientPair = Pair(client, retrofit)
                        ApiClient.clients[baseUrl] = clientPair
                    }
                    Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
                    // Sends adventureId 0 if no item has been bound yet. On success the IdHolder
                    // posted on EventBus carries this layout's bound position, while any error
                    // message is toasted.
                    clientPair.second.create(AdventureApi::class.java).deleteAdventure(adventureItem?.adventureId
                            ?: 0)
                            .subscribe({
                                EventBus.getDefault().post(IdHolder(position))
                            }, { e ->
                                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                            })
                }
            }).show((context as AppCompatActivity).supportFragmentManager, "AdventureDelDialogfragment")
        }
    }

    /**
     * Cancels the wave timer and puts the static adventure_voice_3 frame back. It is called when
     * the player stops or errors and when the timer completes or errors.
     */
    private fun stopRefreshWave() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        val voiceWave = findViewById<ImageView>(ViewIds.Id.voice_wave)
        voiceWave?.let {
            GlideApp.with(it)
                    .load(R.drawable.adventure_voice_3)
                    .into(it)
        }

    }

    override fun onAdventureSelected(adventureItem: MyAdventureItem, position: Int) {
        this.position = position
        this.adventureItem = adventureItem
        val conditionIcon = findViewById<ImageView>(ViewIds.Id.condition_icon)
        GlideApp.with(conditionIcon)
                .load(adventureItem.gameIcon)
                .apply(RequestOptions.bitmapTransform(
                        RoundedCorners(DensityUtil.dpToPx(context, 10f)))
                )
                .into(conditionIcon)

        val condition = findViewById<TextView>(ViewIds.Id.condition)
        condition.text = String.format("大冒险获胜条件：%s", adventureItem.condition)

        val publishTime = findViewById<TextView>(ViewIds.Id.publishTime)
        publishTime.text = adventureItem.publishTime

        val voiceLength = findViewById<TextView>(ViewIds.Id.voice_length)
        // Seconds followed by two apostrophes, e.g. audioSeconds 12 shows as 12''.
        voiceLength.text = "${adventureItem.audioSeconds}''"

        val icon = findViewById<RelativeLayout>(ViewIds.Id.icon)
        // The tap toggles playback: it always cancels a running animation first, then stops the
        // player if it is playing, or otherwise plays voiceUrl and restarts the animation.
        icon.setOnClickListener {
            disposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            if (voicePlayer?.isPlaying() == true) {
                voicePlayer?.stop()
            } else {

                if (voicePlayer == null) {
                    voicePlayer = AudioPlayer.get(context).setCallback(object : AudioPlayer.PlayerCallback {
                        override fun onStop() {
                            stopRefreshWave()
                        }

                        override fun onError() {
                            stopRefreshWave()
                        }

                    })
                }

                // If the download has not succeeded yet, this passes null or an empty string.
                voicePlayer?.play(voiceUrl)

                // 播放时循环切换波纹图片
                Observable.interval(100, 500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<Long> {
                            override fun onComplete() {
                                stopRefreshWave()
                            }

                            override fun onSubscribe(d: Disposable) {
                                // Kept so the next tap or stopRefreshWave can cancel this timer.
                                disposable = d
                            }

                            override fun onNext(t: Long) {
                                when (t % 3) {
                                    0L -> {
                                        GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_wave))
                                                .load(R.drawable.adventure_voice_1)
                                                .into(findViewById<ImageView>(ViewIds.Id.voice_wave))
                                    }
                                    1L -> {
                                        GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_wave))
                                                .load(R.drawable.adventure_voice_2)
                                                .into(findViewById<ImageView>(ViewIds.Id.voice_wave))
                                    }
                                    2L -> {
                                        GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_wave))
                                                .load(R.drawable.adventure_voice_3)
                                                .into(findViewById<ImageView>(ViewIds.Id.voice_wave))
                                    }
                                }

                            }

                            override fun onError(e: Throwable) {
                                stopRefreshWave()
                            }
                        })
            }
        }

        // Drops the previous item's download and clears the URL before this item's download
        // starts.
        downloadDisposable?.dispose()
        voiceUrl = null
        // Throws if content is null. content is the remote audio URL whose last path segment names
        // the local file.
        downloadDisposable = RxDownload.create(adventureItem.content!!, true)
                .observeOn(Schedulers.io())
                .map {
                    // 该状态下返回本地语音文件路径，否则返回空串
                    if (it is Succeed) {
                        // Joins the voice directory with the text after the last '/', e.g. content
                        // ".../a/b.amr" gives "<voiceDir>/b.amr". With no '/', the index is -1 + 1
                        // = 0, so the whole string is used.
                        PathProvider.getInstance().getVoiceDir().toString() + "/" + adventureItem.content.substring(adventureItem.content.lastIndexOf('/') + 1)
                    } else {
                        ""
                    }
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Each emission overwrites voiceUrl. Errors are ignored and keep the last
                    // value.
                    voiceUrl = it
                }, {

                })
    }
}
