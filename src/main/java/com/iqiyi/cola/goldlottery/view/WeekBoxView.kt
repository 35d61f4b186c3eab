/*
 * Shows the weekly vitality box: a BoxItemView for the box and a text with its vitality value.
 * bind stores the BoxItem and passes it to the box view. The click listener, set up once in
 * initView, reads that stored item to choose between claiming the reward and previewing it.
 * Claiming calls getVitalityBox on a GameHallApi built from a Retrofit instance shared per base
 * URL. It then marks the box claimed, posts the reply on EventBus and shows the prizes in a
 * GetRewardDialog.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.gamehall.GameHallApi
import com.iqiyi.cola.goldlottery.GetRewardDialog
import com.iqiyi.cola.goldlottery.SoundManager
import com.iqiyi.cola.goldlottery.model.BoxItem
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus

import retrofit2.Retrofit

class WeekBoxView : RelativeLayout {

    /**
     * Takes a non-null AttributeSet and delegates to the three-argument constructor, where all
     * setup happens.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Reuse the cached client for this base url, or build and cache a new one
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // Uses the same per-base-URL cache as the other views; a view that finds no entry builds
        // the client and Retrofit and stores them for later views.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client: OkHttpClient = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                            .create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.info("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        // api is a val without an initializer, so it is assigned here; boxItem is already null by
        // now, because property initializers run before a secondary constructor's body.
        api = clientPair.second.create(GameHallApi::class.java)
        initView(context)
    }

    /**
     * Assigned in initView right after inflation; being lateinit, reading it before then throws.
     */
    private lateinit var weekBox: RelativeLayout

    private var boxItem: BoxItem? = null

    private val api: GameHallApi

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.week_box_layout, this)
        weekBox = findViewById(R.id.week_box)
        // The listener reads boxItem only when clicked, so it acts on whatever bind stored last
        // and ignores clicks before any bind.
        findViewById<BoxItemView>(ViewIds.Id.week_box_item).setOnClickListener {

            //状态为 10 时请求领取宝箱奖励
            if (boxItem?.state == 10) {
                if (LoginManager.isNetworkAvailable(this.context)) {
                    api.getVitalityBox(boxItem?.boxId ?: 0, "weekly").toResult().subscribe({
                        activeBox ->
                        SoundManager.playGetReward(context)
                        // The local item is marked 30 before the reply is posted and the box view
                        // reset, so a second click no longer matches state 10.
                        boxItem?.state = 30
                        EventBus.getDefault().post(activeBox)
                        findViewById<BoxItemView>(ViewIds.Id.week_box_item).reset()
                        // The view's context must be an AppCompatActivity because the dialog needs
                        // its supportFragmentManager; any other context makes this cast throw.
                        val activity = this.context as AppCompatActivity
                        GetRewardDialog.createWithPrizes(boxItem?.prizeList)
                                .show(activity.supportFragmentManager, "GetRewardDialogfragment")

                    }, {
                        error ->
                        Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                    })
                } else {
                    Toast.makeText(context, "没有网络连接", Toast.LENGTH_LONG).show()
                }
            } else if (boxItem?.state == 0) {

                // State 0 opens the same dialog without a request, passing 1 and the box tip; any
                // other state ignores the click.
                val activity = this.context as AppCompatActivity
                GetRewardDialog.createWithPrizes(boxItem?.prizeList, 1, boxItem?.tip ?: null)
                        .show(activity.supportFragmentManager, "GetRewardDialogfragment")
            }

        }
    }

    /**
     * animate is passed straight to updateState; the stored item is what the click listener acts
     * on.
     */
    fun bind(boxItem: BoxItem, animate: Boolean) {
        this.boxItem = boxItem
        findViewById<BoxItemView>(ViewIds.Id.week_box_item).updateState(boxItem, animate)

        findViewById<TextView>(ViewIds.Id.week_num).text = boxItem.vitality.toString()
    }

    /**
     * Forwards to the BoxItemView, resuming its animation; stopAnimation below stops it the same
     * way.
     */
    fun playAnimation() {
        findViewById<BoxItemView>(ViewIds.Id.week_box_item).resumeAnimation()
    }

    fun stopAnimation() {
        findViewById<BoxItemView>(ViewIds.Id.week_box_item).stopAnimations()
    }
}
