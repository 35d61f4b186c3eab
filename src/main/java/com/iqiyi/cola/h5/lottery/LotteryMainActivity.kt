/*
 * Shows the lottery main page in a WebView below a title bar, switching between a normal title bar
 * with the page and a failure title bar with a no-network or load-failure panel. Error callbacks
 * record main-frame failures in the inherited cookieSet and statusCode fields, and onPageFinished
 * turns them into that choice. Loading starts in onResume rather than onCreate: the first resume
 * loads url and later ones reload, with both flags cleared first, so returning from
 * LotteryRecordsActivity or from the background refreshes the page. Both title bars offer a back
 * button and a link to LotteryRecordsActivity.
 */
package com.iqiyi.cola.h5.lottery

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.h5.H5BaseActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.ToastUtils

class LotteryMainActivity: H5BaseActivity() {

    init {
        url = "https://h5.example/activity/lottery/index.html#/main"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initCookies and setupWebView look up their views;
        // neither of them starts a load, onResume does.
        setContentView(com.iqiyi.cola.R.layout.activity_lottery_main)
        initCookies()
        setupWebView()
        setupRetryClicks()
    }

    override fun onResume() {
        super.onResume()
        // Clearing here drops an error left over from an earlier load, so the new load starts with
        // no recorded failure.
        cookieSet = false
        statusCode = 0
        // url stays null until the WebView has loaded something, which singles out the first
        // resume after onCreate.
        if (findViewById<WebView>(ViewIds.Id.webView).url == null) {
            findViewById<WebView>(ViewIds.Id.webView).loadUrl(url)
        } else {
            findViewById<WebView>(ViewIds.Id.webView).reload()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initCookies() {
        (findViewById<RelativeLayout>(ViewIds.Id.titleBarRlNormal).layoutParams as LinearLayout.LayoutParams).topMargin = ScreenUtils.getStatusBarHeight(this)
        // The row above is pushed below the status bar, and this height adds dp2px of 95 on top of
        // that inset, e.g. a 72 px status bar and 285 px from dp2px give 357 px; the cast above
        // throws ClassCastException unless titleBarRlNormal sits in a LinearLayout.
        findViewById<LinearLayout>(ViewIds.Id.titleBarNormal).layoutParams.height = ScreenUtils.getStatusBarHeight(this) + ToastUtils.dp2px(this, 95f).toInt()
        (findViewById<RelativeLayout>(ViewIds.Id.titleBarRlFail).layoutParams as LinearLayout.LayoutParams).topMargin = ScreenUtils.getStatusBarHeight(this)
        // The failure bar follows the same scheme with 44, e.g. 72 + 132 = 204 px.
        findViewById<LinearLayout>(ViewIds.Id.titleBarFail).layoutParams.height = ScreenUtils.getStatusBarHeight(this) + ToastUtils.dp2px(this, 44f).toInt()

        // Each bar gets its own back and records handlers because only one of the two bars is
        // visible at a time.
        findViewById<ImageView>(ViewIds.Id.backIvNormal).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(ViewIds.Id.backIvFail).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(ViewIds.Id.recordsTvNormal).setOnClickListener {
            startActivity(Intent(this, LotteryRecordsActivity::class.java))
        }

        findViewById<TextView>(ViewIds.Id.recordsTvFail).setOnClickListener {
            startActivity(Intent(this, LotteryRecordsActivity::class.java))
        }
    }

    private fun setupWebView() {
        val webView = findViewById<WebView>(ViewIds.Id.webView)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true

        findViewById<WebView>(ViewIds.Id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Exposes this activity to page scripts as COLA; only its methods marked
        // @JavascriptInterface are callable from the page.
        findViewById<WebView>(ViewIds.Id.webView).addJavascriptInterface(this, "COLA")

        (webView.layoutParams as RelativeLayout.LayoutParams).topMargin = ToastUtils.dp2px(this, 44f).toInt() + ScreenUtils.getStatusBarHeight(this)

        // The WebView sits below the status bar plus dp2px of 44, the same offset as the failure
        // bar, e.g. 72 + 132 = 204 px, and its params must be RelativeLayout ones for the cast
        // above; no load starts here because onResume issues it after this client is set.
        webView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                Logger.instance.debug("H5BaseActivity", "onPageFinished: " + url)
                // After a failure the failure bar replaces the normal one, so back and records
                // stay reachable while the page is hidden.
                if (cookieSet) {
                    findViewById<WebView>(ViewIds.Id.webView).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.Id.titleBarNormal).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.Id.titleBarFail).visibility = View.VISIBLE
                    // A failed host lookup is shown as "no network"
                    if (statusCode == ERROR_HOST_LOOKUP) {
                        findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.VISIBLE
                        findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.GONE
                    }
                } else {
                    // A clean load restores the normal bar, which also undoes a failure state left
                    // by an earlier load.
                    findViewById<WebView>(ViewIds.Id.webView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.Id.titleBarNormal).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.Id.titleBarFail).visibility = View.GONE
                }
            }

            override fun onReceivedError(view: WebView, req: WebResourceRequest, error: WebResourceError) {
                // Only main-frame failures count, so a broken sub-resource does not hide an
                // otherwise loaded page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame) {
                    Logger.instance.debug("H5BaseActivity", "onReceivedError: " + error.description.toString())
                    cookieSet = true
                    statusCode = error.errorCode
                }
            }


            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // The SDK checks exclude each other, so on any device an error is recorded through
                // one overload only; this older callback cannot tell a main-frame request from a
                // sub-resource.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Logger.instance.debug("H5BaseActivity", "onReceivedError: " + description.toString())
                    cookieSet = true
                    statusCode = errorCode
                }
            }
        })
    }

    private fun setupRetryClicks() {
        findViewById<LinearLayout>(ViewIds.Id.noNetLl).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Flags are cleared before the reload so the next onPageFinished does not see the
                // old error; the failure bar stays up during the reload, keeping back and records
                // usable while the content is hidden.
                cookieSet = false
                statusCode = 0
                findViewById<WebView>(ViewIds.Id.webView).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.titleBarNormal).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.titleBarFail).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.GONE
                findViewById<WebView>(ViewIds.Id.webView).reload()
            }
        })
        findViewById<LinearLayout>(ViewIds.Id.loadFailLl).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Same reset as the no-network panel, so either panel retries in the same way.
                cookieSet = false
                statusCode = 0
                findViewById<WebView>(ViewIds.Id.webView).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.titleBarNormal).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.titleBarFail).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.Id.loadFailLl).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.Id.noNetLl).visibility = View.GONE
                findViewById<WebView>(ViewIds.Id.webView).reload()
            }
        })
    }
}
