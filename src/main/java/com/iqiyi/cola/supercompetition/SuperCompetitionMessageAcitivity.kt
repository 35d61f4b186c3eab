/*
 * Shows a paged history of system messages for one chat room and message id, taken from the
 * launching intent. onCreate reads the extras, builds the list and starts the first load.
 * Scrolling to the bottom and tapping the error layout both call loadData again. loadData fetches
 * pages of 20 through a shared Retrofit client. It appends the messages as SystemHistoryItem rows,
 * marking the first ones unread until the intent's unread count runs out. Failures swap the list
 * for an error layout that is inflated from a stub.
 */
package com.iqiyi.cola.supercompetition

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.supercompetition.binder.GoldMessageBinder
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.ApiException
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.ErrorCode
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Interceptor
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class SuperCompetitionMessageAcitivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private var loadingLayout: RelativeLayout? = null
    private var loadingImage: ImageView? = null
    private var errorLayout: LinearLayout? = null
    private lateinit var items: Items
    /**
     * Remaining number of rows to flag as unread; it is counted down across pages, not reset per
     * page.
     */
    private var msSystemUnreadCount = 0
    private var chatRoomId = 0L
    private var msgId = 0L
    private var msgType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_competion_message_acitivity)
        msSystemUnreadCount = intent.getIntExtra("unreadnews", 0)
        chatRoomId = intent.getLongExtra("chatroomid",0)
        msgId = intent.getLongExtra("msgid",0)
        // msgType must be set before setupRecyclerView, because GoldMessageBinder receives it
        // there. If the type extra is not valid JSON or lacks businessType, the exception is
        // swallowed and msgType stays 0.
        try{
            msgType = JSONObject(intent.getStringExtra("type")).getInt("businessType")
        } catch (e:JSONException){
        }
        val titleText = findViewById<TextView>(R.id.title_text)
        titleText.text = intent.getStringExtra("title")
        loadingLayout = findViewById(R.id.task_loading)
        loadingImage = findViewById(R.id.loadingIv)
        recyclerView = findViewById(R.id.list_super_competion_message)
        findViewById<ImageView>(R.id.img_activity_back).setOnClickListener {
            finish()
        }
        setupRecyclerView()
        showLoading()
        loadData()
    }

    private fun showLoading() {
        recyclerView?.visibility = View.GONE
        loadingLayout?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
        // Plays the loading GIF through Glide in the loading image, which must already be found by
        // onCreate.
        val imageViewTarget = Glide.with(loadingImage!!).asGif().load(R.drawable.anim_loading)
        imageViewTarget.into(loadingImage!!)
    }

    private fun setupRecyclerView() {
        items = Items()
        recyclerView?.apply {
            // A vertical list backed by the shared items collection; each SystemHistoryItem is
            // drawn by one GoldMessageBinder.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val adapter = MultiTypeAdapter(items)
            adapter.register(SystemHistoryItem::class.java, GoldMessageBinder(msgType))
            this.adapter = adapter
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Every scroll callback at the bottom requests the next page. Only hasMore and
                // the in-flight check in loadData stop it.
                if (isAtBottom(recyclerView)) {
                    loadData()
                }
            }
        })
    }

    /**
     * The list counts as at bottom when extent plus offset reaches the range. For example, range
     * 2000, extent 800 and offset 1200 gives 2000 >= 2000, so it is true. A null view returns
     * false.
     */
    fun isAtBottom(recyclerView: RecyclerView?): Boolean {
        if (recyclerView == null) return false
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()
    }

    /**
     * Assigned in the init block below; Kotlin runs property initializers and init blocks in
     * declaration order.
     */
    private val superCompetitionApi: ChatHistoryApi

    // Reuses the cached client and Retrofit instance for the base URL, creating them on first use
    init {
        // The interceptor array is empty, so any new client is created with no extra interceptors.
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // Clients are cached per base URL in ApiClient.clients, so every screen using the same URL
        // shares one client and Retrofit pair. The Gson converter registers BooleanAdapter for
        // Boolean fields.
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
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
        superCompetitionApi = clientPair.second.create(ChatHistoryApi::class.java)
    }

    private val disposables = CompositeDisposable()
    /**
     * Paging state: currentPage starts at 1 and only advances on success, so a failed request
     * retries the same page. hasMore stops requests once the server reports no next page.
     */
    private var currentPage = 1
    private var hasMore = true
    private var isLoading = false

    override fun onDestroy() {
        // Clearing the disposables stops pending request callbacks from touching views after the
        // activity is gone.
        disposables.clear()
        super.onDestroy()
    }

    private fun loadData() {
        // Repeated scroll callbacks and error taps can all reach here; the isLoading flag keeps
        // one request in flight.
        if (!hasMore || isLoading) return
        isLoading = true

        // Requests page currentPage with page size 20; both ids are sent as strings.
        disposables += superCompetitionApi.getSystemHistory(currentPage,20,chatRoomId.toString(),msgId.toString()).toResult(true).subscribeOn(Schedulers.io())
            .subscribeBy(onError = {
                isLoading = false
                if (it is ApiException) {
                    handleError(it)
                } else {
                    showLoadFailure()
                }
            }, onSuccess = { result ->
                isLoading = false
                recyclerView?.visibility = View.VISIBLE
                loadingLayout?.visibility = View.GONE
                currentPage += 1
                hasMore = result.hasNext
                val message = result.messageList
                for (msg in message.orEmpty()){
                    val item: SystemHistoryItem
                    // With an unread count of 3 and a page of 20 messages, rows 1 to 3 are unread
                    // and the count drops to 0. Every later row, including those on following
                    // pages, is read.
                    if(msSystemUnreadCount>0){
                        msSystemUnreadCount -=1
                        item = SystemHistoryItem(msg,true)
                    }else{
                        item =  SystemHistoryItem(msg,false)
                    }
                    items.add(item)
                }
                recyclerView?.adapter?.notifyDataSetChanged()
                errorLayout?.visibility = View.GONE
            })
    }

    private fun handleError(error: ApiException) {
        // Only parseError leads to the network error state; profileUnedited and every other code
        // show the load failure state.
        when (error.code) {
            ErrorCode.profileUnedited.code -> showLoadFailure()
            ErrorCode.parseError.code -> showNetworkError()
            else -> showLoadFailure()
        }
    }

    private fun showLoadFailure() {
        recyclerView?.visibility = View.GONE
        loadingLayout?.visibility = View.GONE
        ensureErrorLayout()
        errorLayout?.visibility = View.VISIBLE
        // The errorLayout must already be inflated by ensureErrorLayout, since its image view is
        // force-unwrapped.
        GlideApp.with(this).load(R.drawable.empty_state_load_failure).into(errorLayout?.findViewById<ImageView>(R.id.img_status)!!)
        errorLayout?.findViewById<TextView>(R.id.txt_status)?.text = "加载失败，点击页面重试"
    }


    /**
     * The same as showLoadFailure except for the status text.
     */
    private fun showNetworkError() {
        recyclerView?.visibility = View.GONE
        loadingLayout?.visibility = View.GONE
        ensureErrorLayout()
        errorLayout?.visibility = View.VISIBLE
        GlideApp.with(this).load(R.drawable.empty_state_load_failure).into(errorLayout?.findViewById<ImageView>(R.id.img_status)!!)
        errorLayout?.findViewById<TextView>(R.id.txt_status)?.text = "没有网络连接，点击页面重试"
    }

    @SuppressLint("CheckResult")
    private fun ensureErrorLayout() {

        items.size

        // The stub is inflated once, and the LinearLayout is kept for later error states.
        if (errorLayout == null) {
            val viewStub = findViewById<ViewStub>(R.id.competion_empty_and_error)

            errorLayout = viewStub?.inflate() as LinearLayout
        }
        // Taps are throttled to the first one per second. Each tap shows the loading state and
        // reloads the current page.
        val clickEvents = RxView.clicks(errorLayout!!).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
        clickEvents.subscribeBy(onNext = {
            showLoading()
            loadData()
        })
    }


}
