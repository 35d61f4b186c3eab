/*
 * Shows a welcome-gift dialog pinned near the top of the screen, with one button that closes it
 * and one that opens the main screen with a custom action. onCreate sends a page-view pingback,
 * and each button sends a click pingback under the same page and block, told apart by its rseat
 * value, before dismissing. The window spans the full width, and its height follows the content.
 * It is offset down by a tenth of the display height.
 */
package com.iqiyi.cola.goldlottery

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.dialog.BaseDialog
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.pingback.PingbackManager2

class WelcomeGiftDialog : BaseDialog() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Page-view pingback, sent once per onCreate.
        PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
            type = "22",
            map = mapOf("rpage" to "colawelcomegift")
        ))
    }

    override fun onConfigWindow(params: WindowManager.LayoutParams?) {

        val dialog = dialog
        // The dialog and its window must already exist when the window is configured; otherwise
        // the !! throws.
        val window = dialog!!.window
        val windowManager = window!!.windowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        params?.gravity = Gravity.TOP
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Integer math multiplies first, so a 1920px-high display gives y = 192px, and 1925px also
        // gives 192px.
        params?.y = height * 10 / 100
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.new_reward_first_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view!!.findViewById<View>(ViewIds.id.close) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                    type = "20",
                    map = mapOf("rpage" to "colawelcomegift",
                        "block" to "welcomegift_block",
                        "position" to "0",
                        "rseat" to "close",
                        "t" to "20"
                    )
                ))
                // dismissAllowingStateLoss lets the close click succeed even after the host has
                // saved its state.
                dismissAllowingStateLoss()
            }
        })
        (view!!.findViewById<View>(ViewIds.id.jump) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(
                    type = "20",
                    map = mapOf("rpage" to "colawelcomegift",
                        "block" to "welcomegift_block",
                        "position" to "0",
                        "rseat" to "godraw",
                        "t" to "20"
                    )
                ))
                // Starts MainActivity with the action change_to_win_vip_tab, then dismisses the
                // dialog.
                startActivity(Intent(context, MainActivity::class.java).apply {
                    action = "change_to_win_vip_tab"
                })
                dismissAllowingStateLoss()
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
