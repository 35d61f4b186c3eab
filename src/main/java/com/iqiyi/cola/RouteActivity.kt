/*
 * Routes a deep link by its second path segment. gameCenter may start a team match, integral may
 * mark a passport user for points, and main opens MainActivity. Every branch ends in finish(), and
 * gameCenter and integral open MainActivity first only when it isn't active. The companion
 * sharedData map carries link values across activity instances: UserCheckConsumer stores the
 * gameCenter ids, the integral branch stores its parameters when no one is logged in, and
 * startTeamMatchIfDownloaded reads the ids back. The team match waits for the game download, loads
 * the stored game detail on an IO thread and returns to the UI thread to open PreGameActivity.
 */
package com.iqiyi.cola

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.bonus.BonusApi
import com.iqiyi.cola.game.PreGameActivity
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.GameHallActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.passport.base.PassportInfo
import com.iqiyi.cola.util.ConsumingMap
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.requestCache
import com.iqiyi.net.createClient
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import com.liulishuo.okdownload.StatusUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

/**
 * Handles deep links shaped like /page/<target>. This activity finishes after every link.
 */
class RouteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleUri's parameter is non-null, so Kotlin's null check throws here if the intent
        // carries no data URI.
        val data = intent.data
        handleUri(data)
    }

    private fun handleUri(uri: Uri) {
        val pathSegments = uri.pathSegments
        // Only a first segment of "page" followed by a second segment is routed. Other URIs are
        // not routed; this activity just finishes.
        if (pathSegments != null && pathSegments.size > 0 && pathSegments[0] == "page" && pathSegments.size > 1) {
            when {
                pathSegments[1] == "gameCenter" -> {
                    // A missing query parameter comes back as null and is passed on as is. For
                    // /page/gameCenter?gameId=12&teamRoomId=34 these are "12" and "34", which are
                    // later parsed to the Int 12 and the Long 34.
                    val gameId = uri.getQueryParameter("gameId")
                    val teamRoomId = uri.getQueryParameter("teamRoomId")
                    (application as QYGameApp).loginSource
                            .queryUserInfo2()
                            .subscribe(UserCheckConsumer(gameId, teamRoomId), ErrorIgnorer)
                    // The team match starts here only when sharedData already holds both ids,
                    // which UserCheckConsumer stores for a user with a non-empty colaId. When
                    // MainActivity isn't active, no match is started and MainActivity is opened
                    // instead.
                    if (MainActivity.isActive) {
                        startTeamMatchIfDownloaded()
                        finish()
                    } else {
                        startActivity(Intent(this@RouteActivity, MainActivity::class.java))
                        finish()
                    }
                }
                pathSegments[1] == "integral" -> {
                    // Example: /page/integral?from=get&passportId=p1, while logged in as p1, sends
                    // the mark request. Any other pair only logs, and both cases then route the
                    // same way.
                    val from = uri.getQueryParameter("from")
                    val passportId = uri.getQueryParameter("passportId")
                    if (PassportFacade.isLoggedIn()) {
                        PassportFacade.getPassportInfoFlow()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<PassportInfo> { passportInfo ->
                                    if (passportInfo.passportId == passportId && from == "get") {
                                        Logger.instance.debug("RouteActivity", "标记积分用户")
                                        // One OkHttp client and Retrofit instance is cached per base URL
                                        val baseUrl = ApiConfig.baseUrl
                                        // On a cache miss, a client and a Retrofit instance are
                                        // built and stored under baseUrl. The Gson converter has
                                        // BooleanAdapter registered for Boolean.
                                        var clientPair = requestCache[baseUrl]
                                        if (clientPair == null) {
                                            val client = createClient()
                                            val retrofit = Retrofit.Builder()
                                                    .baseUrl(baseUrl)
                                                    .client(client)
                                                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                                                            .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                                                            .create()))
                                                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                                                    .build()
                                            clientPair = Pair(client, retrofit)
                                            requestCache[baseUrl] = clientPair
                                        }
                                        Logger.instance.debug("okhttp_create",
                                                "create: " + baseUrl + "  httpClientSize = " + requestCache.size)
                                        // The result goes to PingbackConsumer on success and to
                                        // MarkErrorIgnorer on failure; the routing below does not
                                        // depend on either.
                                        clientPair.second.create(BonusApi::class.java)
                                                .mark()
                                                .toResult(true)
                                                .subscribe(PingbackConsumer, MarkErrorIgnorer)
                                    } else {
                                        Logger.instance.debug("RouteActivity", "非积分标记账号登陆")
                                    }
                                    // Finishing happens inside the passport callback, so on this
                                    // path the activity stays open until the passport flow emits
                                    // or fails.
                                    if (MainActivity.isActive) {
                                        finish()
                                    } else {
                                        startActivity(Intent(this@RouteActivity, MainActivity::class.java))
                                        finish()
                                    }
                                }, Consumer<Throwable> { e ->
                                    PassportErrorIgnorer.accept(e)
                                    if (MainActivity.isActive) {
                                        finish()
                                    } else {
                                        startActivity(Intent(this@RouteActivity, MainActivity::class.java))
                                        finish()
                                    }
                                })
                    } else {
                        // Without a login, the parameters are kept in sharedData, null values
                        // included, instead of being checked. This branch sends no mark request.
                        sharedData["com.iqiyi.cola.RouteActivity.from"] = from
                        sharedData["com.iqiyi.cola.RouteActivity.passportId"] = passportId
                        if (MainActivity.isActive) {
                            finish()
                        } else {
                            startActivity(Intent(this@RouteActivity, MainActivity::class.java))
                            finish()
                        }
                    }
                }
                // Opens MainActivity without checking isActive, unlike the other targets.
                pathSegments[1] == "main" -> {
                    startActivity(Intent(this@RouteActivity, MainActivity::class.java))
                    finish()
                }
                else -> finish()
            }
        } else {
            finish()
        }
    }

    companion object {
        /**
         * Lives in the companion, so its values outlive the RouteActivity that stored them and are
         * shared by every instance in the process. Keys are full string names, and a key may hold
         * null.
         */
        val sharedData = ConsumingMap<String, Any?>()
    }

    /**
     * Needs both ids in sharedData; otherwise it does nothing. A key that is present with a null
     * value still passes containsKey, and "null".toInt() then throws NumberFormatException.
     */
    private fun startTeamMatchIfDownloaded() {
        if (sharedData.containsKey("com.iqiyi.cola.RouteActivity.gameId")
                && sharedData.containsKey("com.iqiyi.cola.RouteActivity.teamRoomId")) {
            val gameId = sharedData["com.iqiyi.cola.RouteActivity.gameId"].toString().toInt()
            // The callback gets the download status. Only COMPLETED goes on to load the detail;
            // any other status shows a not-downloaded toast. Both branches post UI work through
            // runOnUiThread, so it does not matter which thread calls back.
            GameAssetManager.getInstance(this)
                    .startDownloadTask(gameId) { gameDetailTask, gameStatus ->
                        if (gameStatus == StatusUtil.Status.COMPLETED) {
                            // Single.just only moves the database reads onto Schedulers.io(); its
                            // empty string value is unused.
                            Single.just("")
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(Consumer<String> {
                                        // The !! throws when no stored detail has this gameId.
                                        val gameDetail = GameMetaDatabase.getInstance(this@RouteActivity)
                                                .gameDetailDao.findById(gameId)!!
                                        val roleStore = GameMetaDatabase.getInstance(this@RouteActivity)
                                                .linkedDao
                                        val roleList = arrayListOf<Any>().apply {
                                            addAll(roleStore.loadRoles(gameDetail.roleInfoList))
                                        }
                                        runOnUiThread {
                                            // While a GameHallActivity is in ActivityStack, the
                                            // team match is refused with a toast instead of
                                            // opening PreGameActivity.
                                            if (ActivityStack.findActivity(GameHallActivity::class) != null) {
                                                ToastUtils.show(this@RouteActivity, R.string.team_match_unavailable)
                                            } else {
                                                // teamRoomId is parsed from the stored string to a
                                                // Long. gameDetail is passed whole as an extra, so
                                                // its type must be one that Intent.putExtra accepts.
                                                val intent = Intent(this@RouteActivity, PreGameActivity::class.java).apply {
                                                    putExtra("gameId", gameDetail.gameId)
                                                    putExtra("teamRoomId", sharedData["com.iqiyi.cola.RouteActivity.teamRoomId"].toString().toLong())
                                                    putExtra("gameDetail", gameDetail)
                                                }
                                                startActivity(intent)
                                            }
                                        }
                                    }, SingleErrorIgnorer)
                        } else {
                            runOnUiThread {
                                ToastUtils.show(this@RouteActivity, "游戏还未下载哦")
                            }
                        }
                    }
        }
    }
}
