/*
 * A list-row view for an adventure whose content is an image. onAdventureSelected stores the item
 * and its row position, then fills the picture, game icon, win-condition text and publish time.
 * Tapping del opens a DeleteTipDialog. When the dialog calls back, the view sends a pingback, gets
 * or builds the Retrofit cached in ApiClient.clients for ApiConfig.baseUrl, and calls
 * deleteAdventure with the stored item's id. On success it posts an IdHolder with the stored
 * position on the default EventBus; on failure it shows the error message in a toast.
 */
package com.iqiyi.cola.adventure.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Toast
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.adventure.AdventureApi
import com.iqiyi.cola.adventure.DeleteTipDialog
import com.iqiyi.cola.adventure.model.AdventureCallback
import com.iqiyi.cola.adventure.model.IdHolder
import com.iqiyi.cola.adventure.model.MyAdventureItem
import com.iqiyi.cola.goldlottery.LotteryAction
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.PhotoPreviewActivity
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import kotlinx.android.synthetic.main.adventure_item_pic.view.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

class AdventureItemPicLayout : ConstraintLayout, AdventureCallback {

    /**
     * Row index posted in IdHolder after a successful delete; stays 0 until onAdventureSelected
     * runs.
     */
    private var position: Int = 0
    /**
     * Null until onAdventureSelected runs, so a delete before then sends id 0.
     */
    private var adventureItem: MyAdventureItem? = null

    /**
     * LayoutInflater calls this form when inflating from XML; it passes 0 as the default style
     * attribute.
     */
    constructor(context: Context?, set: AttributeSet?) : this(context, set, 0)

    constructor(
        context: Context?,
        set: AttributeSet?,
        i: Int
    ) : super(context, set, i) {
        initView(context)
    }

    private fun initView(context: Context?) {
        // Inflating with this view as root makes the synthetic del, icon, condition_icon,
        // condition and publishTime lookups resolve to its children.
        LayoutInflater.from(context).inflate(R.layout.adventure_item_pic, this)
        del.setOnClickListener {
            // Nothing is sent on the click itself; the pingback and the delete run only when
            // DeleteTipDialog calls this perform.
            val bt = DeleteTipDialog().setDismissListener(object : LotteryAction {
                override fun perform() {
                    PingbackManager2
                        .send(
                            PingbackManager2
                                .buildPingback(
                                    type = "20",
                                    map = mapOf(
                                        "rpage" to "manageAdventure",
                                        "t" to "20",
                                        "block" to "manageAdventure_block",
                                        "position" to "0",
                                        "rseat" to "manageAdventure_block_delete"
                                    )
                                )
                        )
                    val interceptors = arrayOf<Interceptor>()
                    val baseUrl = ApiConfig.baseUrl
                    // Retrofit instances are cached per base URL
                    var clientPair = ApiClient.clients[baseUrl]
                    // On a cache miss a new client and Retrofit are built and stored, so later
                    // deletes reuse the same pair.
                    if (clientPair == null) {
                        val client = ApiClient.createClient(*interceptors)
                        val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                            .addConverterFactory(
                                GsonConverterFactory.create(
                                    GsonBuilder()
                                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()
                                )
                            )
                            .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
                        clientPair = Pair(client, retrofit)
                        ApiClient.clients[baseUrl] = clientPair
                    }
                    // Runs on every delete, hit or miss, logging the base URL and the number of
                    // cached clients.
                    Logger.log(
                        "okhttp_create",
                        "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size
                    )
                    // position is read when the result arrives, so a bind in between changes which
                    // row index is posted.
                    clientPair.second.create(AdventureApi::class.java)
                        .deleteAdventure(adventureItem?.adventureId ?: 0)
                        .subscribe({ _ ->
                            EventBus.getDefault().post(IdHolder(position))
                        },
                            { error: Throwable -> Toast.makeText(context, error.message, Toast.LENGTH_LONG).show() })
                }
            })
            // The view's context must be an AppCompatActivity for this cast and for the photo
            // preview launch below.
            bt.show((context as AppCompatActivity).supportFragmentManager, "AdventureDelDialogfragment")
        }
    }

    override fun onAdventureSelected(adventureItem: MyAdventureItem, position: Int) {
        this.position = position
        this.adventureItem = adventureItem
        // Corner radius is 10 dp converted to pixels for this context's density; the game icon
        // below uses the same value.
        GlideApp.with(icon)
            .load(adventureItem.content)
            .apply(RequestOptions.bitmapTransform(
                RoundedCorners(DensityUtil.dpToPx(context, 10f))
            ))
            .into(icon)
        icon.setOnClickListener {
            // The !! is evaluated on tap, against the item captured when this listener was set.
            PhotoPreviewActivity.launch(context as AppCompatActivity, it, adventureItem.content!!)
        }
        GlideApp.with(condition_icon)
            .load(adventureItem.gameIcon)
            .apply(RequestOptions.bitmapTransform(
                RoundedCorners(DensityUtil.dpToPx(context, 10f))
            ))
            .into(condition_icon)
        // A null condition is formatted as the text null after the label.
        condition.text = String.format("大冒险获胜条件：%s", adventureItem.condition)
        publishTime.text = adventureItem.publishTime

    }
}
