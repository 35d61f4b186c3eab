/*
 * Shows a fixed web page in a WebView under a custom title bar, and swaps in an error panel when
 * the main page fails to load. onCreate must set the layout first, because each setup step uses
 * its views. The error callbacks store a flag in cookieSet and the error code in statusCode.
 * onPageFinished reads them to choose between the page, noNetLl and loadFailLl. A retry click
 * clears both fields and reloads.
 */
package com.iqiyi.cola.h5.lottery

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.iqiyi.cola.R
import com.iqiyi.cola.h5.H5BaseActivity
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.ScreenUtils
import kotlinx.android.synthetic.main.activity_lottery_records.*

class LotteryRecordsActivity : H5BaseActivity() {

    init {
        url = "https://h5.example/activity/lottery/index.html#/records"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lottery_records)

        initCookies()
        setupWebView()
        setupRetryListeners()
    }

    private fun initCookies() {
        // The top margin pushes the title row below the status bar; the cast assumes its parent is
        // a LinearLayout.
        titleBarRl.layoutParams.let {
            (it as LinearLayout.LayoutParams).topMargin = ScreenUtils.getStatusBarHeight(this)
        }
        // Title bar spans the status bar plus a 44dp bar.
        titleBar.layoutParams.apply {
            height = ScreenUtils.getStatusBarHeight(this@LotteryRecordsActivity) +
                    DensityUtils.dpToPx(this@LotteryRecordsActivity, 44f)
        }
        backIv.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupWebView() {
        webView.settings.javaScriptEnabled = true
        // Exposes this activity to page scripts under the name COLA.
        webView.addJavascriptInterface(this, "COLA")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                Logger.instance.debug("H5BaseActivity", "onPageFinished: $url")
                // When cookieSet is true the page is hidden and an error panel shown: noNetLl
                // for code -2, loadFailLl for any other code.
                if (cookieSet) {
                    webView.visibility = View.GONE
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
                // Only main-frame errors count, so a failed image or script leaves the page shown.
                // The API 23 split makes sure only one of the two overloads handles a given error.
                if (Build.VERSION.SDK_INT >= 23 && request.isForMainFrame) {
                    Logger.instance.debug("H5BaseActivity", "onReceivedError: ${error.description}")
                    cookieSet = true
                    statusCode = error.errorCode
                }
            }

            // Older devices report load errors only through this overload.
            @Suppress("DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Gives pre-23 errors the same treatment as the newer overload, so onPageFinished
                // sees the same fields on every API level.
                if (Build.VERSION.SDK_INT < 23) {
                    Logger.instance.debug("H5BaseActivity", "onReceivedError: $description")
                    cookieSet = true
                    statusCode = errorCode
                }
            }
        }
        // Loads the address set in init, since the base class holds url.
        webView.loadUrl(url)
    }

    private fun setupRetryListeners() {
        noNetLl.setOnClickListener {
            // Clears the error state before reloading, so the next onPageFinished shows the page
            // unless a new error arrives. Until then all three views stay hidden. For example, a
            // reload that fails again with code -2 brings noNetLl back.
            cookieSet = false
            statusCode = 0
            webView.visibility = View.GONE
            loadFailLl.visibility = View.GONE
            noNetLl.visibility = View.GONE
            webView.reload()
        }

        // Same reset and reload as the no-network panel, so both panels retry the same way.
        loadFailLl.setOnClickListener {
            cookieSet = false
            statusCode = 0
            webView.visibility = View.GONE
            loadFailLl.visibility = View.GONE
            noNetLl.visibility = View.GONE
            webView.reload()
        }
    }
}
