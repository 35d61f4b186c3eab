package com.iqiyi.cola.supercompetition

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideHelper
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.chatsdk.api.model.MessageListResponse
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.supercompetition.adapter.SuperCompetitionItemProvider
import com.iqiyi.net.ApiException
import com.iqiyi.net.ApiRequestHelper
import com.iqiyi.net.BooleanTypeAdapter
import com.iqiyi.net.ErrorCodes
import com.iqiyi.net.HttpClientFactory
import com.iqiyi.net.ServerConfig
import com.iqiyi.net.retrofit.adapter.rxjava.RxCallAdapterFactory
import com.iqiyi.net.retrofit.converter.gson.GsonConverterFactory
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Shows super competition messages in pages of 20, loading the next page whenever the list is
 * scrolled to the bottom.
 */
class SuperCompetionMessageAcitivity : BaseActivity() {

    // Reuses the cached client and Retrofit instance for the base URL, creating them on first use.
    private val api: SuperCompetitionApi = run {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ServerConfig.baseUrl()
        var clientAndRetrofit = HttpClientFactory.clients()[baseUrl]
        if (clientAndRetrofit == null) {
            val client = HttpClientFactory.createClient(*interceptors)
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanTypeAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create()).build()
            clientAndRetrofit = Pair(client, retrofit)
            HttpClientFactory.clients()[baseUrl] = clientAndRetrofit
        }
        Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${HttpClientFactory.clients().size}")
        clientAndRetrofit.second.create(SuperCompetitionApi::class.java)
    }
    private val disposables = CompositeDisposable()
    private var messageList: RecyclerView? = null
    private var page = 1
    private lateinit var items: g.a.a.f
    private var hasMore = true
    private var unreadCount = 0
    private var chatRoomId = 0L
    private var msgId = 0L
    private var errorLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_competion_message_acitivity)
        // Missing extras default to 0; both ids are sent to the server as strings.
        unreadCount = intent.getIntExtra("unreadnews", 0)
        chatRoomId = intent.getLongExtra("chatroomid", 0L)
        msgId = intent.getLongExtra("msgid", 0L)

        messageList = findViewById<RecyclerView>(R.id.list_super_competion_message)

        findViewById<ImageView>(R.id.img_activity_back).setOnClickListener({ finish() })
        setupList()
        loadMessages()
    }

    private fun setupList() {
        this.items = g.a.a.f()
        messageList!!.setLayoutManager(LinearLayoutManager(messageList?.getContext(), LinearLayoutManager.VERTICAL, false))
        val adapter = g.a.a.h(items)
        adapter.a(MessageItem::class.java, SuperCompetitionItemProvider())
        messageList!!.setAdapter(adapter)
        messageList?.a(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isScrolledToBottom(recyclerView)) {
                    loadMessages()
                }
            }
        })
    }

    fun isScrolledToBottom(recyclerView: RecyclerView?): Boolean {
        recyclerView?.let {
            // The list counts as at the bottom when the visible extent plus the offset reaches the
            // full range: extent 800 plus offset 1200 meets range 2000.
            return it.computeVerticalScrollExtent() + it.computeVerticalScrollOffset() >= it.computeVerticalScrollRange()

        } ?: let {
            return false
        }
    }

    private fun loadMessages() {
        // Once the server reports no more pages, scrolling and the retry tap do nothing.
        if (!hasMore) {
            return
        }
        // The page number advances only on success, so a retry after an error asks for the same
        // page again.
        disposables.add(ApiRequestHelper.wrap(api.getMessageList(page, 20, chatRoomId.toString(), msgId.toString()), true).subscribeOn(Schedulers.io()).subscribeBy({

            // Only ApiException errors reach the error view; any other failure is dropped
            // silently.
            if (it is ApiException) {
                dispatchError(it)
            }
        }, { response: MessageListResponse ->
            page += 1
            hasMore = response.hasMore
            response.messages.forEach {
                // The first unreadCount messages are flagged as unread, and the counter carries
                // across pages: with 3 unread and a page of 20, only the first 3 items get true.
                if (unreadCount > 0) {
                    --unreadCount
                    items.add(MessageItem(it, true))
                } else {
                    items.add(MessageItem(it, false))
                }
            }
            messageList?.adapter?.notifyDataSetChanged()
            // A successful page hides any error view left from an earlier failure.
            errorLayout?.visibility = View.GONE
        }))
    }

    private fun dispatchError(exception: ApiException) {
        val errorCode = exception.code

        // Codes other than these two leave the screen unchanged.
        if (errorCode == ErrorCodes.loadFailure.code) {
            //load failure
            showLoadFailure()
        } else if (errorCode == ErrorCodes.noNetwork.code) {
            showNoNetwork()
        }
    }

    private fun showLoadFailure() {
        inflateErrorLayout()
        errorLayout?.setVisibility(View.VISIBLE)
        GlideHelper.with(this).load(R.drawable.empty_state_load_failure).into(errorLayout?.findViewById<ImageView>(R.id.img_status)!!)
        (errorLayout?.findViewById<TextView>(R.id.txt_status))?.text = "加载失败，点击页面重试"
    }

    private fun showNoNetwork() {
        inflateErrorLayout()
        errorLayout?.setVisibility(View.VISIBLE)
        GlideHelper.with(this).load(R.drawable.empty_state_load_failure).into(errorLayout?.findViewById<ImageView>(R.id.img_status)!!)
        (errorLayout?.findViewById<TextView>(R.id.txt_status))?.text = "没有网络链接，点击页面重试"
    }

    @SuppressLint("CheckResult")
    private fun inflateErrorLayout() {
        items?.size

        // A ViewStub can be inflated only once, so the inflated layout is kept and reused on later
        // errors.
        if (errorLayout == null) {
            var stub = findViewById<ViewStub>(R.id.competion_empty_and_error)
            errorLayout = stub?.inflate() as LinearLayout
        }

        // Taps on the status image within one second collapse into a single reload.
        RxView.clicks(errorLayout?.findViewById<ImageView>(R.id.img_status)!!).throttleLast(1, TimeUnit.SECONDS).subscribeBy(onNext = {
            loadMessages()
        })
    }
}
