/*
 * Shows a group's members in a wrapping grid. The group id comes from the intent. A request for
 * the group's member ids is then chained into a second request for their user details. On success,
 * member_rv gets a GroupMemberAdapter and the member count is written out. Both requests take the
 * Retrofit instance cached in ApiClient.clients for the current base URL, building and storing one
 * if it is absent. The subscription lives in disposables, which onDestroy clears, and any error
 * from either request is dropped by ErrorIgnorer, leaving the grid empty.
 */
package com.iqiyi.cola.group.ui

import android.os.Bundle
import com.google.gson.GsonBuilder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.group.item.MemberIndexItem
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BaseResp
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import retrofit2.Retrofit
import kotlinx.android.synthetic.main.activity_group_member.*
import okhttp3.Interceptor

class GroupMemberActivity : PushDispatchActivity() {
    private val disposables = CompositeDisposable()

    companion object {
        // Intent extra key under which the group id is read.
        private var groupIdTag = "group_id_tag"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_member)
        cancel_iv.setOnClickListener {
            onBackPressed()
        }
        // Rows fill left to right and wrap, so member tiles flow into a grid.
        val flexboxLayoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
        }
        member_rv.layoutManager = flexboxLayoutManager
        // A missing extra becomes an empty id, and the request is still sent.
        val groupId = intent.getStringExtra(groupIdTag) ?: ""
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // One client and Retrofit instance is cached per base URL
        var clientPair = ApiClient.clients[baseUrl]
        // Built only on first use of this base URL. Later lookups here and in MemberIdsMapper
        // reuse the stored pair.
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            ApiClient.clients.put(baseUrl, clientPair)
        }
        // Logs the cache size on every call, whether or not a client was just built.
        Logger.info("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
        val groupChatApi = clientPair.second.create(GroupChatApi::class.java)
        // toResult is applied after each request, so MemberIdsMapper receives the bare id list and
        // subscribe receives the bare user list.
        disposables.add(groupChatApi.getGroupMembers(groupId)
                .toResult(true)
                .flatMap(MemberIdsMapper)
                .toResult(true)
                .subscribe(Consumer<ArrayList<User>> { users ->
                    val members = users.map {
                        // Every fetched user is wrapped with true as the second argument.
                        MemberIndexItem(it, true)
                    }
                    // A fresh adapter is set only when both requests succeed.
                    member_rv.adapter = GroupMemberAdapter(this, groupId, members)
                    // The count covers fetched members only, not the add tile the adapter appends.
                    group_member_number_tv.text = resources.getString(R.string.group_member_template, members.size.toString())
                }, ErrorIgnorer))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending request, so its success callback does not touch the views after
        // destroy.
        disposables.clear()
    }

    /**
     * Second step of the chain: turns the member id list into a user-info request.
     */
    private object MemberIdsMapper : Function<ArrayList<String>, Single<BaseResp<ArrayList<User>>>> {
        override fun apply(ids: ArrayList<String>): Single<BaseResp<ArrayList<User>>> {
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            // One client and Retrofit instance is cached per base URL
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients.put(baseUrl, clientPair)
            }
            Logger.info("okhttp_create", "create: " + baseUrl + "  httpClientSize = " + ApiClient.clients.size)
            val groupChatApi = clientPair.second.create(GroupChatApi::class.java)
            // Ids are sent as one comma-joined string, e.g. ["12", "34"] becomes "12,34".
            return groupChatApi.getUserInfos(ids.joinToString(","))
        }
    }

    /**
     * Swallows errors from either request, so a failure shows nothing on screen.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }
}
