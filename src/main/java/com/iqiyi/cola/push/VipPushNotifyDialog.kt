/*
 * Shows a top-of-screen banner for a VIP push, with the title, banner text and icon taken from the
 * message. On tap it opens VipMainActivity unless that activity is already on top. setImMessage
 * must run before onStart, because the lateinit message is read there. View lookups use safe
 * calls, so a missing view skips that field rather than crashing. The tap reports a pingback and
 * then dismisses the banner. scheduleDismiss adds a five-second auto-dismiss that onDestroyView
 * cancels.
 */
package com.iqiyi.cola.push

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.cola.vip.VipMainActivity
import com.iqiyi.cola.ActivityStack
import com.iqiyi.dialog.BaseDialogFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class VipPushNotifyDialog: BaseDialogFragment() {

    private var timerDisposable: Disposable? = null

    /**
     * Must be set through setImMessage before onStart, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imMessage: IMMessage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_vip_push_notify, container)
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.width = WindowManager.LayoutParams.MATCH_PARENT

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        lp.gravity = Gravity.TOP
        // With a notch, the safe top inset is added to the 4dp margin so the banner sits below the
        // cutout.
        if (NotchUtil.hasNotch(activity)) {
            lp.y = DensityUtils.dp2px(this, 4f) + NotchUtil.getSafeInsetTop(activity!!)
        }else{
            lp.y = DensityUtils.dp2px(this, 4f)
        }
        // Lets touches outside the banner pass through to the window behind it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    fun setImMessage(imMessage: IMMessage) {
        this.imMessage = imMessage
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<TextView>(R.id.titleTV)?.let {
            it.text = imMessage.message.asJsonObject["title"].asString
        }
        view?.findViewById<TextView>(R.id.contentTV)?.let {
            // The body text comes from the "bannerMsg" field, not "msg" as in the lottery banner.
            it.text = imMessage.message.asJsonObject["bannerMsg"].asString
        }
        view?.findViewById<ImageView>(R.id.iconICV)?.let {
            // The same local drawable shows while the icon loads and when loading fails.
            GlideApp.with(it).load(imMessage.userIcon)
                .error(R.drawable.icon_fuli_xiao)
                .placeholder(R.drawable.icon_fuli_xiao)
                .into(it)
        }
        view?.findViewById<TextView>(R.id.viewTV)?.setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                "rpage" to "colapushin",
                "block" to "colapushin_vip7",
                "position" to "0",
                "rseat" to "remind1")))
            // Skips the launch when VipMainActivity is already the top activity, so a tap does not
            // open a second copy.
            if (ActivityStack.topActivity !is VipMainActivity) {
                it.context.let {
                    with(it) {
                        // Starts the activity from the clicked view's context.
                        startActivity(Intent(it, VipMainActivity::class.java))
                    }
                }
            }
            // Dismisses whether or not an activity was started.
            dismissAllowingStateLoss()
        }
    }

    fun scheduleDismiss() {
        // Disposing any earlier timer first makes repeated calls restart the five-second
        // countdown.
        timerDisposable?.dispose()
        timerDisposable = Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe({ dismissAllowingStateLoss() }, VipTimerErrorHandler)
    }

    override fun onDestroyView() {
        timerDisposable?.dispose()
        timerDisposable = null
        super.onDestroyView()
    }

}
