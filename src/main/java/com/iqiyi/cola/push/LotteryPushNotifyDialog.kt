/*
 * Shows a top-of-screen banner for a lottery push. On tap it reports a pingback and opens
 * MainActivity with the action change_to_win_vip_tab. The message is optional here: onStart fills
 * the title and content from the payload only when setImMessage was called, and otherwise the
 * layout's own text stays. scheduleDismiss arms a five-second main-thread timer that dismisses the
 * banner, and onDestroyView disposes it.
 */
package com.iqiyi.cola.push

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.dialog.BaseDialogFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LotteryPushNotifyDialog : BaseDialogFragment() {

    private var timerDisposable: Disposable? = null

    /**
     * Nullable, so a banner shown without a message keeps its layout text instead of failing in
     * onStart.
     */
    private var imMessage: IMMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_lottery_push_notify, container)
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.TOP
        // With a notch, the safe top inset is added to the 4dp margin so the banner clears the
        // cutout.
        if (NotchUtil.hasNotch(activity)) {
            lp.y = DensityUtils.dp2px(this, 4f) + NotchUtil.getSafeInsetTop(activity!!)
        } else {
            lp.y = DensityUtils.dp2px(this, 4f)
        }
        // Touches outside the banner go to the window behind it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    override fun onStart() {
        super.onStart()
        val titleTV = view!!.findViewById<TextView>(R.id.titleTV)
        val contentTV = view!!.findViewById<TextView>(R.id.contentTV)
        imMessage?.let {
            // The payload must be a JSON object holding string "title" and "msg" fields.
            titleTV.text = it.message.asJsonObject["title"].asString
            contentTV.text = it.message.asJsonObject["msg"].asString
        }
        view!!.findViewById<TextView>(R.id.lotteryTV).setOnClickListener {
            // Reports the click as a type 20 pingback with page, block, seat and position fields
            // before navigating.
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                "rpage" to "colapushin",
                "block" to "colapushin_lottery",
                "rseat" to "vipchip1",
                "position" to "0")))
            val intent = Intent(context, MainActivity::class.java)
            // MainActivity receives only this action and no extras, so the requested tab is
            // carried entirely by this string.
            intent.action = "change_to_win_vip_tab"
            startActivity(intent)
        }
    }

    fun scheduleDismiss() {
        // Disposing any earlier timer first means repeated calls restart the five-second countdown
        // instead of stacking dismissals.
        timerDisposable?.dispose()
        timerDisposable = Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe({ dismissAllowingStateLoss() }, LotteryTimerErrorHandler)
    }

    override fun onDestroyView() {
        // Cancels a pending dismiss so it does not run against a destroyed view.
        timerDisposable?.dispose()
        timerDisposable = null
        super.onDestroyView()
    }

    fun setImMessage(imMessage: IMMessage) {
        this.imMessage = imMessage
    }

}
