/*
 * Epoxy model that shows the html value in a fixed-height text view and opens tapped links in
 * H5GeneralActivity. bind sets the link listener and fixes the view height at 98 dp. It then
 * passes html to setHtml and installs the HtmlMovementMethods instance. A single shared
 * LinkClickListener object serves every bound view and picks the page title from the tapped URL.
 */
package com.iqiyi.cola.user.model

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.iqiyi.cola.h5.H5GeneralActivity
import com.iqiyi.cola.user.utils.HtmlMovementMethods
import com.iqiyi.cola.user.utils.HtmlUrlTextView
import com.iqiyi.cola.util.DensityUtil

abstract class HtmlBodyModel : EpoxyModelWithHolder<BodyHolder>() {

    override fun bind(holder: BodyHolder) {
        super.bind(holder)

        holder.bodyTextView.setLinkClickListener(LinkClickListener)
        // The cast requires the view's layout params to be FrameLayout.LayoutParams; any other
        // parent layout makes bind throw ClassCastException.
        val lp = holder.bodyTextView.layoutParams as FrameLayout.LayoutParams
        val windowManager = holder.bodyTextView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        lp.height = DensityUtil.dpToPx(holder.bodyTextView.context, 98f)
        holder.bodyTextView.layoutParams = lp


        holder.bodyTextView.setHtml(html)
        holder.bodyTextView.movementMethod = HtmlMovementMethods.getInstance()

    }


    /**
     * Read only in bind, so it must be set before the model is bound; it stays 0 if never set.
     */
    var html: Int = 0

    // Opens links containing "loginProtocol" as the service agreement, all others as the privacy policy
    private object LinkClickListener : HtmlUrlTextView.LinkClickListener {

        override fun onLinkClick(view: View, url: String): Boolean {
            // An empty URL, or one without "loginProtocol", goes to the else branch and opens with
            // the privacy title.
            if (!TextUtils.isEmpty(url) && url.contains("loginProtocol")) {
                val intent = Intent(view.context, H5GeneralActivity::class.java)
                intent.putExtra("bundle_url", url)
                intent.putExtra("bundle_title", "服务协议")
                view.context.startActivity(intent)
            } else {
                val intent = Intent(view.context, H5GeneralActivity::class.java)
                intent.putExtra("bundle_url", url)
                intent.putExtra("bundle_title", "隐私政策")
                view.context.startActivity(intent)
            }
            return true
        }
    }
}
