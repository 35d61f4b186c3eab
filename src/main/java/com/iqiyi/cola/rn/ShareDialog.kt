/*
 * Shows a bottom-anchored invite dialog that shares a link to one of four targets or copies an
 * encoded invite text to the clipboard. newInstance packs the code, title, description, icon and
 * link into the fragment arguments, and onCreate reads them back into fields. onActivityCreated
 * starts two asynchronous lookups that fill userId and userCode. The click handlers read those
 * fields when tapped, so a tap that comes before the lookups finish sees null values. Both
 * subscriptions are held in one CompositeDisposable, which onDestroyView clears.
 */
package com.iqiyi.cola.rn

import android.Manifest
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.share.ShareUtils
import com.iqiyi.cola.share2.ShareManager
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.dialog.BaseDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.rn_share_dialog.*

class ShareDialog : BaseDialogFragment() {
    // Read from the "code" argument and shown in code_key. It stays null when no arguments were
    // set.
    private var inviteCode: String? = null
    // Filled only when queryUserInfo2 emits. Until then the copy button copies nothing and share
    // links leave out colaId.
    private var userId: String? = null
    // Holds the app config's downloadUrl. When it is null or empty, the copy text is built without
    // a URL.
    private var userCode: String? = null
    // These four fields fall back to an empty string when their argument key is missing, so the
    // share calls never receive a null title, description, icon or link.
    private var title = ""
    private var description = ""
    private var iconUrl = ""
    private var url = ""
    // Collects the two subscriptions from onActivityCreated so that onDestroyView can cancel them
    // together.
    private val disposables = CompositeDisposable()

    companion object Factory {
        private val PERMISSIONS = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        // The values go into the fragment arguments rather than constructor parameters, so the
        // framework can restore them when it recreates the fragment. The keys must match those
        // read in onCreate.
        fun newInstance(code: String, title: String, description: String, iconUrl: String, url: String): ShareDialog {
            val dialog = ShareDialog()
            val bundle = Bundle()
            bundle.putString("code", code)
            bundle.putString("title", title)
            bundle.putString("description", description)
            bundle.putString("iconUrl", iconUrl)
            bundle.putString("url", url)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment)
        arguments?.let {
            inviteCode = it.getString("code")
            title = it.getString("title") ?: ""
            description = it.getString("description") ?: ""
            iconUrl = it.getString("iconUrl") ?: ""
            url = it.getString("url") ?: ""
        }

        ShareManager.init(context!!, true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val loginSource = (context!!.applicationContext as QYGameApp).loginSource
        // On error this only prints the stack trace, and userId stays null.
        disposables.add(loginSource.queryUserInfo2().subscribe({
            userId = it.colaId
        }, PrintStackTraceConsumer()))

        // Errors are swallowed, so userCode stays null and the copy text falls back to the variant
        // without a URL.
        disposables.add(loginSource.getAppConfig()
                .subscribe({ t ->
                    userCode = t.downloadUrl
                }, IgnoreErrorConsumer()))

        ShareManager.init(context!!, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is a string template, so a null inviteCode is shown as the text "null".
        code_key.text = "$inviteCode"
        code_key.typeface = Typeface.createFromAsset(activity?.assets, "fonts/DIN-Bold.otf")
        copy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                context?.run {
                    // This returns from run only, so the pingback below is still sent even when
                    // nothing was copied.
                    if (userId == null) return@run
                    // For userId "42" and inviteCode "AB" this gives "05,42,AB". That string is
                    // then Base64-encoded on a single line, because NO_WRAP adds no line breaks.
                    val initData = "05," + userId + "," + inviteCode
                    val invitationCode = Base64.encodeToString(initData.toByteArray(), Base64.NO_WRAP)
                    // The format string with a second placeholder is used only when the download
                    // URL is non-empty.
                    val copyText = if (userCode != null && userCode!!.isNotEmpty()) {
                        String.format(getString(R.string.copy_info_share_url), invitationCode, userCode)
                    } else {
                        String.format(getString(R.string.copy_info_share), invitationCode)
                    }
                    ShareUtils.copyText(context!!, copyText)
                    Toast.makeText(activity, "已复制邀请码", Toast.LENGTH_LONG).show()
                }
                // Sent on every tap, including taps that copied nothing because userId was still
                // null or the context was gone.
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20", map = mapOf(
                        "rpage" to "inviter",
                        "t" to "20",
                        "block" to "inviter_invite",
                        "position" to "0",
                        "rseat" to "codecopy")))
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // dismissAllowingStateLoss does not throw if the fragment state has already been
                // saved, which plain dismiss would.
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // All four share buttons are wired here from the inflated view. code_key, copy and cancel
        // use synthetic accessors, so they are wired in onViewCreated, once the view exists.
        val view = inflater.inflate(R.layout.rn_share_dialog, container)
        view.findViewById<View>(R.id.share_weixin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each share handler checks, in order, for a context, a network and the target
                // app. It shows a toast and stops at the first check that fails, so no pingback is
                // sent for a blocked share.
                if (context == null) {
                    return
                }
                if (!LoginManager.isNetworkAvailable(context!!)) {
                    Toast.makeText(context!!, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                    return
                }

                if (!ShareUtils.isWeixinInstalled(context!!)) {
                    Toast.makeText(context!!, getString(R.string.cola_not_install), Toast.LENGTH_LONG).show()
                    return
                }
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20",
                        map = mapOf("rpage" to "inviter",
                                "t" to "20",
                                "block" to "share_window",
                                "position" to "1",
                                "rseat" to "wechat_click")))
                // For url "a/b?x=1", userId "42" and inviteCode "AB", the link becomes
                // "a/b?x=1&colaId=42&code=AB". The colaId parameter is left out while userId is
                // still null.
                val uriBuilder = Uri.parse(url).buildUpon()
                userId?.let { uriBuilder.appendQueryParameter("colaId", it) }
                uriBuilder.appendQueryParameter("code", inviteCode)
                // The first argument differs per button: 2, 3, 0 and 1. The pingback positions 1
                // to 4 follow the same button order.
                ShareManager.shareWebPage(2, activity!!, uriBuilder.toString(), title, iconUrl, description)
                // The dialog is dismissed right after the share is handed off, so it is gone when
                // the user returns from the target app.
                dismissAllowingStateLoss()
            }
        })
        // Same steps as share_weixin, including the Weixin install check. Only the pingback
        // position, the rseat value and the share type differ.
        view.findViewById<View>(R.id.share_pyq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (context == null) {
                    return
                }
                if (!LoginManager.isNetworkAvailable(context!!)) {
                    Toast.makeText(context!!, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                    return
                }

                if (!ShareUtils.isWeixinInstalled(context!!)) {
                    Toast.makeText(context!!, getString(R.string.cola_not_install), Toast.LENGTH_LONG).show()
                    return
                }
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20",
                        map = mapOf("rpage" to "inviter",
                                "t" to "20",
                                "block" to "share_window",
                                "position" to "2",
                                "rseat" to "pyq_click")))
                val uriBuilder = Uri.parse(url).buildUpon()
                userId?.let { uriBuilder.appendQueryParameter("colaId", it) }
                uriBuilder.appendQueryParameter("code", inviteCode)
                ShareManager.shareWebPage(3, activity!!, uriBuilder.toString(), title, iconUrl, description)
                dismissAllowingStateLoss()
            }
        })
        // Same steps as the buttons above, but it checks for QQ. It also shows the not-installed
        // toast when there is no activity, before shareWebPage would need one.
        view.findViewById<View>(R.id.share_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (context == null) {
                    return
                }
                if (!LoginManager.isNetworkAvailable(context!!)) {
                    Toast.makeText(context!!, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                    return
                }

                if (!ShareUtils.isQQInstalled(context!!) || activity == null) {
                    Toast.makeText(context!!, getString(R.string.cola_not_install), Toast.LENGTH_LONG).show()
                    return
                }
                PingbackManager2.send(PingbackManager2.buildPingback(type = "20",
                        map = mapOf("rpage" to "inviter",
                                "t" to "20",
                                "block" to "share_window",
                                "position" to "3",
                                "rseat" to "qqf_click")))
                val uriBuilder = Uri.parse(url).buildUpon()
                userId?.let { uriBuilder.appendQueryParameter("colaId", it) }
                uriBuilder.appendQueryParameter("code", inviteCode)
                ShareManager.shareWebPage(0, activity!!, uriBuilder.toString(), title, iconUrl, description)
                dismissAllowingStateLoss()
            }
        })
        // Same steps as share_qq, but without the activity check.
        view.findViewById<View>(R.id.share_qqspace).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (context == null) {
                    return
                }
                if (!LoginManager.isNetworkAvailable(context!!)) {
                    Toast.makeText(context!!, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                    return
                }

                if (!ShareUtils.isQQInstalled(context!!)) {
                    Toast.makeText(context!!, getString(R.string.cola_not_install), Toast.LENGTH_LONG).show()
                    return
                }

                PingbackManager2.send(PingbackManager2.buildPingback(type = "20",
                        map = mapOf("rpage" to "inviter",
                                "t" to "20",
                                "block" to "share_window",
                                "position" to "4",
                                "rseat" to "qqspace_click")))
                val uriBuilder = Uri.parse(url).buildUpon()
                userId?.let { uriBuilder.appendQueryParameter("colaId", it) }
                uriBuilder.appendQueryParameter("code", inviteCode)
                ShareManager.shareWebPage(1, activity!!, uriBuilder.toString(), title, iconUrl, description)
                dismissAllowingStateLoss()
            }
        })
        return view
    }

    override fun onConfigWindow(windowLp: WindowManager.LayoutParams?) {
        // Anchors the window to the bottom of the screen at full width, with a height of 231 dp
        // converted to pixels.
        windowLp?.gravity = Gravity.BOTTOM
        windowLp?.width = WindowManager.LayoutParams.MATCH_PARENT
        windowLp?.height = DensityUtils.dp2px(this, 231f)
    }

    override fun onDestroyView() {
        // clear disposes the lookups so their callbacks no longer write fields after the view is
        // gone. Unlike dispose, it leaves the container usable, so onActivityCreated can add new
        // subscriptions if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    // Error handler for the app config lookup. It drops the error.
    private class IgnoreErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            //ignore Error
        }
    }

    // Error handler for the user info lookup. It only logs the stack trace.
    private class PrintStackTraceConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }
}
