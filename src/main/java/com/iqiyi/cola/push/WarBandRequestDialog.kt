/*
 * Shows a push notice for an incoming request as a panel pinned to the top of the screen, filled
 * from one IMMessage. setImMessage must run before the view is created, because onCreateView reads
 * the lateinit message and the avatar, nickname and sender fields copied from it. scheduleDismiss
 * starts a five-second auto-close, and onDestroyView cancels it. Tapping the avatar opens a user
 * profile, and tapping agree sends a pingback and opens the main screen on its message tab.
 */
package com.iqiyi.cola.push

import android.content.Context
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
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.api.model.ChatService
import com.iqiyi.cola.main.MainActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.user.UserProfileActivity
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class WarBandRequestDialog : BaseDialogFragment() {

    /**
     * Only setImMessage assigns this. Reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imMessage: IMMessage
    private var avatarUrl: String? = null
    private var nickname: String? = null
    private var badgeCount: Int? = null
    private var timeoutSubscription: Disposable? = null
    private var context: Context? = null
    private var messageStore: ChatService? = null
    /**
     * Holds the sender value copied in setImMessage and stays -1 until then. The avatar click
     * passes it as a string to the profile screen.
     */
    private var messageTime: Long = -1L
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
        messageStore = ChatService.getInstance()
        (getContext()?.applicationContext as? QYGameApp)?.run {
            loginSource?.queryUserInfo2()?.run {
                subscribe(Consumer<User?> { this@WarBandRequestDialog.user = it }, UserLoadErrorHandler)
            }
        }
    }

    private object UserLoadErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.dialog_fragment_war_band_request_push_notify, container)
        val imageCircleView = contentView.findViewById<ImageCircleView>(R.id.uesr_icon)
        GlideApp.with(imageCircleView)
            .load(avatarUrl)
            .into(imageCircleView)
        imageCircleView.setOnClickListener { _ ->
            UserProfileActivity.launch(activity!!, messageTime.toString(), true)
        }
        contentView.findViewById<TextView>(R.id.nickname_tv).text = nickname
        // The payload must be a JSON object with a string "msg" field, or building the view
        // throws.
        contentView.findViewById<TextView>(R.id.content_tv).text = imMessage.message.asJsonObject.get("msg").asString
        return contentView
    }

    override fun onConfigWindow(wlp: WindowManager.LayoutParams) {
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.gravity = Gravity.TOP
        // This assignment replaces any flags already set. FLAG_NOT_TOUCH_MODAL lets touches
        // outside the panel reach the window behind it.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    override fun onStart() {
        super.onStart()
        context = getContext()
        // view is non-null here because onCreateView returned one. The listener is attached again
        // on each start.
        view!!.findViewById<TextView>(R.id.agreeTV).setOnClickListener {
            PingbackManager2.instance.send(PingbackManager2.instance.buildPingback(type = "20", map = mapOf(
                    Pair("rpage", "colapushin"),
                    Pair("block", "colapushin_friendinvite"),
                    Pair("position", "0"),
                    Pair("rseat", "agree")
            )))
            // The custom action is what tells MainActivity to switch to its message tab.
            startActivity(
                    Intent(getContext(), MainActivity::class.java).apply { action = "change_to_message_tab" }
            )
        }
    }

    private object TimerErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }

    }

    /**
     * Disposing the pending timer first means a repeat call restarts the five seconds instead of
     * stacking dismissals. The timer fires on the main thread and uses dismissAllowingStateLoss,
     * so it can still close the dialog after the host has saved its state.
     */
    fun scheduleDismiss() {
        timeoutSubscription?.dispose()
        timeoutSubscription = Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(Action { dismissAllowingStateLoss() }, TimerErrorHandler)
    }

    /**
     * Must run before the dialog is shown. It copies the avatar, sender and nickname into the
     * fields the view reads, and stores the message's sex value in badgeCount.
     */
    fun setImMessage(imMessage: IMMessage) {
        this.imMessage = imMessage
        avatarUrl = imMessage.userIcon
        messageTime = imMessage.sender
        nickname = imMessage.nickName
        badgeCount = imMessage.sex
    }

    override fun onDestroyView() {
        // Cancels a pending auto-dismiss so it cannot fire after the view is gone.
        timeoutSubscription?.dispose()
        timeoutSubscription = null
        super.onDestroyView()
    }

    companion object
}
