/*
 * Declares the chat network calls as Rx Singles and implements them on top of a Retrofit ChatApi.
 * ChatServiceImpl first finds or builds an OkHttp client and Retrofit pair cached under
 * ApiConfig.baseUrl, then creates the ChatApi proxy once. Each method forwards its arguments to
 * one ChatApi call and maps the response with toResult, toResultNew or toAddfriendResult. Some
 * methods also move delivery to the Android main thread, while the rest leave the thread to the
 * caller. create() builds a new implementation on each call, whereas getInstance() hands out one
 * lazily built shared instance.
 */
package com.iqiyi.cola.chatsdk.api.model

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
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
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.http.Query
import okhttp3.Interceptor
import okhttp3.MultipartBody
import retrofit2.Retrofit

interface ChatService {

    companion object {
        /**
         * Returns a new ChatServiceImpl on every call. The client and Retrofit underneath are
         * still reused through the base-URL cache in the init block.
         */
        fun create(): ChatService {
            return ChatServiceImpl()
        }

        /**
         * Kotlin's default lazy is synchronized and runs its block once, so the shared instance
         * reads ApiConfig.baseUrl at first access and keeps that URL afterwards.
         */
        private val shared: ChatService by lazy { ChatServiceImpl() }

        /**
         * The one instance shared by the app's screens, built on first use (after ApiConfig has
         * its base URL).
         */
        @JvmStatic
        fun getInstance(): ChatService = shared
    }

    fun getPhysicalItem(): Single<ChatPhysicalItem>

    fun acceptRequest(applyColaId: Int, msgId: Int): Single<JsonElement>

    fun searchMessage(page: Int, pageSize: Int, chatRoomId: String, msgId: String): Single<HistoryMessage>

    fun fetchPage(page: Pageable): Single<SystemNotifyItem>

    fun clearNotReadMsg(chatRoomIdStoreIdMap: String): Single<JsonElement>

    /**
     * If left out, sourceType is RoomCategory.OTHER.value and chatRoomId is 0.
     */
    fun addFriend(friendUid: String, sourceType: Int = RoomCategory.OTHER.value, chatRoomId: Long = 0): Single<JsonElement>

    fun acceptFriend(friendUid: String, chatRoomId: Long = 0): Single<AcceptFriend>

    fun leaveGameRoom(chatRoomId: String, gameRoomId: String): Single<JsonElement>

    fun continueGame(chatRoomId: String, gameRoomId: String, result: Int): Single<JsonElement>

    fun sendTextMessage(chatRoomId: String, itype: String, content: String): Single<JsonElement>

    fun markMessageStored(chatRoomId: String, msgId: String, storeId: String, readMsgCount: Int, msgCallType: Int): Single<JsonElement>

    /**
     * The two createGameInvite overloads differ only in the type of the last argument. Passing 30
     * selects the isRandomGame overload, and passing 30L selects this teamRoomId one.
     */
    fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, teamRoomId: Long): Single<GameInviteItem>

    fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, isRandomGame: Int): Single<GameInviteItem>

    fun handleGameInvite(gameId: String, gameRoomId: String, handlerResult: String, chatRoomId: String, msgId: String, gameVersion: String = "", engineVersion: String = ""): Single<JsonElement>

    fun sendMessage(chatRoomId: String, itype: String, content: String, part: MultipartBody.Part?): Single<JsonElement>

    fun fetchPagedUsers(page: Pageable): Single<List<User>>

    fun getChatRoomId(toColaId: String): Single<JsonElement>

    fun acceptNotifyFriend(friendUid: String, chatRoomId: Long = 0): Single<JsonElement>

    fun getFriendRelation(friendUid: String): Single<FriendRelationItem>

    fun getFriendRelationMap(@Query("friendColaIds") friendColaIds: String): Single<Map<String, FriendRelationItem>>

    fun findContactsByPhone(phoneNums: String): Single<List<ContactFriendItem>>

    fun initChatSession(colaId: String): Single<List<IMMessage>>

    fun multiGetUserInfo(colaIds: String): Single<Array<User>>

    /**
     * Every override forwards to chatApi, sometimes renaming the endpoint (markMessageStored to
     * reportMessageCall, getFriendRelation to isFriend) or reordering arguments.
     */
    class ChatServiceImpl : ChatService {

        // The Retrofit proxy is assigned once in init, and every method below goes through it.
        private val chatApi: ChatApi

        init {
            // No extra interceptors are given, so createClient receives an empty vararg.
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            // Reuse the cached client and Retrofit instance for this base URL.
            var clientPair = ApiClient.clients[baseUrl]
            // A new client is built only on a cache miss. The pair is then stored under the base
            // URL, so later instances with the same URL skip this block.
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                // Gson parsing uses BooleanAdapter for primitive boolean fields, and calls are
                // adapted by RxCallAdapterFactory.
                val retrofit = Retrofit.Builder().baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                                .create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair
            }
            // Logs the base URL and how many client pairs the cache now holds.
            Logger.log("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")

            // clientPair is non-null here, either found in the cache or just built above.
            chatApi = clientPair.second.create(ChatApi::class.java)
        }

        override fun getPhysicalItem(): Single<ChatPhysicalItem> {
            // No observeOn is applied here, so results arrive on whatever thread the Single uses
            // unless the caller switches.
            return chatApi.getStaminaPoints().toResult()
        }

        override fun acceptRequest(applyColaId: Int, msgId: Int): Single<JsonElement> {
            // toResult(false) followed by observeOn, so both the result and any error reach
            // subscribers on the Android main thread.
            return chatApi.acceptFightingTeam(applyColaId, msgId).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun searchMessage(page: Int, pageSize: Int, chatRoomId: String, msgId: String): Single<HistoryMessage> {
            return chatApi.searchChatMessages(page, pageSize, chatRoomId, msgId).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun fetchPage(page: Pageable): Single<SystemNotifyItem> {
            // page.page and page.size go to the endpoint unchanged.
            return chatApi.getSystemMsgList(page.page, page.size).toResult()
        }

        override fun clearNotReadMsg(chatRoomIdStoreIdMap: String): Single<JsonElement> {
            // chatRoomIdStoreIdMap is sent as one string, exactly as the caller built it.
            return chatApi.clearUnreadMessages(chatRoomIdStoreIdMap).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun addFriend(friendUid: String, sourceType: Int, chatRoomId: Long): Single<JsonElement> {
            // This is the only call mapped with toAddfriendResult. When a caller leaves out the
            // last two arguments, the interface defaults apply.
            return chatApi.addFriend(friendUid, sourceType, chatRoomId).toAddfriendResult()
        }

        override fun acceptFriend(friendUid: String, chatRoomId: Long): Single<AcceptFriend> {
            // Parses the reply into AcceptFriend, whereas acceptNotifyFriend calls a different
            // endpoint and returns raw JSON.
            return chatApi.acceptFriend(friendUid, chatRoomId).toResult()
        }

        override fun leaveGameRoom(chatRoomId: String, gameRoomId: String): Single<JsonElement> {
            return chatApi.leaveGameRoom(chatRoomId, gameRoomId).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun continueGame(chatRoomId: String, gameRoomId: String, result: Int): Single<JsonElement> {
            return chatApi.continueGame(chatRoomId, gameRoomId, result).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun sendTextMessage(chatRoomId: String, itype: String, content: String): Single<JsonElement> {
            // Text messages go through chatApi.sendMessage without an attachment; sendMessage
            // below uses sendMessageWithAttachment instead.
            return chatApi.sendMessage(chatRoomId, itype, content).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun markMessageStored(chatRoomId: String, msgId: String, storeId: String, readMsgCount: Int, msgCallType: Int): Single<JsonElement> {
            // readMsgCount and msgCallType pass through unchanged, and the result stays on the
            // source thread.
            return chatApi.reportMessageCall(chatRoomId, msgId, storeId, readMsgCount, msgCallType).toResult()
        }

        override fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, isRandomGame: Int): Single<GameInviteItem> {
            // This overload sends isRandomGame and no teamRoomId.
            return chatApi.sendGameInvite(gameId, chatRoomId, gameVersion, engineVersion, isRandomGame).toResult()
        }

        override fun createGameInvite(gameId: String, chatRoomId: String, gameVersion: String, engineVersion: String, teamRoomId: Long): Single<GameInviteItem> {
            // isRandomGame is sent as 0 when a teamRoomId is given.
            return chatApi.sendGameInvite(gameId, chatRoomId, gameVersion, engineVersion, 0, teamRoomId).toResult()
        }

        override fun handleGameInvite(gameId: String, gameRoomId: String, handlerResult: String, chatRoomId: String, msgId: String, gameVersion: String, engineVersion: String): Single<JsonElement> {
            // ChatApi.handleGameInvite takes msgId last, after the two version strings, so the
            // arguments are reordered here. The versions default to empty strings through the
            // interface.
            return chatApi.handleGameInvite(gameId, gameRoomId, handlerResult, chatRoomId, gameVersion, engineVersion, msgId).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun sendMessage(chatRoomId: String, itype: String, content: String, part: MultipartBody.Part?): Single<JsonElement> {
            // part may be null and is passed straight through to the attachment endpoint.
            return chatApi.sendMessageWithAttachment(chatRoomId, itype, content, part).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun fetchPagedUsers(page: Pageable): Single<List<User>> {
            // This call and findContactsByPhone map with toResultNew rather than toResult.
            return chatApi.getFriends(page.page, page.size).toResultNew()
        }

        override fun getChatRoomId(toColaId: String): Single<JsonElement> {
            return chatApi.getChatRoomId(toColaId).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun acceptNotifyFriend(friendUid: String, chatRoomId: Long): Single<JsonElement> {
            // Same arguments as acceptFriend, but it goes to acceptFriendRequest and returns the
            // JSON unparsed.
            return chatApi.acceptFriendRequest(friendUid, chatRoomId).toResult()
        }

        override fun getFriendRelation(friendUid: String): Single<FriendRelationItem> {
            return chatApi.isFriend(friendUid).toResult()
        }

        override fun getFriendRelationMap(@Query("friendColaIds") friendColaIds: String): Single<Map<String, FriendRelationItem>> {
            // All ids travel as one string, and the reply is parsed into a map from String keys to
            // relation items.
            return chatApi.isMultiFriend(friendColaIds).toResult()
        }

        override fun findContactsByPhone(phoneNums: String): Single<List<ContactFriendItem>> {
            return chatApi.getContactFriends(phoneNums).toResultNew()
        }

        override fun initChatSession(colaId: String): Single<List<IMMessage>> {
            // Delivered on the Android main thread, like the other toResult(false) calls.
            return chatApi.initChatSession(colaId).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }

        override fun multiGetUserInfo(colaIds: String): Single<Array<User>> {
            return chatApi.getUsersInfo(colaIds).toResult(false).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
