/*
 * Shows one daily vitality box with its vitality number and lets the user claim or preview its
 * rewards. The constructor gets a GameHallApi from a Retrofit instance shared per base URL, then
 * inflates the layout and wires up the tap handler. bindBoxItem stores the BoxItem that the tap
 * handler reads, so it must run before taps do anything. A tap in state 10 requests the reward; on
 * success it plays a sound, posts the result, marks the box 30, resets the box view and shows the
 * reward dialog. A tap in state 0 shows the prizes without a request.
 */
package com.iqiyi.cola.goldlottery.view

import android.content.Context
import android.graphics.Typeface
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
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
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

class TodayBoxView : RelativeLayout {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // No interceptors are passed, so none are added to the client built here.
        val interceptors = arrayOf<Interceptor>()
        val url = ApiConfig.baseUrl
        // Reuse the client cached for this base URL, or build and cache a new one
        var clientPair = ApiClient.clients[url]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder().baseUrl(url).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[url] = clientPair
        }
        Logger.info("okhttp_create", "create: $url  httpClientSize = ${ApiClient.clients.size}")
        taskApi = clientPair.second.create(GameHallApi::class.java)
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Property initializers run before this secondary constructor's body, so this null does not
     * overwrite the view that initView finds.
     */
    private var itemView: RelativeLayout? = null
    private var boxItem: BoxItem? = null
    /**
     * Assigned once in the constructor, before initView wires up the handler that uses it.
     */
    private val taskApi: GameHallApi

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.today_box_layout, this)
        itemView = findViewById<RelativeLayout>(R.id.today_box_item)
        itemView?.setOnClickListener {
            // A null boxItem matches neither state, so taps before bindBoxItem do nothing.
            if (boxItem?.state == 10) {
                if (LoginManager.isNetworkAvailable(this.context)) {
                    taskApi.getVitalityBox(
                            boxId = boxItem?.boxId ?: 0,
                            type = "daily"
                    ).toResult()
                            .subscribe({
                                SoundManager.playGetReward(context)
                                EventBus.getDefault().post(it)
                                // After a successful claim the state becomes 30, so later taps
                                // match neither branch and cannot claim twice.
                                boxItem?.state = 30
                                findViewById<BoxItemView>(R.id.box_item).reset()
                                GetRewardDialog.createWithPrizes(boxItem?.prizeList).also {
                                    // The cast requires the view to sit in an AppCompatActivity;
                                    // any other context throws ClassCastException.
                                    val activity = this.context as AppCompatActivity
                                    it.show(activity.supportFragmentManager, "GetRewardDialogfragment")
                                }
                            }, {
                                Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                            })
                } else {
                    Toast.makeText(context, "没有网络连接", Toast.LENGTH_LONG).show()
                }
            } else if (boxItem?.state == 0) {
                // State 0 only previews the prizes along with the tip; no request is made.
                GetRewardDialog.createWithPrizes(boxItem?.prizeList, 1, boxItem?.tip).also {
                    val activity = this.context as AppCompatActivity
                    it.show(activity.supportFragmentManager, "GetRewardDialogfragment")
                }
            }
        }
    }

    fun bindBoxItem(boxItem: BoxItem, animate: Boolean) {
        this.boxItem = boxItem
        // animate is passed through, so the box view decides whether to animate the state change.
        findViewById<BoxItemView>(R.id.box_item).updateState(boxItem, animate)
        findViewById<TextView>(R.id.num).typeface = Typeface.createFromAsset(findViewById<TextView>(R.id.num).context.assets, "fonts/DIN-Medium.otf")
        findViewById<TextView>(R.id.num).text = "${boxItem.vitality}"
    }

    // ActiveBodyView.startAnimations calls refresh and stopAnimations calls resetBox.
    fun refresh() {
        findViewById<BoxItemView>(R.id.box_item).resumeAnimation()
    }

    fun resetBox() {
        findViewById<BoxItemView>(R.id.box_item).stopAnimations()
    }

}
