/*
 * Shows the signed-in user's VIP cards, fetched from GoldLotteryApi, in a vertical list, with a
 * shared area for the empty, offline and failed states. Construction builds or reuses a Retrofit
 * client keyed by base URL and creates the API from it. Once the view exists, onViewCreated shows
 * loading and calls loadVipBag, which checks the network and then sends the result to
 * handleVipBagResponse or showLoadFailedState. Each of those sets viewState and swaps
 * exceptionLayout against recyclerView. The retry click reads viewState, and all requests live in
 * disposables until onDetach.
 */
package com.iqiyi.cola.goldlottery

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PageStateFragment
import com.iqiyi.cola.friends.BaseListAdapter
import com.iqiyi.cola.friends.BaseViewHolder
import com.iqiyi.cola.goldlottery.model.MyVipPackage
import com.iqiyi.cola.goldlottery.model.VipCardInfo
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BaseResp2
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import retrofit2.Retrofit

class MyVipFragment(
) : PageStateFragment() {

    companion object {
    }

    private var exceptionLayout: LinearLayout? = null
    private var exceptionIcon: ImageView? = null
    private var exceptionText: TextView? = null

    // 0: content, 1: empty, 2: no network, 3: load failed
    private var viewState = 0

    private var recyclerView: RecyclerView? = null
    private var adapter: BaseListAdapter<VipCardInfo>? = null

    private val disposables = CompositeDisposable()

    /**
     * Assigned once in init from a Retrofit instance that may be shared with other screens using
     * the same base URL.
     */
    private val api: GoldLotteryApi

    init {
        // Empty, so a freshly built OkHttpClient gets no extra interceptors.
        val interceptors = arrayOf<Interceptor>()

        val baseUrl = ApiConfig.baseUrl

        // Reuse one client per base url
        val clientCache = ApiClient.clients
        // A cached Pair of OkHttpClient and Retrofit is reused; only a cache miss builds and
        // stores a new pair, so repeated fragments do not create new clients.
        var apiClient = clientCache.get(baseUrl)
        if (apiClient == null) {
            val okHttpClient = ApiClient.createClient(*(interceptors))
            val retorfit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            apiClient = Pair(okHttpClient, retorfit)
            clientCache.put(baseUrl, apiClient)
        }
        Logger.instance.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${clientCache.size}")
        api = apiClient.second.create(GoldLotteryApi::class.java)
    }

    private fun checkVipBag(vipId :Int){
        // Sends maxId from the list response; the subscription is added to disposables so onDetach
        // cancels it.
        val single = api.checkVipBagInfo(vipId).toResult()
                .subscribe({
                }, {
                })
        disposables.add(single)
    }

    private fun setupRetryClick() {
        exceptionLayout?.setOnClickListener {
            // Only states 2 (no network) and 3 (load failed) reload on click; clicks in the empty
            // state 1 or content state 0 do nothing.
            when(viewState){
                2, 3 -> {
                    showLoadingState()
                    loadVipBag()
                }
                else -> { }
            }
        }
    }

    override fun inflateContentView(inflater: LayoutInflater, container: FrameLayout): View {
        val myVipLayout = inflater.inflate(R.layout.my_vip_layout, container, false)
        recyclerView = myVipLayout.findViewById(R.id.recyclerView)
        exceptionLayout = myVipLayout.findViewById(R.id.exception)
        exceptionIcon = myVipLayout.findViewById(R.id.exception_icon)
        exceptionText = myVipLayout.findViewById(R.id.exception_describe)
        useStatusBarPadding()
        // Reset on every inflation, so a recreated view starts in the content state until a load
        // result arrives.
        viewState = 0
        setupRetryClick()
        return myVipLayout
    }

    override fun inflateTitleBar(inflater: LayoutInflater, container: FrameLayout): View {
        val title = inflater.inflate(R.layout.my_vip_title_layout, container, false)
        title.findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.finish()
        }
        return title
    }

    private fun handleVipBagResponse(groupListResp: BaseResp2<MyVipPackage>) {
        // Leaves the loading state before any branch; showLoadingState uses 0 as the first
        // argument and results use 1.
        setState(1, false)
        if (groupListResp.isSuccess) {
            val vipList = groupListResp.data?.vipCardList

            // A null data, a null list or a list of size 0 all lead to the empty branch with
            // viewState 1.
            if (vipList != null && vipList.size > 0) {
                // Falls back to 0 when data or maxId is null.
                checkVipBag(groupListResp.data?.maxId?:0)
                viewState = 0
                exceptionLayout?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                adapter?.setItems(vipList)
            } else {
                viewState = 1
                exceptionLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                // Relies on the fragment being attached and the icon view being found; onDetach
                // clearing disposables keeps late callbacks from reaching this.
                GlideApp.with(context!!).load(R.drawable.lottery_myvip_norecord).into(exceptionIcon!!)
                exceptionText?.text = getString(R.string.my_vip_empty)
            }

        } else {
            // A response that arrives but reports no success shows the same state as a network
            // error.
            showLoadFailedState()
        }
    }

    private fun showLoadFailedState() {
        setState(1, false)
        viewState = 3
        exceptionLayout?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        GlideApp.with(context!!).load(R.drawable.empty_state_load_failure).into(exceptionIcon!!)
        exceptionText?.text = getString(R.string.request_time_out)
    }

    private fun loadVipBag() {
        // When offline, no request is sent and state 2 is shown at once, which the retry click can
        // later reload.
        val haveNetwork = LoginManager.isNetworkAvailable(context!!)
        if (haveNetwork) {
            // observeOn moves both callbacks to the main thread because they change views; any
            // error goes to showLoadFailedState.
            val vipBagInfo = api.getVipBagInfo().observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        handleVipBagResponse(response)
                    }, @Suppress("UNUSED_ANONYMOUS_PARAMETER")
                    { showLoadFailedState() })
            disposables.add(vipBagInfo)
        } else {
            setState(1, false)
            viewState = 2
            exceptionLayout?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            GlideApp.with(context!!).load(R.drawable.emptystate_nonet).into(exceptionIcon!!)
            exceptionText?.text = getString(R.string.no_net_retry)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoadingState()
        loadVipBag()
    }

    private fun useStatusBarPadding() {
        // Called from inflateContentView; the adapter is created only once and reattached to each
        // new RecyclerView, so adapter state survives view recreation.
        val layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        layoutManager.orientation = RecyclerView.VERTICAL
        if (adapter == null) {
            adapter = (object : BaseListAdapter<VipCardInfo>() {
                override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VipCardInfo> {
                    // Each row is a VipItemViewHolder built from my_vip_item_layout and the
                    // fragment's context.
                    return VipItemViewHolder(context!!, LayoutInflater.from(context).
                            inflate(R.layout.my_vip_item_layout, parent, false))
                }
            })
        }
        recyclerView?.adapter = adapter
    }

    private fun showLoadingState() {
        setState(0, false)
    }

    override fun onDetach() {
        super.onDetach()
        // clear() cancels pending requests but keeps the container usable, so loads after
        // reattaching can still be added.
        disposables.clear()
    }

}
