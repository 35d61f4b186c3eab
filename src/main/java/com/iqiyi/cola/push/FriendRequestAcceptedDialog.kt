/*
 * Shows an incoming IM message as a banner pinned to the top of the screen, with the sender's icon
 * and nickname. Tapping the view button opens a one-to-one chat with that sender. setImMessage
 * must be called before the dialog starts, because onStart reads the message.
 * startAutoDismissTimer can close the banner after five seconds, and onDestroyView cancels any
 * pending timer. Touches outside the banner still reach the screen behind it.
 */
package com.iqiyi.cola.push

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.dialog.BaseDialogFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.dialog_fragment_friend_request_accepted_push_notify.view.*
import java.util.concurrent.TimeUnit

class FriendRequestAcceptedDialog : BaseDialogFragment() {

    /**
     * Holds the pending five-second dismissal. It is replaced on each startAutoDismissTimer call
     * and cleared in onDestroyView.
     */
    private var autoDismissDisposable: Disposable? = null

    /**
     * Reading this before setImMessage has run throws UninitializedPropertyAccessException, so the
     * caller must set it before the dialog reaches onStart.
     */
    private lateinit var imMessage: IMMessage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_friend_request_accepted_push_notify, container)
    }

    override fun onStart() {
        super.onStart()
        view!!.iconICV.let {
            GlideApp.with(it)
                .load(imMessage.userIcon)
                .into(it)
        }
        view!!.nickTV.text = imMessage.nickName

        // Opens a one-to-one chat (chatType 0) only after the current user's info loads. Errors
        // are logged, and the banner stays on failure.
        view!!.viewTV.setOnClickListener {
            (context!!.applicationContext as QYGameApp).loginSource.queryUserInfo2()
                .subscribe({ user ->
                    val oppositeUser = User(
                        imMessage.sender.toString(),
                        nickName = imMessage.nickName ?: "",
                        userIcon = imMessage.userIcon
                    )
                    val bundle = Bundle().apply {
                        putInt("chatType", 0)
                        putParcelable("userInfoOpp", oppositeUser)
                        putParcelable("currentUserInfo", user)
                        putString("chatRoomId", imMessage.chatRoomId.toString())
                    }
                    val intent = Intent(context, ChatActivity::class.java).apply {
                        putExtras(bundle)
                    }
                    startActivity(intent)
                    dismissAllowingStateLoss()
                }, { it.printStackTrace() })

        }
    }

    override fun onConfigWindow(lp: WindowManager.LayoutParams) {
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.TOP
        // The offset is measured down from the top edge: 4dp on screens without a notch, or 4dp
        // plus the notch's safe top inset. For example, if 4dp converts to 12px and the inset is
        // 80px, y is 92.
        lp.y = if (NotchUtil.hasNotch(activity)) {
            DensityUtils.dp2px(this, 4f) + NotchUtil.getSafeInsetTop(activity!!)
        } else {
            DensityUtils.dp2px(this, 4f)
        }
        // Without this flag the dialog window would take every touch on the screen, blocking the
        // app beneath the banner.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
    }

    /**
     * Any earlier timer is disposed first. Repeated calls therefore never stack dismissals, and
     * each call restarts the five-second count from that moment.
     */
    fun startAutoDismissTimer() {
        autoDismissDisposable?.dispose()
        autoDismissDisposable = Completable.timer(5L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(
                { dismissAllowingStateLoss() },
                { it.printStackTrace() }
            )
    }

    fun setImMessage(imMessage: IMMessage) {
        this.imMessage = imMessage
    }

    /**
     * Disposing here stops a late timer from calling dismissAllowingStateLoss after the view has
     * been destroyed.
     */
    override fun onDestroyView() {
        autoDismissDisposable?.dispose()
        autoDismissDisposable = null
        super.onDestroyView()
    }
}
