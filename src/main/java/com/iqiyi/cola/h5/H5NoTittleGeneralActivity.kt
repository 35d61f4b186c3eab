/*
 * Loads the url from the launching intent in a full-screen WebView with a loading animation and
 * retry panels, without a title bar. The error callbacks record a main-document failure in the
 * inherited cookieSet and statusCode fields. onPageFinished reads them to show either the page or
 * a panel, and tapping a panel clears them and reloads. Script in the page reaches action and back
 * through the object named COLA.
 */
package com.iqiyi.cola.h5

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bumptech.glide.Glide
import com.iqiyi.cola.R
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.supercompetition.jumpFromType
import kotlinx.android.synthetic.main.activity_h5_no_tittle_general.*

class H5NoTittleGeneralActivity : H5BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The url is read first: H5BaseActivity.onCreate sets the app's cookies for it.
        url = intent.getStringExtra("bundle_url")

        super.onCreate(savedInstanceState)

        // The layout is set before any synthetic view reference, such as loadingIv on the next
        // line.
        setContentView(R.layout.activity_h5_no_tittle_general)
        Glide.with(loadingIv).asGif().load(R.drawable.anim_loading).into(loadingIv)

        initWebView()
        initRetryButtons()
    }

    private fun initWebView() {

        val settings = webView.settings
        settings.javaScriptEnabled = true
        webView.addJavascriptInterface(this, "COLA")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                Logger.debug("H5BaseActivity", "onPageFinished: $url")

                loadingLl.visibility = View.GONE

                // True means an error callback fired since the last retry, so the page stays
                // hidden even though loading finished.
                if (cookieSet) {

                    webView.visibility = View.GONE

                    // 没网
                    if (statusCode == -2) {
                        loadFailLl.visibility = View.GONE
                        noNetLl.visibility = View.VISIBLE
                    } else {
                        loadFailLl.visibility = View.VISIBLE
                        noNetLl.visibility = View.GONE
                    }

                } else {
                    webView.visibility = View.VISIBLE
                }

            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Newer releases report errors through this overload for every resource, so only
                // main-frame failures are kept; older releases use the overload below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame) {
                    Logger.debug("H5BaseActivity", "onReceivedError: " + error.description)
                    cookieSet = true
                    statusCode = error.errorCode
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Logger.debug("H5BaseActivity", "onReceivedError: $description")
                    cookieSet = true
                    statusCode = errorCode
                }
            }

        }

        webView.loadUrl(url)

    }


    private fun initRetryButtons() {
        // Both panels retry the same way, and resetting the fields before the reload stops a stale
        // error from hiding a page that now loads.
        noNetLl.setOnClickListener {
            cookieSet = false
            statusCode = 0
            webView.visibility = View.GONE
            loadFailLl.visibility = View.GONE
            noNetLl.visibility = View.GONE
            webView.reload()
        }

        loadFailLl.setOnClickListener {
            cookieSet = false
            statusCode = 0
            webView.visibility = View.GONE
            loadFailLl.visibility = View.GONE
            noNetLl.visibility = View.GONE
            webView.reload()
        }
    }

    @JavascriptInterface
    fun action(type: Int, jsonObject: String) {
        // Script calls arrive off the UI thread, so the jump runs through runOnUiThread.
        runOnUiThread(Runnable { jumpFromType(type, jsonObject) })
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @JavascriptInterface
    fun back() {
        // WebView history must be read on the UI thread; with no history left, the activity
        // finishes.
        runOnUiThread(Runnable {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        })
    }

    companion object

}
