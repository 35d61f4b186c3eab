/*
 * Shows the user's own adventure entries as a paged RecyclerView inside a pull-to-refresh layout,
 * or an empty view with a create button. loadAdventures fetches one page of ten through
 * AdventureApi.getManageList, fills the shared adventures list and advances pageNo. onCreate
 * starts with page 1, load-more asks for pageNo, and onNewIntent reloads page 1. Each item's
 * adventureType picks its view holder, and a type -1 spacer is appended after the last page.
 * IdHolder events that arrive over EventBus while the window is attached remove an entry by its
 * index.
 */
package com.iqiyi.cola.adventure

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.iqiyi.cola.R
import com.iqiyi.cola.adventure.model.IdHolder
import com.iqiyi.cola.adventure.model.MyAdventureItem
import com.iqiyi.cola.adventure.view.AdventureItemPicLayout
import com.iqiyi.cola.adventure.view.AdventureItemTextLayout
import com.iqiyi.cola.adventure.view.AdventureItemVoiceLayout
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.friends.BaseListAdapter
import com.iqiyi.cola.friends.BaseViewHolder
import com.iqiyi.cola.friends.widget.WrapContentLinearLayoutManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.pulltorefresh.PullToRefreshLayout
import com.iqiyi.cola.pulltorefresh.RefreshListener
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit

class MyAdventureActivity : PushDispatchActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: BaseListAdapter<MyAdventureItem>? = null

    /**
     * A successful load of page 1 replaces this list's contents and a later page is appended to
     * it, and the adapter is handed the same list.
     */
    private var adventures = ArrayList<MyAdventureItem>()
    /**
     * The next page for load-more to request, set to page + 1 only after a page that is not the
     * last has loaded. Example: page 1 arrives with last false, so pageNo becomes 2 and onLoadMore
     * asks for page 2; if that page is the last, pageNo stays 2 and load-more is turned off.
     */
    private var pageNo = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_adventure_layout)
        initRecyclerView()
        initViews()
        loadAdventures(pageNo)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Because registration follows the window, delete events only arrive between attach and
        // detach.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it edits the list and the views. event.value is used as a
     * position in adventures and in the adapter, so it must index the list the adapter shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveDelEvent(event: IdHolder) {
        // When only one entry remains besides the spacer, the list is cleared and the empty view is
        // shown, without removing by index.
        if (adventures.count { it.adventureType != -1 } == 1) {
            adventures.clear()
            findViewById<PullToRefreshLayout>(R.id.refresh).visibility = View.GONE
            findViewById<LinearLayout>(R.id.adventure_empty).visibility = View.VISIBLE
        } else {
            adventures.removeAt(event.value)
            adapter?.removeItem(event.value)
        }
    }

    private fun initViews() {
        // The empty view stays up until a successful load shows the list.
        findViewById<PullToRefreshLayout>(R.id.refresh).visibility = View.GONE
        findViewById<LinearLayout>(R.id.adventure_empty).visibility = View.VISIBLE
        val createAdventure = findViewById<TextView>(R.id.create_adventure)
        // A nested object that holds no reference to this activity.
        createAdventure.setOnClickListener(CreateAdventureClickListener)
        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    companion object {
        private object CreateAdventureClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends a pingback for this tap on the manage page before the creation screen
                // opens.
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                        "rpage" to "manageAdventure",
                        "t" to "20",
                        "block" to "manageAdventure_block",
                        "position" to "0",
                        "rseat" to "manageAdventure_block_set")))
                AdventureStepActivity.start(v!!.context!!, 0)
            }
        }

    }

    /**
     * Binds any item whose adventureType is not -1, 0 or 1 by passing it and its position to
     * AdventureItemPicLayout.
     */
    private class PicViewHolder constructor(itemView: View) : BaseViewHolder<MyAdventureItem>(itemView) {
        private val picLayout: AdventureItemPicLayout

        init {
            picLayout = itemView.findViewById(R.id.adventure_pic)
        }

        override fun bind(t: MyAdventureItem, position: Int) {
            picLayout.onAdventureSelected(t, position)
        }
    }

    /**
     * Binds type 1 items through AdventureItemVoiceLayout.
     */
    private class VoiceViewHolder constructor(itemView: View) : BaseViewHolder<MyAdventureItem>(itemView) {
        private val voiceLayout: AdventureItemVoiceLayout

        init {
            voiceLayout = itemView.findViewById(R.id.adventure_voice)
        }

        override fun bind(t: MyAdventureItem, position: Int) {
            voiceLayout.onAdventureSelected(t, position)
        }
    }

    /**
     * Holder for the -1 spacer added after the last page; it binds no data.
     */
    private class SpaceViewHolder constructor(itemView: View) : BaseViewHolder<MyAdventureItem>(itemView) {
        override fun bind(t: MyAdventureItem, position: Int) {
            //do nothing
        }
    }

    /**
     * Binds type 0 items, and any position past the end of adventures, through
     * AdventureItemTextLayout.
     */
    private class TextViewHolder constructor(itemView: View) : BaseViewHolder<MyAdventureItem>(itemView) {
        private val textLayout: AdventureItemTextLayout

        init {
            textLayout = itemView.findViewById(R.id.adventure_text)
        }

        override fun bind(t: MyAdventureItem, position: Int) {
            textLayout.onAdventureSelected(t, position)
        }
    }

    /**
     * Fetches one page and updates the list, the paging state and the visibility on the main
     * thread. A Retrofit instance is built only when ApiClient has none for ApiConfig.baseUrl,
     * using a Gson converter that reads Booleans through BooleanAdapter and an Rx call adapter.
     */
    private fun loadAdventures(page: Int) {
        // Empty, so the client is created with no extra interceptors.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // one client and Retrofit instance is cached per base url
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientPair
        }
        Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        // The page size is fixed at 10, and the page argument is sent rather than pageNo.
        clientPair.second.create(AdventureApi::class.java).getManageList(page, 10)
                .toResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null result skips this block and falls through to the empty view below,
                    // and so does a null or empty adventureList.
                    it?.let {
                        if (!it.adventureList.isNullOrEmpty() && it.adventureList.size >= 1) {
                            findViewById<PullToRefreshLayout>(R.id.refresh).finishLoadMore()
                            findViewById<PullToRefreshLayout>(R.id.refresh).finishRefresh()
                            findViewById<PullToRefreshLayout>(R.id.refresh).setCanRefresh(false)
                            // On the last page load-more is turned off and pageNo is left as it
                            // is; otherwise pageNo moves to the page after the one just loaded.
                            if (it.last) {
                                findViewById<PullToRefreshLayout>(R.id.refresh).setCanLoadMore(false)
                            } else {
                                pageNo = page + 1
                                findViewById<PullToRefreshLayout>(R.id.refresh).setCanLoadMore(true)
                            }
                            findViewById<PullToRefreshLayout>(R.id.refresh).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.adventure_empty).visibility = View.GONE
                            // Page 1 replaces the list; a later page is appended to it.
                            if (page == 1) adventures.clear()
                            adventures.addAll(it.adventureList)
                            if (it.last) {
                                // The spacer is added only after the last page, so it sits after
                                // every real entry; receiveDelEvent leaves it out when it counts.
                                adventures.add(MyAdventureItem(adventureType = -1))
                            }
                            adapter?.setItems(adventures)
                            // Returning here skips the empty-view lines below.
                            return@subscribe
                        }
                    }
                    // Reached for a null result or an empty page, whatever the page number, and it
                    // hides the list.
                    findViewById<PullToRefreshLayout>(R.id.refresh).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.adventure_empty).visibility = View.VISIBLE
                }, {
                    // On failure the error message is shown and load-more is ready again; the list
                    // and pageNo are left unchanged.
                    findViewById<PullToRefreshLayout>(R.id.refresh).finishLoadMore()
                    Toast.makeText(this@MyAdventureActivity, it.message, Toast.LENGTH_LONG).show()
                })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reloads page 1, which replaces the list instead of adding to it.
        loadAdventures(1)
    }

    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.my_adventure_list)
        val layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        (layoutManager as WrapContentLinearLayoutManager).orientation = LinearLayoutManager.VERTICAL
        // Built only once; the anonymous adapter reads adventures directly to choose view types.
        if (adapter == null) {
            adapter = object : BaseListAdapter<MyAdventureItem>() {
                override fun getItemViewType(position: Int): Int {
                    // Example: the spacer's -1 gives SpaceViewHolder, 1 gives the voice holder, 2
                    // falls through to the pic holder, and a position past the end gives 0, the
                    // text holder.
                    return if (position >= adventures.size) 0 else adventures[position].adventureType
                }

                override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MyAdventureItem> {
                    return when (viewType) {
                        -1 -> SpaceViewHolder(LayoutInflater.from(this@MyAdventureActivity).inflate(R.layout.adventure_space_layout, parent, false))

                        0 -> TextViewHolder(LayoutInflater.from(this@MyAdventureActivity).inflate(R.layout.adventure_text_layout, parent, false))

                        1 -> VoiceViewHolder(LayoutInflater.from(this@MyAdventureActivity).inflate(R.layout.adventure_voice_layout, parent, false))

                        else -> PicViewHolder(LayoutInflater.from(this@MyAdventureActivity).inflate(R.layout.adventure_pic_layout, parent, false))
                    }
                }
            }
        }
        recyclerView?.adapter = adapter
        // Load-more starts on and refresh off; a successful load keeps refresh off and sets
        // load-more from the last flag.
        findViewById<PullToRefreshLayout>(R.id.refresh).setCanLoadMore(true)
        findViewById<PullToRefreshLayout>(R.id.refresh).setCanRefresh(false)
        findViewById<PullToRefreshLayout>(R.id.refresh).setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                loadAdventures(1)
            }

            override fun onLoadMore() {
                loadAdventures(pageNo)
            }
        })
    }
}
