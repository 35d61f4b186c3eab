/*
 * Shows an assistant chat message as a notification panel anchored to the top of the screen, built
 * from an IMMessage. setImMessage must run before onStart, because onStart reads the lateinit
 * message for the icon, the nickname and the payload's "msg" text. The view button hands the
 * message's chat room, id, count and raw payload to the message screen, then closes the panel.
 * scheduleDismiss starts a five-second auto-close, and onDestroyView cancels it.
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
import com.iqiyi.cola.supercompetition.SuperCompetitionMessageAcitivity
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class YouquAssistDialog : BaseDialogFragment() {

    private lateinit var imMessage: IMMessage

    private var dismissTimer: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_youqu_assist_push_notify, container)
    }


    override fun onStart() {
        super.onStart()
        // Binding runs on every start, so the views always reflect the message most recently
        // passed to setImMessage.
        val iconView = view!!.findViewById<ImageCircleView>(R.id.iconICV)
        GlideApp.with(iconView)
            .load(imMessage.userIcon)
            .into(iconView)
        view!!.findViewById<TextView>(R.id.nickTV).text = imMessage.nickName
        // The payload must be a JSON object with a string "msg" field, or this start throws.
        view!!.findViewById<TextView>(R.id.subTitleTv).text = imMessage.message.asJsonObject.get("msg").asString
        view!!.findViewById<TextView>(R.id.viewTV).setOnClickListener {
            val intent = Intent(context, SuperCompetitionMessageAcitivity::class.java)
            // These extras tell the message screen which conversation to open. msgCount is sent as
            // "unreadnews", the whole payload JSON as "type", and the sender's nickname as
            // "title".
            intent.putExtra("chatroomid", imMessage.chatRoomId)
            intent.putExtra("msgid", imMessage.msgId)
            intent.putExtra("unreadnews", imMessage.msgCount)
            intent.putExtra("type", imMessage.message.toString())
            intent.putExtra("title", imMessage.nickName)
            startActivity(intent)
            // The panel closes as soon as the message screen is launched.
            dismissAllowingStateLoss()
        }
    }

    override fun onConfigWindow(wlp: WindowManager.LayoutParams) {
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.gravity = Gravity.TOP
        // Offsets the panel 4 dp down, and on notched screens adds the top safe inset. For
        // example, if dp2px gives 12 and the inset is 90, y is 102.
        if (NotchUtil.hasNotch(activity))
            wlp.y = DensityUtils.dp2px(this, 4f) + NotchUtil.getSafeInsetTop(activity!!)
        else wlp.y = DensityUtils.dp2px(this, 4f)
        // This assignment replaces any earlier flags and lets touches outside the panel reach the
        // window behind it.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    private object TimerErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * A repeat call cancels the earlier timer, so the five seconds restart. Dismissal happens on
     * the main thread and still works after the host's state is saved.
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
        // Cancels a pending auto-dismiss so it cannot run against a destroyed view.
        dismissTimer?.dispose()
        dismissTimer = null
        super.onDestroyView()
    }
}
