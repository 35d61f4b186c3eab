package com.iqiyi.cola.user.utils

import android.content.Context
import android.os.Build
import android.support.v7.widget.AppCompatTextView
import android.text.Html
import android.util.AttributeSet
import android.view.View

/**
 * A text view that shows an HTML document kept as a raw resource and hands taps on its links to
 * a listener (see [HtmlMovementMethods]).
 */
class HtmlUrlTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Returns true when it handled the tapped url; otherwise the link opens the default way.
     */
    interface LinkClickListener {
        fun onLinkClick(view: View, url: String): Boolean
    }

    private var linkListener: LinkClickListener? = null

    fun setLinkClickListener(listener: LinkClickListener?) {
        linkListener = listener
    }

    /**
     * Reads the raw resource as UTF-8 HTML and shows it; 0 clears the text.
     */
    fun setHtml(rawRes: Int) {
        if (rawRes == 0) {
            text = ""
            return
        }
        val html = resources.openRawResource(rawRes).bufferedReader(Charsets.UTF_8).use { it.readText() }
        text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    internal fun dispatchLinkClick(url: String): Boolean = linkListener?.onLinkClick(this, url) ?: false
}
