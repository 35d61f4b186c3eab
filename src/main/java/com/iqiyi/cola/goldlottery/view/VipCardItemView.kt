/*
 * Shows one VIP card reward that is redeemed with collected pieces: its title, price, piece cost,
 * a progress bar toward that cost and an exchange button. The owner calls bind with the reward and
 * the current piece count. While the view is attached, each LotteryExchangeItem posted on the
 * default EventBus reaches onReceiveEvent, and refreshStatus redraws the count, button and
 * progress from it. Pressing the button sends an exchange request through a GoldLotteryApi built
 * on a Retrofit instance shared per base URL. On success it writes the new state back into the
 * stored item and posts the result.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.goldlottery.GoldLotteryApi
import com.iqiyi.cola.goldlottery.SoundManager
import com.iqiyi.cola.goldlottery.model.ExchangeRewardItem
import com.iqiyi.cola.goldlottery.model.LotteryExchangeItem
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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Retrofit

class VipCardItemView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val lotteryApi: GoldLotteryApi

    init {
        // Reuse the cached client for this base url, or build and cache a new one
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // ApiClient.clients is keyed by base URL, so every view built against the same
        // ApiConfig.baseUrl shares one OkHttpClient and Retrofit; only a view that finds no entry
        // builds and stores them.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client: OkHttpClient = ApiClient.createClient(*interceptors)
            // The Gson converter registers BooleanAdapter for Boolean fields, and the Rx call
            // adapter lets API methods return the Rx types that toResult is called on below.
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
        // lotteryApi is a val, so it must be assigned here in init; inflating afterwards creates
        // the child views that bind and refreshStatus look up.
        lotteryApi = clientPair.second.create(GoldLotteryApi::class.java)

        inflateLayout(context)
    }

    /**
     * Set by bind and read later by refreshStatus and the click listener; it stays null until bind
     * runs.
     */
    private var item: ExchangeRewardItem? = null

    /**
     * Latest known piece count, written by bind, by each received event and by a successful
     * exchange, and read at click time to decide whether a request may be sent.
     */
    private var shardCount: Int = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing only while attached pairs with the unregister in onDetachedFromWindow, so a
        // detached card gets no events and EventBus keeps no reference to it.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivery on the main thread is needed because refreshStatus touches views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: LotteryExchangeItem) {
        refreshStatus(event)
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.vip_card_item_layout, this)
    }

    private fun refreshStatus(event: LotteryExchangeItem) {
        findViewById<TextView>(R.id.my_prices)!!.text = event.ownPieces.toString()
        shardCount = event.ownPieces

        val costPieces = item?.costPieces ?: 0

        // With no item yet, or a cost of zero or less, only the count changes; returning here also
        // keeps the division below from dividing by zero.
        if (costPieces <= 0) {
            return
        }

        val status = item

        // The button cases match those in bind: state 0 with enough pieces gets the active
        // background, state 0 without enough gets the disabled one, and state 1 shows the
        // exchanged label; any other state leaves the button as it was.
        if (event.ownPieces >= costPieces && status != null && status.exchangeState == 0) {
            findViewById<TextView>(R.id.task_action)!!.text = "兑换"
            findViewById<TextView>(R.id.task_action)!!.setBackgroundResource(R.drawable.exchange_btn_back)
        } else if (event.ownPieces < costPieces && status != null && status.exchangeState == 0) {
            findViewById<TextView>(R.id.task_action)!!.text = "兑换"
            findViewById<TextView>(R.id.task_action)!!.setBackgroundResource(R.drawable.exchange_btn_cannot_back)
        } else if (status != null && status.exchangeState == 1) {
            findViewById<TextView>(R.id.task_action)!!.text = "已兑换"
            findViewById<TextView>(R.id.task_action)!!.setBackgroundResource(R.drawable.exchange_btn_cannot_back)
        }

        // Integer percent capped at 100: owning 3 pieces against a cost of 8 gives 300 / 8 = 37,
        // and owning 8 or more gives 100.
        var progress = if (event.ownPieces >= costPieces) 100 else (event.ownPieces * 100) / costPieces

        // The progress_back image appears only when the bar is full.
        if (progress < 100) {
            findViewById<ImageView>(R.id.progress_back)!!.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.progress_back)!!.visibility = View.VISIBLE
        }

        findViewById<ProgressBar>(R.id.progressbar)!!.progress = progress

    }

    /**
     * The listener set below reads this.shardCount and item when clicked, not the values passed
     * here, so later events change what a click does.
     */
    fun bind(exchangeItem: ExchangeRewardItem, shardCount: Int) {
        this.shardCount = shardCount

        this.item = exchangeItem

        findViewById<TextView>(R.id.title)!!.text = exchangeItem.name
        findViewById<TextView>(R.id.price)!!.text = exchangeItem.priceDesc
        findViewById<TextView>(R.id.cost_price)!!.text = "集满" + exchangeItem.costPieces.toString() + "个碎片即可免费兑换"

        if (shardCount >= exchangeItem.costPieces && exchangeItem.exchangeState == 0) {
            findViewById<TextView>(R.id.task_action)!!.text = "兑换"
            findViewById<TextView>(R.id.task_action)!!.setBackgroundResource(R.drawable.exchange_btn_back)
        } else if (shardCount < exchangeItem.costPieces && exchangeItem.exchangeState == 0) {
            findViewById<TextView>(R.id.task_action)!!.text = "兑换"
            findViewById<TextView>(R.id.task_action)!!.setBackgroundResource(R.drawable.exchange_btn_cannot_back)
        } else if (exchangeItem.exchangeState == 1) {
            findViewById<TextView>(R.id.task_action)!!.text = "已兑换"
            findViewById<TextView>(R.id.task_action)!!.setBackgroundResource(R.drawable.exchange_btn_cannot_back)
        }


        // Each bind replaces the listener. It checks the network first, then turns the press into
        // a toast when pieces are short or the item is already exchanged.
        findViewById<TextView>(R.id.task_action)!!.setOnClickListener {
            if (LoginManager.isNetworkAvailable(context)) {

                // With no item the cost counts as 0 and the state as null, so neither check
                // matches and the press falls through to the request.
                if (this.shardCount < (item?.costPieces ?: 0) && item?.exchangeState == 0) {
                    Toast.makeText(context, "碎片不足！要多多参与抽奖哦~", Toast.LENGTH_LONG).show()
                } else if (item?.exchangeState == 1) {
                    Toast.makeText(context, "今天已被兑完啦，明天早点来哦~", Toast.LENGTH_LONG).show()
                } else {
                    // While the request runs, the spinner shows and the label is emptied; the
                    // error branch restores the label and the active background.
                    findViewById<ProgressBar>(R.id.loading)!!.visibility = View.VISIBLE

                    findViewById<TextView>(R.id.task_action)!!.text = ""
                    lotteryApi.exchangePiece(item?.itemId ?: 1).toResult().subscribe({
                        result ->
                        SoundManager.playGetReward(context)
                        // Success copies the server's piece count, exchange state and limit into
                        // this view's state; the result is posted and the toast shown only while
                        // the card is still attached.
                        this.shardCount = result.ownPieces
                        findViewById<ProgressBar>(R.id.loading)!!.visibility = View.GONE
                        //兑换成功
                        item?.exchangeState = result.exchangeState
                        item?.limitNum = result.limitNum
                        if (isAttachedToWindow) {
                            EventBus.getDefault().post(result)
                            Toast.makeText(context, "兑换成功", Toast.LENGTH_LONG).show()
                        }
                    }, {
                        e ->
                        findViewById<ProgressBar>(R.id.loading)!!.visibility = View.GONE
                        findViewById<TextView>(R.id.task_action)!!.text = "兑换"
                        findViewById<TextView>(R.id.task_action)!!.setBackgroundResource(R.drawable.exchange_btn_back)
                        Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                    })
                }
            } else {
                Toast.makeText(context, "没有网络连接", Toast.LENGTH_LONG).show()
            }
        }

        findViewById<TextView>(R.id.price_text)!!.text = "/" + exchangeItem.costPieces.toString()
        findViewById<TextView>(R.id.my_prices)!!.text = shardCount.toString()

        // Same percentage rule as refreshStatus: for example, 5 of 10 gives 50, and the
        // progress_back image stays hidden.
        val progress = if (shardCount >= exchangeItem.costPieces) 100 else (shardCount * 100) / exchangeItem.costPieces

        if (progress < 100) {
            findViewById<ImageView>(R.id.progress_back)!!.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.progress_back)!!.visibility = View.VISIBLE
        }

        findViewById<ProgressBar>(R.id.progressbar)!!.progress = progress
    }
}
