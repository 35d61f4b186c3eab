/*
 * Hosts a web guide page in a WebView, shows an animated loading view until the first page finish,
 * and passes the game details from GameAssetManager to the page as JSON. The WebViewClient's error
 * callbacks record a main-frame failure in the inherited cookieSet and statusCode fields, and
 * onPageFinished reads them to show either the page or one of two failure panels. Tapping a
 * failure panel clears both fields and reloads, so the next onPageFinished decides again. The page
 * can also pull the data by calling ready() through the COLA bridge, and each resume asks the page
 * to run window.update.
 */
package com.iqiyi.cola.h5.guide

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.h5.H5BaseActivity
import com.iqiyi.cola.log.Logger

class GuideActivity: H5BaseActivity() {

    /**
     * The inherited url is set at construction so it is already in place when setupWebView loads
     * it during onCreate.
     */
    init {
        url = "https://h5.example/guide/index.html"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.iqiyi.cola.R.layout.activity_guide)
        // The GIF plays in loadingIv until onPageFinished hides its parent loadingLl, which
        // happens after a success and after a failure alike.
        Glide.with(findViewById<ImageView>(ViewIds.Id.loadingIv)).asGif()
                .load(com.iqiyi.cola.R.drawable.anim_loading)
                .into(findViewById<ImageView>(ViewIds.Id.loadingIv))
        initCookies()
        setupWebView()
        setupRetryClicks()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one before the page has finished loading; the
        // try/catch keeps a page without window.update from raising a script error.
        findViewById<WebView>(ViewIds.Id.webView).loadUrl("javascript:(function() {"
                + "try {"
                + "window.update();"
                + "} catch (exception) {"
                + "}"
                + "})()")
    }

    private fun initCookies() {
        findViewById<ImageView>(ViewIds.Id.backIv).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupWebView() {
        val webView = findViewById<WebView>(ViewIds.Id.webView)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true

        // Exposes this activity to page scripts as COLA so the page can call ready(); only methods
        // marked @JavascriptInterface are reachable from the page.
        findViewById<WebView>(ViewIds.Id.webView).addJavascriptInterface(this, "COLA")

        webView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                Logger.instance.debug("H5BaseActivity", "onPageFinished: " + url)
                findViewById<LinearLayout>(ViewIds.Id.loadingLl).visibility = View.GONE
                // onPageFinished also fires after a failed load, so it reads the flags the error
                // callbacks set for that load; cookieSet is true only when a main-frame error was
                // recorded.
                if (cookieSet) {
                    findViewById<WebView>(ViewIds.Id.webView).visibility = View.GONE
                    // A failed host lookup is shown as "no network"
                    if (statusCode == ERROR_HOST_LOOKUP) {
                        findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.VISIBLE
                        findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.GONE
                    }
                } else {
                    findViewById<WebView>(ViewIds.Id.webView).visibility = View.VISIBLE
                    // The details are serialized with Gson and assigned as a literal, so a list
                    // becomes window.gameData = [...], and a null value gives window.gameData =
                    // null.
                    var gameData = Gson().toJson(GameAssetManager.getInstance(this@GuideActivity).gameDetails)
                    findViewById<WebView>(ViewIds.Id.webView).loadUrl("javascript:(function() {"
                        + "window.gameData = " + gameData + ";"
                        + "})()")
                }
            }

            override fun onReceivedError(view: WebView, req: WebResourceRequest, error: WebResourceError) {
                // Only main-frame failures count, so a broken image or script inside an otherwise
                // loaded page does not replace it with a failure panel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame) {
                    Logger.instance.debug("H5BaseActivity", "onReceivedError: " + error.description.toString())
                    cookieSet = true
                    statusCode = error.errorCode
                }
            }


            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // The two SDK checks exclude each other, so on any device an error is recorded
                // through one overload only; this older callback has no request and cannot filter
                // by frame.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Logger.instance.debug("H5BaseActivity", "onReceivedError: " + description.toString())
                    cookieSet = true
                    statusCode = errorCode
                }
            }
        })

        // Loading starts only after the client and the bridge are attached, otherwise the first
        // page's callbacks and the COLA object would be missed.
        findViewById<WebView>(ViewIds.Id.webView).loadUrl(url)
    }

    private fun setupRetryClicks() {
        findViewById<LinearLayout>(ViewIds.Id.noNetLl).setOnClickListener(object : View.OnClickListener {

            // Both flags must be cleared before the reload, or the next onPageFinished would see
            // the stale error and show a failure panel even after a success; the screen stays
            // blank until that callback chooses a view.
            override fun onClick(v: View) {
                cookieSet = false
                statusCode = 0
                findViewById<WebView>(ViewIds.Id.webView).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.GONE
                findViewById<WebView>(ViewIds.Id.webView).reload()
            }
        })
        findViewById<LinearLayout>(ViewIds.Id.loadFailLl).setOnClickListener(object : View.OnClickListener {

            // Same reset as the no-network panel, so either panel retries in the same way.
            override fun onClick(v: View) {
                cookieSet = false
                statusCode = 0
                findViewById<WebView>(ViewIds.Id.webView).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.GONE
                findViewById<WebView>(ViewIds.Id.webView).reload()
            }
        })
    }


    // Called from the page's JavaScript once it is ready to receive the game data
    @JavascriptInterface
    fun ready() {
        // Bridge calls arrive on a WebView background thread, so the JSON is built here while the
        // WebView call is posted to the UI thread, which WebView requires.
        var gameData = Gson().toJson(GameAssetManager.getInstance(this).gameDetails)
        runOnUiThread(object : Runnable {

            override fun run() {
                // Unlike onPageFinished, this path calls the page's own window.setGameData
                // function with the JSON as its argument.
                findViewById<WebView>(ViewIds.Id.webView).loadUrl("javascript:(function() {"
                    + "window.setGameData(" + gameData + ");"
                    + "})()")
            }
        })
    }
}
