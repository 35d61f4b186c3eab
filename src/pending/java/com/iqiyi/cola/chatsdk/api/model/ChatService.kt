package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.GsonBuilder
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.api.ChatApi
import com.iqiyi.cola.chatsdk.model.ContactFriendItem
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.SystemNotifyItem
import com.iqiyi.cola.models.User
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.Pageable
import com.iqiyi.net.toAddfriendResult
import com.iqiyi.net.toResult
import com.iqiyi.net.toResultNew
import io.b.v
import io.reactivex.android.schedulers.AndroidSchedulers
import j.c.t
import okhttp3.Interceptor
import okhttp3.MultipartBody
import retrofit2.Retrofit

interface ChatService {

    companion object {
        /**
         * Returns a new instance on each call. Instances with the same base URL share one cached
         * client and Retrofit.
         */
        fun create(): ChatService {
            return ChatServiceImpl()
        }
    }

    fun getPhysicalItem(): v<ChatPhysicalItem>

    fun acceptRequest(itype: Int, page: Int): v<com.google.a.l>

    fun searchMessage(startTime: Int, endTime: Int, chatRoomId: String, msgId: String): v<HistoryMessage>

    fun fetchPage(page: Pageable): v<SystemNotifyItem>

    fun clearNotReadMsg(chatRoomIdStoreIdMap: String): v<com.google.a.l>

    /**
     * If left out, from is RoomCategory.OTHER.value and chatRoomId is 0.
     */
    fun addFriend(friendUid: String, from: Int = RoomCategory.OTHER.value, chatRoomId: Long = 0): v<com.google.a.l>

    fun acceptFriend(friendUid: String, chatRoomId: Long = 0): v<AcceptFriend>

    fun leaveGameRoom(chatRoomId: String, gameRoomId: String): v<com.google.a.l>

    fun continueGame(chatRoomId: String, gameRoomId: String, itype: Int): v<com.google.a.l>

    fun sendTextMessage(chatRoomId: String, itype: String, content: String): v<com.google.a.l>

    fun markMessageStored(chatRoomId: String, msgId: String, storeId: String, offset: Int, count: Int): v<com.google.a.l>

    /**
     * The two createGameInvite overloads differ only in the type of the last argument. Passing 30
     * selects the frames overload, and passing 30L selects this timeout one.
     */
    fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, timeout: Long): v<GameInviteItem>

    fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, frames: Int): v<GameInviteItem>

    /**
     * Both version strings default to empty, so callers without version data can omit them.
     */
    fun handleGameInvite(gameId: String, gameRoomId: String, handlerResult: String, chatRoomId: String, msgId: String, gameVersion: String = "", engineVersion: String = ""): v<com.google.a.l>

    fun sendMessage(chatRoomId: String, itype: String, content: String, part: MultipartBody.Part?): v<com.google.a.l>

    fun fetchPagedUsers(page: Pageable): v<List<User>>

    fun getChatRoomId(toColaId: String): v<com.google.a.l>

    fun acceptNotifyFriend(friendUid: String, chatRoomId: Long = 0): v<com.google.a.l>

    fun getFriendRelation(friendUid: String): v<FriendRelationItem?>

    fun getFriendRelationMap(@t(a = "friendColaIds") friendColaIds: String): v<Map<String, FriendRelationItem>>

    fun findContactsByPhone(phoneNums: String): v<List<ContactFriendItem>>

    fun initChatSession(colaId: String): v<List<IMMessage>>

    fun multiGetUserInfo(colaIds: String): v<Array<User>>

    internal class ChatServiceImpl : ChatService {

        private val chatApi: ChatApi

        init {
            // The array is empty, so createClient receives no extra interceptors.
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.getBaseUrl()
            // Reuse the cached client and Retrofit instance for this base URL.
            var clientPair = ApiClient.clientCache()[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                // BooleanAdapter is registered for the primitive boolean type only. Nullable
                // Boolean fields keep Gson's default handling.
                val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                                .create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                // The new pair is stored under baseUrl, so later instances with this URL skip
                // building a client.
                clientPair = Pair(client, retrofit)
                ApiClient.clientCache()[baseUrl] = clientPair
            }
            // The size counts distinct base URLs that have a cached client.
            Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clientCache().size}")

            // Each instance builds its own ChatApi proxy over the shared Retrofit.
            chatApi = clientPair.second.create(ChatApi::class.java)
        }

        override fun getPhysicalItem(): v<ChatPhysicalItem> {
            return chatApi.stamina.toResult()
        }

        override fun acceptRequest(itype: Int, page: Int): v<com.google.a.l> {
            // Calls that use toResult(false) also pass AndroidSchedulers.mainThread(). Calls that
            // use plain toResult() pass neither.
            return chatApi.accept(itype, page).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun searchMessage(startTime: Int, endTime: Int, chatRoomId: String, msgId: String): v<HistoryMessage> {
            return chatApi.searchMessage(startTime, endTime, chatRoomId, msgId).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun fetchPage(page: Pageable): v<SystemNotifyItem> {
            // page.index and page.size go to the endpoint unchanged.
            return chatApi.getSystemMsgList(page.index, page.size).toResult()
        }

        override fun clearNotReadMsg(chatRoomIdStoreIdMap: String): v<com.google.a.l> {
            return chatApi.clearNotReadMsg(chatRoomIdStoreIdMap).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun addFriend(friendUid: String, from: Int, chatRoomId: Long): v<com.google.a.l> {
            // Uses toAddfriendResult rather than toResult, unlike the other calls.
            return chatApi.addFriend(friendUid, from, chatRoomId).toAddfriendResult()
        }

        override fun acceptFriend(friendUid: String, chatRoomId: Long): v<AcceptFriend> {
            return chatApi.acceptFriend(friendUid, chatRoomId).toResult()
        }

        override fun leaveGameRoom(chatRoomId: String, gameRoomId: String): v<com.google.a.l> {
            return chatApi.leaveGameRoom(chatRoomId, gameRoomId).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun continueGame(chatRoomId: String, gameRoomId: String, itype: Int): v<com.google.a.l> {
            return chatApi.continueGame(chatRoomId, gameRoomId, itype).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun sendTextMessage(chatRoomId: String, itype: String, content: String): v<com.google.a.l> {
            return chatApi.sendTextMessage(chatRoomId, itype, content).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun markMessageStored(chatRoomId: String, msgId: String, storeId: String, offset: Int, count: Int): v<com.google.a.l> {
            return chatApi.markMessageStored(chatRoomId, msgId, storeId, offset, count).toResult()
        }

        override fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, frames: Int): v<GameInviteItem> {
            // This overload sends frames and no timeout.
            return chatApi.sendGameInvite(gameId, chatRoomId, gameVersion, engineVersion, frames).toResult()
        }

        override fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, timeout: Long): v<GameInviteItem> {
            // frames is sent as 0 when a timeout is given.
            return chatApi.sendGameInvite(gameId, chatRoomId, gameVersion, engineVersion, 0, timeout).toResult()
        }

        override fun handleGameInvite(gameId: String, gameRoomId: String, handlerResult: String, chatRoomId: String, msgId: String, gameVersion: String, engineVersion: String): v<com.google.a.l> {
            // msgId moves from fifth place here to last place in the ChatApi call, after both
            // version strings.
            return chatApi.handleGameInvite(gameId, gameRoomId, handlerResult, chatRoomId, gameVersion, engineVersion, msgId).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun sendMessage(chatRoomId: String, itype: String, content: String, part: MultipartBody.Part?): v<com.google.a.l> {
            return chatApi.sendMessage(chatRoomId, itype, content, part).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun fetchPagedUsers(page: Pageable): v<List<User>> {
            // List endpoints here convert with toResultNew, not toResult.
            return chatApi.getFriends(page.index, page.size).toResultNew()
        }

        override fun getChatRoomId(toColaId: String): v<com.google.a.l> {
            return chatApi.getChatRoomId(toColaId).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun acceptNotifyFriend(friendUid: String, chatRoomId: Long): v<com.google.a.l> {
            return chatApi.acceptFriendRequest(friendUid, chatRoomId).toResult()
        }

        override fun getFriendRelation(friendUid: String): v<FriendRelationItem?> {
            return chatApi.isFriend(friendUid).toResult()
        }

        // All ids go in one string. The result map uses String keys.
        override fun getFriendRelationMap(@t(a = "friendColaIds") friendColaIds: String): v<Map<String, FriendRelationItem>> {
            return chatApi.isMultiFriend(friendColaIds).toResult()
        }

        override fun findContactsByPhone(phoneNums: String): v<List<ContactFriendItem>> {
            return chatApi.getContactFriends(phoneNums).toResultNew()
        }

        override fun initChatSession(colaId: String): v<List<IMMessage>> {
            return chatApi.initChatSession(colaId).toResult(false).a(AndroidSchedulers.mainThread())
        }

        override fun multiGetUserInfo(colaIds: String): v<Array<User>> {
            return chatApi.multiGetUserInfo(colaIds).toResult(false).a(AndroidSchedulers.mainThread())
        }
    }
}
