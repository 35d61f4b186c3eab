/*
 * Base activity for web pages. On creation it turns on cookies and writes a fixed set of device
 * and app cookies for url. It then adds login, fingerprint and location cookies later, as each
 * async source emits. The methods marked @JavascriptInterface can be called from page script.
 * WebView runs these on a background thread, so share and play hop to the UI thread where needed.
 * play checks login, loads the game record on an IO thread, compares its required stamina with the
 * current stamina, and either shows the insufficient-stamina dialog or opens the game by deep
 * link.
 */
package com.iqiyi.cola.h5

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.fingerprint.FingerprintProvider
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.gamehall.model.PhysicalItem
import com.iqiyi.cola.location.LocationError
import com.iqiyi.cola.location.Location
import com.iqiyi.cola.location.LocationProvider
import com.iqiyi.cola.main.MainTabTitleView
import com.iqiyi.cola.main.PhysicalInsufficientDialog
import com.iqiyi.cola.models.User
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.share.ShareDialogFragment
import com.iqiyi.cola.util.NetworkUtils
import com.iqiyi.cola.util.toast
import com.iqiyi.net.DeviceInfo
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

open class H5BaseActivity : PushDispatchActivity() {
    companion object

    var cookieSet: Boolean = false
    var statusCode = 0
    /**
     * Every setCookie call reads this when it runs, including the late async ones. Cookies
     * therefore go to whatever value url holds at each write, and it starts empty.
     */
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCookies()
    }

    private fun initCookies() {
        val cookieManager = CookieManager.getInstance()
        // Cookies are accepted before any are written, so the writes below are not dropped.
        cookieManager.setAcceptCookie(true)
        setCookies(cookieManager)
    }

    private fun setCookies(cookieManager: CookieManager) {
        val list = ArrayList<String>()
        list.add("apiKey=android")
        list.add("version=1.3.1")
        list.add("deviceId=" + DeviceInfo.getBaseIqid())
        list.add("userAgent=Android")
        list.add("netstat=2")
        list.add("iden=2")
        list.add("macAddr=02:00:00:00:00:00")
        list.add("platform=2")
        list.add("imei=2")
        list.add("" + PingbackManager2.deviceId)
        list.add("mkey=" + PingbackManager2.channel)
        list.add("brand=" + Build.MODEL)
        list.add( "" + NetworkUtils.getNetworkType(this@H5BaseActivity))
        list.add( "" + PingbackManager2.sourceType)
        for (cookie in list) {
            cookieManager.setCookie(url, cookie)
        }
        (applicationContext as QYGameApp).loginSource.queryUserInfo()
                .subscribe({ user: User ->
                    cookieManager.setCookie(url, "authCookie=" + user.authCookie)
                    cookieManager.setCookie(url, "passportId=" + user.passportId)
                    cookieManager.setCookie(url, "colaId=" + user.colaId)
                }, PrintStackTraceConsumer)
        // Fingerprint failures are dropped silently.
        FingerprintProvider.fetchFingerprint()
                .subscribe( { deviceId: String ->
                    cookieManager.setCookie(url, "" + deviceId)
                }, IgnoreErrorConsumer)
        LocationProvider.locate(applicationContext, 600000).subscribeBy(onError = PrintThrowableFunction, onNext = { locationInfo: Location ->
            if ((locationInfo.locationError == LocationError.LOCATION_SUCCESS) || (locationInfo.locationError == LocationError.LOCATION_SUCCESS_OFFLINE)) {
                cookieManager.setCookie(url, "longitude=" + locationInfo.longitude.toString())
                cookieManager.setCookie(url, "latitude=" + locationInfo.latitude.toString())
            }
        })
    }



    @JavascriptInterface
    fun share(title: String, description: String, iconUrl: String, content: String) {
        // When a share completes, the page's own shareSucceed function is called with the share
        // type.
        ShareDialogFragment.newInstance(title, description, iconUrl, content).setShareResultListener(object :ShareDialogFragment.ShareResultListener {
            override fun onShared(shareType: Int) {
                findViewById<WebView>(ViewIds.Id.webView).loadUrl("javascript:shareSucceed(" + shareType + ");")
            }

        }).showAllowingStateLoss(supportFragmentManager, "CommonShareDialogFragment");
    }

    @JavascriptInterface
    fun play(gameId: String) {
        if (PassportFacade.isLoggedIn()) {
            // Single.just(1) only serves to move the database lookup onto the IO scheduler and off
            // the main thread.
            Single.just(1)
                    .subscribeOn(Schedulers.io())
                    .subscribe( {
                        // A non-numeric gameId or an unknown game throws here. The error goes to
                        // SilentErrorConsumer, so the call simply does nothing.
                        val gameDetail = GameMetaDatabase.getInstance(this).gameDetailDao.findById(Integer.parseInt(gameId))!!
                        val physical: PhysicalItem? = MainTabTitleView.physicalItem
                        // With no known stamina the default is 100. For example, requiredSp 5
                        // against staminaPoints 3 shows the dialog. With physical null, the game
                        // opens unless requiredSp is above 100.
                        var physicalPoint = 100
                        if (physical != null) {
                            physicalPoint = physical.staminaPoints
                        }
                        if (gameDetail.requiredSp > physicalPoint) {
                            runOnUiThread { PhysicalInsufficientDialog.show(supportFragmentManager) }
                        } else {
                            runOnUiThread {
                                try {

                                    runOnUiThread {
                                        startActivity(
                                                Intent().apply {
                                                    putExtra("gameDetail", gameDetail)
                                                    data = Uri.parse("cola://com.iqiyi.cola/game?gameId=" + gameDetail.gameId + "&source=1")

                                                })
                                    }
                                } catch (e: Exception) {
                                    toast("")
                                }
                            }
                        }
                    }, SilentErrorConsumer)
        } else {
            // For a logged-out user this sends a type "20" pingback for the passport block and
            // calls PassportFacade instead of launching the game.
            PingbackManager2
                    .send(PingbackManager2.buildPingback(type = "20", map = mapOf(Pair("rpage", "colaunlog"),
                            Pair("block", "colaunlog_passport"),
                            Pair("position", "0"),
                            Pair("rseat", "indexgame"))))
            PassportFacade.initWithContext(this)
        }
    }

    /**
     * Discards the error.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }

    /**
     * Used as the onError function for subscribeBy, which takes a Kotlin function and not an Rx
     * Consumer.
     */
    private object PrintThrowableFunction : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * Prints the error and continues.
     */
    private object PrintStackTraceConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Discards the error.
     */
    private object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }
}
