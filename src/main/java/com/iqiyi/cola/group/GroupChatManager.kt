/*
 * Syncs one chat room's member list from the server into the local chat database, then passes the
 * stored members to a callback. syncGroupMembers zips the logged-in user's info with the server's
 * member ids and replaces the room's relation rows with those ids. It fetches profiles only for
 * ids that had no relation row before, inserts them, and reads the room's users back from the
 * database. The database is chosen by the logged-in user's colaId, and the Retrofit instance comes
 * from ApiClient.clients, a cache keyed by base URL. If either zipped request fails, the error
 * goes to a consumer that does nothing and result is not called.
 */
package com.iqiyi.cola.group

import android.content.Context
import com.google.gson.GsonBuilder
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.chatsdk.db.ChatDatabase
import com.iqiyi.cola.chatsdk.db.model.ChatGroupUserRelation
import com.iqiyi.cola.chatsdk.db.model.ChatRoomUser
import com.iqiyi.cola.group.a.GroupChatApi
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.SingletonHolder
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import retrofit2.Retrofit
import java.text.SimpleDateFormat

class GroupChatManager(val context: Context) {
    /**
     * The companion passes the constructor reference to SingletonHolder, which builds the manager
     * from a Context argument.
     */
    companion object : SingletonHolder<GroupChatManager, Context>(::GroupChatManager)

    /**
     * The result callback gets the room's members as read back from the local database. The read
     * happens only after the relation rows for the room have been rewritten.
     */
    fun syncGroupMembers(chatRoomId: String, result: (List<ChatRoomUser>) -> Unit) {
        /**
         * The cast requires the application context to be a QYGameApp; the resulting Single
         * supplies the user whose colaId selects the database.
         */
        val userSingle = (context.applicationContext as QYGameApp).loginSource.queryUserInfo()
        /**
         * The array is empty, so createClient gets no extra interceptors.
         */
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        /**
         * Clients are cached per base URL in ApiClient.clients and built only on the first call,
         * so later calls reuse the same OkHttp client.
         */
        var clientPair = ApiClient.clients[baseUrl]
        if (clientPair == null) {
            val client = ApiClient.createClient(*interceptors)
            // Registering BooleanAdapter for Boolean changes how Gson reads boolean fields, and
            // RxCallAdapterFactory lets GroupChatApi methods return Single.
            val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
            clientPair = Pair(client, retrofit)
            // Storing the pair lets the profile request later in this method find the same
            // instance, as long as ApiConfig.baseUrl is unchanged.
            ApiClient.clients[baseUrl] = clientPair
        }
        /**
         * The log runs on every call, whether or not a client was just created.
         */
        Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        /**
         * The success handler runs only once both Singles have succeeded. observeOn moves that
         * handler onto an io thread, so the database work below stays off the calling thread.
         */
        Singles
                .zip(
                        userSingle,
                        clientPair.second.create(GroupChatApi::class.java)
                                .getGroupMembers(chatRoomId).toResult(false)
                )
                .observeOn(Schedulers.io())
                .subscribe(
                        { (user, userIds) ->
                            val storedUserIds = arrayListOf<String>()
                            // Ids are collected as strings so they can be compared with the
                            // server's string ids. For example, a stored userId 42 becomes "42"
                            // and matches the server id "42".
                            ChatDatabase.getInstance(Pair(context, user.colaId!!))
                                    .chatGroupUserRelationDao
                                    .findRoomUsers(chatRoomId).orEmpty().filterNotNull()
                                    .forEach {
                                        storedUserIds.add(it.userId.toString())
                                    }
                            // Members not yet stored locally need their profiles fetched.
                            val needUpdateChatRoomUserIds = arrayListOf<String>()
                            val memberRelations = arrayListOf<ChatGroupUserRelation>()
                            // Each server id gets a relation row whether or not it was stored
                            // before. For example, server ids ["1","2","3"] with stored ["2"] give
                            // relations for all three and needUpdate ["1","3"].
                            userIds.forEach {
                                var isStored = false
                                storedUserIds.forEach { storedId ->
                                    if (it == storedId) {
                                        isStored = true
                                    }
                                }
                                if (!isStored) {
                                    needUpdateChatRoomUserIds.add(it)
                                }
                                memberRelations.add(ChatGroupUserRelation().apply {
                                    // Both the member id and chatRoomId must parse as Long.
                                    this.colaId = it.toLong()
                                    this.chatRoomId = chatRoomId.toLong()
                                })
                            }
                            // The delete must come before the insert; otherwise the fresh rows
                            // would be removed too. Together the two calls make the room's
                            // relations match the server list exactly, so members dropped on the
                            // server disappear locally.
                            ChatDatabase.getInstance(Pair(context, user.colaId!!))
                                    .chatGroupUserRelationDao
                                    .deleteByChatRoomId(chatRoomId.toLong())
                            ChatDatabase.getInstance(Pair(context, user.colaId!!))
                                    .chatGroupUserRelationDao
                                    .insertAll(memberRelations)
                            // No id is new, so no profile request is made and the stored members
                            // are returned directly.
                            if (needUpdateChatRoomUserIds.size == 0) {
                                ChatDatabase.getInstance(Pair(context, user.colaId!!))
                                        .chatGroupUserRelationDao
                                        .findRoomUsers(chatRoomId).orEmpty().filterNotNull()
                                        .let {
                                            result(it)
                                        }
                            } else {
                                // This repeats the cached-client lookup; with an unchanged base
                                // URL it finds the entry created earlier.
                                val userInterceptors = arrayOf<Interceptor>()
                                val userBaseUrl = ApiConfig.baseUrl
                                var userClientPair = ApiClient.clients[userBaseUrl]
                                if (userClientPair == null) {
                                    val userClient = ApiClient.createClient(*userInterceptors)
                                    val userRetrofit = Retrofit.Builder().baseUrl(userBaseUrl).client(userClient)
                                            .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                                    .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                                            .addCallAdapterFactory(RxCallAdapterFactory.create())
                                            .build()
                                    userClientPair = Pair(userClient, userRetrofit)
                                    ApiClient.clients[userBaseUrl] = userClientPair
                                }
                                Logger.log("okhttp_create",
                                        "create: $userBaseUrl  httpClientSize = ${ApiClient.clients.size}")
                                // The ids are comma-joined into one form field, for example
                                // ["1","3"] becomes "1,3".
                                userClientPair.second.create(GroupChatApi::class.java)
                                        .getUserInfos(needUpdateChatRoomUserIds.joinToString(",")).toResult(false)
                                        .subscribe(
                                                { onLineUsers ->
                                                    val chatRoomUsers = onLineUsers.map {onLineUser ->
                                                        ChatRoomUser().apply {
                                                            userId = onLineUser.colaId!!.toLong()
                                                            nickName = onLineUser.nickName
                                                            userIcon = onLineUser.userIcon
                                                            // createTime and updateTime both record the local
                                                            // sync time in milliseconds, not a server value.
                                                            createTime = System.currentTimeMillis()
                                                            updateTime = System.currentTimeMillis()
                                                            // lastOnlineTime is the local time of this sync,
                                                            // formatted with the default locale and time zone.
                                                            lastOnlineTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                                    .format(System.currentTimeMillis())
                                                            sex = onLineUser.sex
                                                            // Only an online value of exactly 1 counts as
                                                            // online; 0 or any other value gives false.
                                                            isOnline = onLineUser.online == 1L
                                                        }
                                                    }
                                                    ChatDatabase.getInstance(Pair(context, user.colaId!!))
                                                            .chatRoomUserDao
                                                            .insertAll(chatRoomUsers.toTypedArray<ChatRoomUser?>())
                                                    // Members are read back from the database rather
                                                    // than taken from chatRoomUsers, so the result also
                                                    // includes members whose profiles were already
                                                    // stored.
                                                    ChatDatabase.getInstance(Pair(context, user.colaId!!))
                                                            .chatGroupUserRelationDao
                                                            .findRoomUsers(chatRoomId).orEmpty().filterNotNull().let { groupMembers ->
                                                                result(groupMembers)
                                                            }
                                                },
                                                {
                                                    // If the profile request fails, result still
                                                    // receives whatever the database holds for the room,
                                                    // and the error itself is not passed on.
                                                    ChatDatabase.getInstance(Pair(context, user.colaId!!))
                                                            .chatGroupUserRelationDao
                                                            .findRoomUsers(chatRoomId).orEmpty().filterNotNull()
                                                            .let {
                                                                result(it)
                                                            }
                                                }
                                        )
                            }
                        },
                        NoOpErrorConsumer.instance
                )
    }

    /**
     * It is stateless, so one shared instance serves every subscription.
     */
    private class NoOpErrorConsumer<T>: Consumer<Throwable> {
        companion object {
            val instance: NoOpErrorConsumer<Any> = NoOpErrorConsumer()
        }

        // Errors are ignored.
        override fun accept(throwable: Throwable) {
        }
    }
}
