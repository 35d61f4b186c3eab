/*
 * Hosts one web page built from fragment arguments. newInstance packs the url, title, query params
 * and title-bar flag into a Bundle. onCreateView builds a vertical layout with the optional title
 * above a WebView, and onViewCreated then loads the url with the params appended. The host calls
 * canGoBack and goBack to step back through the page history, and onDestroyView releases the
 * WebView.
 */
package com.iqiyi.cola.user

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows a settings page (agreement, privacy policy…) in a WebView. The params are added to the
 * url as query parameters; with showTitleBar the title is shown above the page.
 */
class UserSettingWebviewFragment : Fragment() {

    private var webView: WebView? = null

    companion object {
        private const val ARG_URL = "com.iqiyi.cola.user.UserSettingWebviewFragment.Url"
        private const val ARG_TITLE = "com.iqiyi.cola.user.UserSettingWebviewFragment.Title"
        private const val ARG_PARAMS = "com.iqiyi.cola.user.UserSettingWebviewFragment.Params"
        private const val ARG_SHOW_TITLE = "com.iqiyi.cola.user.UserSettingWebviewFragment.ShowTitle"

        /**
         * Arguments go in a Bundle rather than constructor parameters, so they survive the
         * fragment being recreated by its manager; params may be null.
         */
        fun newInstance(url: String, title: String, params: HashMap<String, String>?, showTitleBar: Boolean): UserSettingWebviewFragment {
            return UserSettingWebviewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TITLE, title)
                    putSerializable(ARG_PARAMS, params)
                    putBoolean(ARG_SHOW_TITLE, showTitleBar)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val title = arguments?.getString(ARG_TITLE).orEmpty()
        // The title is set on the host activity whether or not the title bar is shown.
        activity?.title = title
        if (arguments?.getBoolean(ARG_SHOW_TITLE, false) == true) {
            root.addView(TextView(context).apply {
                text = title
                textSize = 17f
                setPadding(0, 24, 0, 24)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val web = WebView(context)
        web.webViewClient = WebViewClient()
        // Height 0 with weight 1 lets the WebView fill whatever height the optional title leaves.
        root.addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        webView = web
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString(ARG_URL).orEmpty()
        @Suppress("UNCHECKED_CAST")
        val params = arguments?.getSerializable(ARG_PARAMS) as HashMap<String, String>?
        if (url.isNotEmpty()) {
            // Params are appended after any query already in the url and encoded by Uri.Builder,
            // so "a/b?x=1" with {k: "v w"} loads "a/b?x=1&k=v%20w". An empty url loads nothing.
            val builder = Uri.parse(url).buildUpon()
            params?.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
            webView?.loadUrl(builder.build().toString())
        }
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun goBack() {
        webView?.goBack()
    }

    override fun onDestroyView() {
        // The WebView is destroyed and dropped with the view, so canGoBack returns false and
        // goBack does nothing until a new view is created.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
