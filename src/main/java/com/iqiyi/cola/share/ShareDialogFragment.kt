/*
 * A full-width bottom dialog offering four targets: WeChat, WeChat moments, QQ and QQ zone.
 * `newInstance` packs the page title, description, icon URL, link and `styleId`, and `onCreate`
 * restores them. `onActivityCreated` initializes `ShareManager`, which the tap handlers rely on.
 * Each tap may send a click pingback, then calls `doShare` with a numeric type. `doShare` checks
 * the network and app installation, shares the web page, tells the listener and dismisses. A
 * `styleId` of 2 switches to a purple theme and enables the pingbacks.
 */
package com.iqiyi.cola.share

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.iqiyi.cola.R
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.share2.ShareManager
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.LoginManager
import com.iqiyi.dialog.BaseDialogFragment

class ShareDialogFragment : BaseDialogFragment() {

    /**
     * Readable by callers but set only from arguments; 2 selects the alternate look and click
     * pingbacks, any other value keeps the default.
     */
    var styleId: Int = 0
        private set

    private var title: String? = null
    private var name: String? = null
    private var iconUrl: String? = null
    private var url: String? = null

    interface ShareResultListener {
        /**
         * Called after a share has been started.
         *
         * @param shareType Share type
         */
        fun onShared(shareType: Int)
    }

    /**
     * Optional callback, set through `setShareResultListener`; it is not stored in arguments, so
     * it does not survive fragment recreation.
     */
    private var shareResultListener: ShareResultListener? = null

    /**
     * Returns `this` so it can be chained after `newInstance`.
     */
    fun setShareResultListener(shareResult: ShareResultListener): ShareDialogFragment {
        this.shareResultListener = shareResult
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置style，第二个参数需要传一个style的id
        setStyle(
                STYLE_NO_TITLE,
                R.style.dialog_fragment
        )

        arguments?.let {
            name = it.getString("name")
            iconUrl = it.getString("iconUrl")
            title = it.getString("title")
            url = it.getString("url")
            // Bundle.getInt gives 0 when the key is absent, which is the default style.
            styleId = it.getInt("styleId")
        }

    }


    companion object {
        fun newInstance(title: String, description: String, iconUrl: String, url: String, styleId:Int = 0): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            // The description is stored under "name" and later passed as the share's description
            // text.
            args.putString("name", description)
            args.putString("iconUrl", iconUrl)
            args.putString("url", url)
            args.putInt("styleId", styleId)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Requires an attached context; it runs before any share tap can reach
        // `ShareManager.shareWebPage`.
        ShareManager.init(context!!, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.com_share_dialog, container)
        val weixin = view.findViewById<ComShareChoiceItemLayout>(R.id.share_weixin)
        val pyq = view.findViewById<ComShareChoiceItemLayout>(R.id.share_pyq)
        val qq = view.findViewById<ComShareChoiceItemLayout>(R.id.share_qq)
        val qqzone = view.findViewById<ComShareChoiceItemLayout>(R.id.share_qqspace)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        // Type codes map WeChat to 2, moments to 3, QQ to 0 and QQ zone to 1, matching
        // `isShareAvailable`. Pingback positions "1" to "4" follow the on-screen order instead.
        weixin.setOnClickListener {
            if(styleId == 2) {
                sendPingback("colawarbandshare", "share_window", "1","wechat_click")
            }
            doShare(2)
        }
        pyq.setOnClickListener {
            if(styleId == 2) {
                sendPingback("colawarbandshare", "share_window", "2","pyq_click")
            }
            doShare(3)
        }
        qq.setOnClickListener {
            if(styleId == 2) {
                sendPingback("colawarbandshare", "share_window", "3","qqf_click")
            }
            doShare(0)
        }
        qqzone.setOnClickListener {
            if(styleId == 2) {
                sendPingback("colawarbandshare", "share_window", "4","qqspace_click")
            }
            doShare(1)
        }
        cancel.setOnClickListener { dismissAllowingStateLoss() }

        // The theme changes the background, the divider and every label to fixed purple tones.
        if(styleId == 2) {
            view.findViewById<LinearLayout>(R.id.root_layout).setBackgroundResource(R.drawable.com_new_share_style_one_back)
            cancel.setTextColor(Color.parseColor("#D1C3FA"))
            view.findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor("#765BC4"))
            weixin.setTextColor(Color.parseColor("#D1C3FA"))
            pyq.setTextColor(Color.parseColor("#D1C3FA"))
            qq.setTextColor(Color.parseColor("#D1C3FA"))
            qqzone.setTextColor(Color.parseColor("#D1C3FA"))
        }
        return view
    }

    /**
     * Sends an event of type "20", and the map repeats it as "t"; `rPage`, `block`, `position` and
     * `rSeat` identify which button was clicked.
     */
    private fun sendPingback(rPage: String, block: String, position: String, rSeat: String) {
        PingbackManager2.send(PingbackManager2.buildPingback(
                type = "20",
                map = hashMapOf<String, String>(
                        Pair("rpage", rPage),
                        Pair("t", "20"),
                        Pair("block", block),
                        Pair("position", position),
                        Pair("rseat", rSeat)
                )
        ))
    }

    /**
     * Does nothing when detached. Network is checked before installation, so offline users see "no
     * net" even without the app. For example, type 3 offline shows no_net, while type 3 online
     * without WeChat shows not-installed.
     */
    private fun doShare(shareType: Int) {
        context?.run {

                if (LoginManager.isNetworkAvailable(this)) {
                    if (isShareAvailable(this, shareType)) {
                        // The `!!` reads require all four strings from `newInstance`. The listener
                        // is notified and the dialog dismissed only after `shareWebPage` returns
                        // without throwing.
                        ShareManager.shareWebPage(shareType, activity!!, url!!, title!!, iconUrl!!, name!!)
                        shareResultListener?.onShared(shareType)
                        dismissAllowingStateLoss()
                    } else {
                        Toast.makeText(this, getString(R.string.cola_not_install), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_LONG).show()
                }

        }
    }


    // share types: 0 QQ, 1 QQ zone, 2 WeChat, 3 WeChat moments
    private fun isShareAvailable(context: Context, shareType: Int): Boolean {
        // Any code other than 0 to 3 counts as unavailable, which leads to the not-installed
        // toast.
        return when (shareType) {
            0, 1 -> {
                ShareUtils.isQQInstalled(context)
            }
            2, 3 -> {
                ShareUtils.isWeixinInstalled(context)
            }
            else -> {
                false
            }
        }
    }

    /**
     * Spans the full width at the bottom with a fixed 178dp height.
     */
    override fun onConfigWindow(params: WindowManager.LayoutParams?) {
        //设置window的对齐方式，高宽
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = DensityUtils.dp2px(this, 178f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
