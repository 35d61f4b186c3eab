/*
 * Account and app-config data layer: the interface is served by one process-wide implementation
 * that calls the app API through a Retrofit ColaApi. It keeps the signed-in user and the app
 * config in memory, and stores one-shot flags in SharedPreferences. Cookie logins take the
 * passport auth cookie from the passport info stream when none is given, call the API, then store
 * the returned user under a lock. After that, queryUserInfo calls with no colaId answer from the
 * cache, and medal queries use that user's colaId. Most network results pass through toResult or
 * toBooleanResult, and many are delivered on the Android main thread.
 */
package com.iqiyi.cola.login.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.GsonBuilder
import com.iqiyi.cola.chatsdk.ChatClient
import com.iqiyi.cola.game.api.model.ActivityConfig
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.api.ColaApi
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.passport.base.PassportInfo
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.update.CheckVersionResult
import com.iqiyi.cola.user.model.BadgeList
import com.iqiyi.cola.user.model.GameLevel
import com.iqiyi.cola.user.model.GameLevelList
import com.iqiyi.cola.user.model.MedalTracesResp
import com.iqiyi.cola.util2.ChannelUtil
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toBooleanResult
import com.iqiyi.net.toResult
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.MultipartBody
import retrofit2.Retrofit

/**
 * The default methods (login(authCookie), queryUserInfo2, getUser, isPrivacyAgreed) only forward
 * to other members, so an implementation supplies just the abstract ones.
 */
interface LoginSource {
    companion object LoginSourceFactory {
        @Volatile
        private var instance: LoginSource? = null

        /**
         * One source per process, made from the application context on the first call.
         */
        fun getInstance(context: Context): LoginSource =
            instance ?: synchronized(this) {
                // Checked again inside synchronized because another thread may have set instance
                // after the unlocked read; later calls ignore their context argument.
                instance ?: LoginSourceImpl(context.applicationContext).also { instance = it }
            }
    }

    fun updateUserInfo(nickName: String, sex: Int, city: String? = null, birthday: String, icon: String? = null, weixinOpenId: String? = null, qqOpenId: String? = null): Single<User>

    fun uploadAvatar(part: MultipartBody.Part): Single<JsonElement>

    /**
     * 获取启动配置
     */
    fun getAppConfig(refresh: Boolean = false): Single<AppConfig>

    /**
     *使用cookie登录
     */
    fun loginByCookie(authCookie: String): Single<User>

    /**
     *使用authCookie登录
     */
    fun loginByCookieDirect(authCookie: String): Single<User>

    /**
     * The passport auth cookie of the signed-in account (the access token the chat login takes).
     */
    fun retrieveAuthCookie(): Single<String>

    /**
     * Logs in to the app API with the passport auth cookie (see [loginByCookie]).
     */
    fun login(authCookie: String): Single<User> = loginByCookie(authCookie)

    /**
     * 访客登录 when [guest]: the app API's login with no passport account, which does not sign the user in;
     * otherwise the passport account's login ([loginByCookie]).
     */
    fun login(guest: Boolean): Single<User>

    /**
     * Backed by the "RN_PATH" preference; the getter returns "" when nothing was stored.
     */
    fun setRnBundleMd5(md5: String)
    fun getRnBundleMd5(): String

    fun cacheUser(user: User)

    /**
     * Emits true when every logout step ran, or false when any step threw.
     */
    fun logout(): Maybe<Boolean>
    /**
     * 更新昵称
     */
    fun updateNickname(nickName: String): Single<Boolean>
    /**
     * 获取勋章引用信息
     */
    fun medalList(colaId: String? = null, refresh: Boolean = true): Single<BadgeList>

    /**
     * 标记红点已读，[type] 默认为 audit
     */
    fun markRedDotAsRead(type: String = "audit")

    /**
     *获取游戏记录
     */
    fun queryGameLevelInfo(colaId: String? = null, refresh: Boolean = true): Single<GameLevelList>

    /**
     *获取游戏活动配置
     */
    fun getActivityConfig(): ActivityConfig?

    /**
     *发送礼物
     */
    fun sendGift(toColaId: String, giftId: Int, count: Int = 2, sourceType: Int = 0, effectNumber: Int): Single<JsonElement>

    /**
     * 礼物首次引导，读取后即消费掉
     *
     */
    fun consumeGiftFirst(): Boolean

    /**
     *首次点击聊天Tab，读取后即消费掉
     *
     */
    fun consumeFirstClickChatTab(): Single<Boolean>

    fun queryTaskStatus(taskId: Long): Single<Boolean>

    /**
     * The in-memory user, null until a login, queryUserInfo or cacheUser stores one, and null
     * again after logout.
     */
    fun getCurrentUser(): User?

    /**
     * 获取用户信息，未指定colaId且不刷新时使用缓存
     */
    fun queryUserInfo(colaId: String? = null, refresh: Boolean = false): Single<User>

    /**
     * The name most callers use for [queryUserInfo].
     */
    fun queryUserInfo2(colaId: String? = null, refresh: Boolean = false): Single<User> = queryUserInfo(colaId, refresh)

    /**
     * The signed-in user, from the cache unless [refresh] (see [queryUserInfo]).
     */
    fun getUser(colaId: String? = null, refresh: Boolean = false): Single<User> = queryUserInfo(colaId, refresh)

    /**
     * Reads the "isagree" flag from the agreement preferences, false when it was never written.
     */
    fun isAgreed(): Single<Boolean>

    fun isPrivacyAgreed(): Single<Boolean> = isAgreed()

    fun sendFirstChat(): Single<Boolean>

    fun medalTraces(colaId: String? = null, page: Int = 1): Single<MedalTracesResp>

    /**
     * Draws (acquires) the medal; true when the server granted it.
     */
    fun acquireBadge(medalId: Long): Single<Boolean>

    /**
     * All user state lives in this instance, so it relies on the factory above to be the only one
     * in the process.
     */
    class LoginSourceImpl(val context: Context) : LoginSource {
        companion object {
            private const val FIRST_CLICK_CHAT_TAB = "com.iqiyi.cola.login.model.FirstClickChatTab"
        }

        // Guards the paired writes of authCookie and currentUser in cacheUser and
        // saveUserCredentials.
        private val lock = Any()
        // Despite its name this holds the signed-in user's colaId, "" until a user is saved;
        // queryUserInfo compares it with a fetched user's colaId.
        @Volatile
        private var authCookie: String = ""
        private var currentUser: User? = null
        // Set only by getAppConfig's network branch; the error fallback's default config is never
        // cached.
        private var appConfig: AppConfig? = null
        private var activityConfig: ActivityConfig? = null
        // 按 baseUrl 复用 OkHttpClient 与 Retrofit
        private val loginApi: ColaApi = run {
            // Empty, so createClient adds no extra interceptors to the shared client.
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            // ApiClient.clients is keyed by base URL, so a client and Retrofit already built for
            // this URL are reused instead of created again.
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val okHttpClient = ApiClient.createClient(*interceptors)
                // Gson is built with BooleanAdapter registered for the primitive boolean type, and
                // calls are adapted through RxCallAdapterFactory.
                val retrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter())
                                .create()))
                        .addCallAdapterFactory(RxCallAdapterFactory.create())
                        .build()
                clientPair = Pair(okHttpClient, retrofit)
                // Published so any later builder for the same base URL finds this pair.
                ApiClient.clients[baseUrl] = clientPair
            }
            Logger.info("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            clientPair.second.create(ColaApi::class.java)
        }
        // Shares the agreement preferences file with isAgreed, the chat-tab flag, the gift flag
        // and the RN bundle md5.
        private val preferences: SharedPreferences =
            context.getSharedPreferences("com.iqiyi.cola.agreement", Context.MODE_PRIVATE)


        // The read runs on the io scheduler; any exception from the preferences read yields false
        // rather than an error.
        override fun isAgreed(): Single<Boolean> {
            return Single.create<Boolean> { emitter ->
                if (emitter.isDisposed) return@create
                try {
                    emitter.onSuccess(context.getSharedPreferences("com.iqiyi.cola.agreement", Context.MODE_PRIVATE).getBoolean("isagree", false))
                } catch (ignore: Exception) {
                    emitter.onSuccess(false)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

        // city is sent as location and icon as systemUserIconId; the returned user replaces the
        // cached one, so later cache reads see the edit.
        override fun updateUserInfo(nickName: String, sex: Int, city: String?, birthday: String, icon: String?, weixinOpenId: String?, qqOpenId: String?): Single<User> =
                loginApi.updateUserInfo(nickName = nickName, birthday = birthday, sex = sex, weixinOpenId = weixinOpenId,
                        qqOpenId = qqOpenId, location = city, systemUserIconId = icon).toResult().map {
                    saveUserCredentials(it)
                    it
                }

        override fun uploadAvatar(part: MultipartBody.Part): Single<JsonElement> =
                loginApi.uploadUserIcon(part).toResult()

        // Takes the authCookie field of the PassportInfo the passport facade emits.
        override fun retrieveAuthCookie(): Single<String> = PassportFacade.getPassportInfoFlow().map(PassportCookieMapper)

        // The cached branch returns Single.just directly, without the main-thread hop the network
        // branch adds.
        override fun getAppConfig(refresh: Boolean): Single<AppConfig> {
            if (!refresh && appConfig != null) {
                Log.d("LoginSource","getAppConfig cached : $appConfig")
                return Single.just(appConfig!!)
            }
            // The zip waits for config, version check and gift config. Each default icon URL
            // becomes Portrait(0, uri, index), so ["a", "b"] gives indexes 0 and 1, and null
            // defaultIcons leaves defaultPortrait null. appConfig is assigned as soon as the
            // config request succeeds, even if the zip later fails.
            return Singles.zip(loginApi.getConfig().toResult(false).map {
                it.defaultPortrait = it.defaultIcons?.mapIndexed { index, iconUrl ->
                    Portrait(0, Uri.parse(iconUrl), index)
                }
                this.appConfig = it
                Log.d("LoginSource","getAppConfig fromNetwork : $it")
                return@map it
            }, fetchVersionCheck(), fetchGiftConfig())
                    .map(AppConfigZipper)
                    .retry(4)
                    .onErrorReturn(AppConfigErrorFallback)
                    .observeOn(AndroidSchedulers.mainThread())
        }

        // Sends the channel ChannelUtil reads from the context.
        private fun fetchVersionCheck(): Single<CheckVersionResult> = loginApi
                .checkVersion(ChannelUtil.getChannel(context))
                .toResult()

        // A failed gift request never fails the zip; GiftConfigFallback substitutes its one-item
        // list.
        private fun fetchGiftConfig(): Single<List<GiftConfig>> = loginApi
                .getGiftConfig()
                .toResult().onErrorResumeNext(GiftConfigFallback)

        // An empty authCookie means the cookie is fetched from passport first; the user the API
        // returns is then saved as the signed-in one.
        override fun loginByCookie(authCookie: String): Single<User> {
            val cookieMono = if (TextUtils.isEmpty(authCookie)) {
                retrieveAuthCookie()
            } else {
                Single.just(authCookie)
            }
            return cookieMono.flatMap {
                loginApi.login(authCookie = it)
            }.toResult(false).map {
                saveUserCredentials(it)
                it
            }.observeOn(AndroidSchedulers.mainThread())
        }

        // The guest path sends an empty cookie and does not save the returned user, so the cache
        // and passport state stay unchanged. The other path passes "" so loginByCookie fetches the
        // passport cookie.
        override fun login(guest: Boolean): Single<User> =
                if (guest) loginApi.login(authCookie = "").toResult(false) else loginByCookie("")

        // Same cookie resolution and saving as loginByCookie, but calls the relogin endpoint.
        override fun loginByCookieDirect(authCookie: String): Single<User> {
            val cookieMono = if (TextUtils.isEmpty(authCookie)) {
                retrieveAuthCookie()
            } else {
                Single.just(authCookie)
            }
            return cookieMono.flatMap {
                loginApi.relogin(it)
            }.toResult(false).map {
                saveUserCredentials(it)
                it
            }.observeOn(AndroidSchedulers.mainThread())
        }

        // Unlike saveUserCredentials, this neither marks passport as logged in nor stamps the
        // user's authCookie.
        override fun cacheUser(user: User) {
            synchronized(lock) {
                this.authCookie = user.colaId
                this.currentUser = user
            }
        }

        // Runs under the lock so the stored id and current user change together. The field named
        // authCookie holds the colaId, while the user's own authCookie is taken from the passport
        // user-id stream (an Optional read at once), or "" when it holds nothing.
        private fun saveUserCredentials(it: User) = synchronized(lock) {
            // Runs on every save, including the ones made by queryUserInfo and updateUserInfo.
            PassportFacade.setLoggedIn(true)
            it.authCookie = PassportFacade.getUserIdStream().orElse("")
            authCookie = it.colaId
            currentUser = it
        }

        @SuppressLint("ApplySharedPref")
        override fun logout(): Maybe<Boolean> = Maybe.create { emitter ->
            if (emitter.isDisposed) return@create
            try {
                currentUser = null
                ChatClient.getInstance(context).reconnect()
                PassportFacade.logout()
                PingbackManager2.clearAccount()
                emitter.onSuccess(true)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onSuccess(false)
                emitter.onComplete()
            }
        }

        override fun updateNickname(nickName: String): Single<Boolean> {
            return loginApi.updateNickname(nickName).toBooleanResult()
        }

        // With no colaId, queryUserInfo() (cache or network) first supplies the signed-in user's
        // colaId.
        override fun medalList(colaId: String?, refresh: Boolean): Single<BadgeList> {
            return colaId?.let {
                loginApi.getUserMedalList(colaId).toResult()
            } ?: queryUserInfo()
                    .flatMap {
                        loginApi.getUserMedalList(it.colaId)
                    }.toResult()
        }

        // The cache answers only when refresh is false, no colaId is given and a user is cached;
        // anything else goes to the network.
        override fun queryUserInfo(colaId: String?, refresh: Boolean): Single<User> {
            if (!refresh && colaId == null && currentUser != null) {
                return Single.just(currentUser!!)
            }
            return loginApi.getUserInfo(colaId)
                    .toResult(false).map {
                        // A fetched user is saved only when it is the signed-in one: no colaId was
                        // asked for, or its colaId equals the stored id. Fetching "123" while
                        // "456" is stored leaves the cache alone.
                        if (colaId == null || authCookie == it.colaId) {
                            saveUserCredentials(it)
                        }
                        it
                    }.observeOn(AndroidSchedulers.mainThread())
        }

        // The server list is copied into a GameLevelList by GameRecordMapper.
        override fun queryGameLevelInfo(colaId: String?, refresh: Boolean): Single<GameLevelList> {
            return loginApi.getGameRecordRank(colaId).toResult().map(GameRecordMapper)
        }

        override fun getCurrentUser(): User? {
            // Mutates the cached user on each call, re-reading its authCookie from the passport
            // user-id stream.
            return currentUser?.also {
                it.authCookie = PassportFacade.getUserIdStream().orElse("")
            }
        }

        override fun markRedDotAsRead(type: String) {
            // Fire and forget: the subscription is not kept and errors are only logged.
            loginApi.markRedDotAsRead(type).subscribe({ }, { Log.d("LoginSource", "markRedDotAsRead error : $it") })
        }

        override fun getActivityConfig(): ActivityConfig? {
            return activityConfig
        }


        override fun consumeFirstClickChatTab(): Single<Boolean> {
            return Single.create<Boolean> { emitter ->
                if (emitter.isDisposed) return@create
                try {
                    // Defaults to true, so the first call returns true and writes false, and later
                    // calls return false; a preferences error also gives false.
                    val isFirst = preferences.getBoolean(FIRST_CLICK_CHAT_TAB, true)
                    if (isFirst) {
                        preferences.edit().putBoolean(FIRST_CLICK_CHAT_TAB, false).apply()
                    }
                    emitter.onSuccess(isFirst)
                } catch (e: Exception) {
                    emitter.onSuccess(false)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

        override fun sendFirstChat(): Single<Boolean> {
            // retry(3) resubscribes the raw request, allowing up to four attempts before
            // toBooleanResult sees an error.
            return loginApi.firstChat().retry(3).toBooleanResult()
        }

        override fun medalTraces(colaId: String?, page: Int): Single<MedalTracesResp> {
            return colaId?.let {
                loginApi.getMedalTraces(colaId, page).toResult()
            } ?: queryUserInfo()
                    .flatMap {
                        loginApi.getMedalTraces(it.colaId, page)
                    }.toResult()
        }

        // The API takes giftId before toColaId, the reverse of this method's parameters.
        override fun sendGift(toColaId: String, giftId: Int, count: Int, sourceType: Int, effectNumber: Int): Single<JsonElement> =
                loginApi.sendGift(giftId, toColaId, count, sourceType, effectNumber).toResult()

        override fun queryTaskStatus(taskId: Long): Single<Boolean> = loginApi.queryTaskStatus(taskId).toResult(false)

        override fun acquireBadge(medalId: Long): Single<Boolean> = loginApi.drawMedal(medalId).toResult()


        // Synchronous: false is written on every call, so only the first call ever returns true.
        override fun consumeGiftFirst(): Boolean {
            val isGiftFirst = preferences.getBoolean("isGiftFirst", true)
            preferences.edit().putBoolean("isGiftFirst", false).apply()
            return isGiftFirst

        }

        // getString may return null, which is turned into "".
        override fun getRnBundleMd5(): String = preferences.getString("RN_PATH", "") ?: ""

        override fun setRnBundleMd5(md5: String) {
            preferences.edit().putString("RN_PATH", md5).apply()
        }

        object PassportCookieMapper : io.reactivex.functions.Function<PassportInfo, String> {
            override fun apply(t: PassportInfo): String = t.authCookie
        }

        object AppConfigZipper : io.reactivex.functions.Function<Triple<AppConfig, CheckVersionResult, List<GiftConfig>>, AppConfig> {
            /**
             * Mutates and returns the config from the first slot, which is the same instance
             * getAppConfig cached, so the cache gains the version result and gift list.
             */
            override fun apply(t: Triple<AppConfig, CheckVersionResult, List<GiftConfig>>): AppConfig = t.first.also {
                it.checkVersionResult = t.second
                it.giftConfigs = t.third
            }
        }

        // Applied after retry(4) is exhausted, i.e. after five failed attempts of the whole zip;
        // it logs the error and returns a fresh default AppConfig.
        object AppConfigErrorFallback : io.reactivex.functions.Function<Throwable, AppConfig> {
            override fun apply(t: Throwable): AppConfig {
                Log.d("LoginSource", "getAppConfig netError : $t")
                t.printStackTrace()
                return AppConfig()
            }

        }

        // Replaces a failed gift request with a fixed one-item list, so giftConfigs is never left
        // empty by a network error.
        object GiftConfigFallback : io.reactivex.functions.Function<Throwable, SingleSource<out List<GiftConfig>>> {
            override fun apply(t: Throwable): Single<List<GiftConfig>> {
                return Single.just(listOf(GiftConfig(10, 1, "鲜花", 30, 10, "消耗10金币可送1次鲜花哦")))
            }
        }

        // Builds a new GameLevelList and adds every element in server order.
        object GameRecordMapper : io.reactivex.functions.Function<List<GameLevel>, GameLevelList> {
            override fun apply(t: List<GameLevel>): GameLevelList {
                return GameLevelList().apply { addAll(t) }
            }
        }
    }

}
