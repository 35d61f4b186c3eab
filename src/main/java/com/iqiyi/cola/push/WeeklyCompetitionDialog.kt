/*
 * Shows a weekly-competition notice from an IMMessage as a panel anchored to the top of the
 * screen. setImMessage must be called before the dialog starts, because onStart reads the lateinit
 * message to fill the icon, the nickname and the payload's "msg" text, and to read its "gameId".
 * Tapping the view button opens the competition pre-screen for that game and closes the panel.
 * scheduleDismiss can also close it after five seconds, and onDestroyView cancels that timer.
 */
package com.iqiyi.cola.push

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.cola.supercompetition.PreCompetitionActivity
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class WeeklyCompetitionDialog : BaseDialogFragment() {
    private lateinit var imMessage: IMMessage

    private var dismissTimer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_weekly_competition_notify, container)
    }


    override fun onStart() {
        super.onStart()
        // All binding happens in onStart, so each time the dialog becomes visible the views and
        // listener are refreshed from the current message.
        val iconView = view!!.findViewById<ImageCircleView>(R.id.iconICV)
        GlideApp.with(iconView)
            .load(imMessage.userIcon)
            .into(iconView)
        view!!.findViewById<TextView>(R.id.nickTV).text = imMessage.nickName
        val contentJson = imMessage.message.asJsonObject
        view!!.findViewById<TextView>(R.id.subTitleTv).text = contentJson.get("msg").asString
        // The payload also needs an integer "gameId" field. If it is missing, this start throws.
        val gameId = contentJson.get("gameId").asInt
        view!!.findViewById<TextView>(R.id.viewTV).setOnClickListener {
            val weeklyIntent = Intent(context, PreCompetitionActivity::class.java)
            // The captured gameId goes into the request JSON passed as extraInfo, next to the
            // fixed activity id 6. The panel is dismissed right after the launch.
            weeklyIntent.putExtra("mandatoryActivityId", 6)
            weeklyIntent.putExtra("extraInfo", PreCompetitionActivity.buildRequestJson(1, gameId))
            startActivity(weeklyIntent)
            dismissAllowingStateLoss()
        }
    }

    override fun onConfigWindow(wlp: WindowManager.LayoutParams) {
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.gravity = Gravity.TOP
        // Places the panel 4 dp below the top edge. On notched screens the top safe inset is added
        // so the panel clears the notch. For example, if dp2px returns 12 and the inset is 90, y
        // becomes 102.
        if (NotchUtil.hasNotch(activity))
            wlp.y = DensityUtils.dp2px(this, 4f) + NotchUtil.getSafeInsetTop(activity!!)
        else wlp.y = DensityUtils.dp2px(this, 4f)
        // This assignment replaces earlier flags and lets touches outside the panel pass through
        // to the window behind it.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    private object TimerErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * A repeat call disposes the earlier timer, so the five-second countdown restarts from the
     * latest call. Dismissal runs on the main thread and still works after the host has saved its
     * state.
     */
    fun scheduleDismiss() {
        dismissTimer?.dispose()
        dismissTimer = Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(Action { dismissAllowingStateLoss() }, TimerErrorHandler)
    }

    fun setImMessage(imMessage: IMMessage) {
        this.imMessage = imMessage
    }

    override fun onDestroyView() {
        // Stops the auto-dismiss from firing once the view has been torn down.
        dismissTimer?.dispose()
        dismissTimer = null
        super.onDestroyView()
    }

}
