/*
 * A list-row view for an adventure whose content is text. onAdventureSelected stores the item and
 * row position, loads the game icon with rounded corners, and sets the content, win condition and
 * publish time as text. Tapping del shows a DeleteTipDialog. When the dialog calls back, the view
 * sends a pingback, reuses or builds the Retrofit cached for ApiConfig.baseUrl, and requests
 * deleteAdventure for the stored item's id. Success posts an IdHolder carrying the stored position
 * on the default EventBus; failure shows the error message in a long toast.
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
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import kotlinx.android.synthetic.main.adventure_item_text.view.*
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

class AdventureItemTextLayout : ConstraintLayout, AdventureCallback {

    /**
     * Row index sent back in IdHolder once a delete succeeds; 0 before any bind.
     */
    private var position: Int = 0
    /**
     * Stays null until the first bind, so an earlier delete asks for id 0.
     */
    private var adventureItem: MyAdventureItem? = null

    /**
     * Constructor used when inflated from XML; it delegates with a default style attribute of 0.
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
        // This view is the inflation root, so the synthetic del, icon, condition_icon, condition
        // and publishTime refer to its children.
        LayoutInflater.from(context).inflate(R.layout.adventure_item_text, this)
        del.setOnClickListener {
            // The pingback and delete request go out only when DeleteTipDialog invokes perform,
            // not on the tap.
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
                    // Empty array: the client gets no interceptors beyond the ones
                    // createClient adds.
                    val interceptors = arrayOf<Interceptor>()
                    val baseUrl = ApiConfig.baseUrl
                    // Retrofit instances are cached per base URL
                    var clientPair = ApiClient.clients[baseUrl]
                    // A client and Retrofit are built only when the map has no entry for this URL,
                    // then stored for reuse.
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
                    // Logged on every delete, whether the pair was cached or just built, with the
                    // current cache size.
                    Logger.instance.debug(
                        "okhttp_create",
                        "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size
                    )
                    // The lambda reads position when the result arrives, so a rebind before then
                    // changes the posted index.
                    clientPair.second.create(AdventureApi::class.java)
                        .deleteAdventure(adventureItem?.adventureId ?: 0)
                        .subscribe({ _ ->
                            EventBus.getDefault().post(IdHolder(position))
                        },
                            { error: Throwable -> Toast.makeText(context, error.message, Toast.LENGTH_LONG).show() })
                }
            })
            // Requires the view's context to be an AppCompatActivity to reach its fragment
            // manager.
            bt.show((context as AppCompatActivity).supportFragmentManager, "AdventureDelDialogfragment")
        }
    }

    override fun onAdventureSelected(adventureItem: MyAdventureItem, position: Int) {
        this.position = position
        this.adventureItem = adventureItem
        // Corner radius is 10 dp converted to pixels for this context's density.
        GlideApp.with(condition_icon)
            .load(adventureItem.gameIcon)
            .apply(RequestOptions.bitmapTransform(
                RoundedCorners(DensityUtil.dpToPx(context, 10f))
            ))
            .into(condition_icon)
        // Here icon is a text view, so the content is shown as text rather than loaded as an
        // image.
        icon.text = adventureItem.content
        // A null condition is formatted as the word null after the label.
        condition.text = String.format("大冒险获胜条件：%s", adventureItem.condition)
        publishTime.text = adventureItem.publishTime

    }
}
