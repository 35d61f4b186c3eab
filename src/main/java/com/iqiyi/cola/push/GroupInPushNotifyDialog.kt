/*
 * Shows a top-of-screen banner for an incoming group-chat message and opens that group chat when
 * its button is tapped. The caller must pass the message through setImMessage before the dialog
 * starts, because onStart reads the lateinit field to fill the avatar and nickname. A tap first
 * queries the current user, then starts ChatActivity with a bundle naming the sender as the other
 * party and the chat room as a CHATGROUP source. scheduleDismiss arms a five-second main-thread
 * timer that dismisses the banner, and onDestroyView disposes it.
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
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.chatsdk.source.RoomCategory
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class GroupInPushNotifyDialog: BaseDialogFragment() {

  /**
   * Pending auto-dismiss timer, replaced on each scheduleDismiss and disposed with the view so it
   * does not fire after the view is gone.
   */
  private var timerDisposable: Disposable? = null

  /**
   * Must be set through setImMessage before onStart runs, otherwise reading it throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var imMessage: IMMessage

  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setStyle(STYLE_NO_TITLE,R.style.Dialog_NoTitle_NoDim)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_fragment_group_in_push_notify, container)
  }

  override fun onConfigWindow(lp: WindowManager.LayoutParams) {
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    lp.gravity = Gravity.TOP
    // With a notch, the safe top inset is added to the 4dp margin so the banner sits below the
    // cutout.
    if (NotchUtil.hasNotch(activity)) {
      lp.y = DensityUtils.dp2px(this, 4f) + NotchUtil.getSafeInsetTop(activity!!)
    } else {
      lp.y = DensityUtils.dp2px(this, 4f)
    }
    // Lets touches outside the banner reach the window behind it, so the screen stays usable while
    // the banner shows.
    lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
  }

  override fun onStart() {
    super.onStart()
    view!!.findViewById<ImageCircleView>(R.id.iconICV)
        .let {
            GlideApp.with(it).load(imMessage.userIcon).into(it)
        }
    view!!.findViewById<TextView>(R.id.nickTV).let {
        it.text = imMessage.nickName
    }
    view!!.findViewById<TextView>(R.id.viewTV).setOnClickListener {
      (context!!.applicationContext as QYGameApp).loginSource.queryUserInfo2()
          .subscribe({
            // The sender id becomes the other party's colaId, and a null nickname falls back to an
            // empty string.
            val userInfoOpp = User(colaId = imMessage.sender.toString(), nickName = imMessage.nickName ?: "", userIcon = imMessage.userIcon)
              val bundle = Bundle()
              bundle.putInt("chatType", 1)
              bundle.putParcelable("userInfoOpp", userInfoOpp)
              // it is the current user emitted by queryUserInfo2.
              bundle.putParcelable("currentUserInfo", it)
              bundle.putString("chatRoomId",imMessage.chatRoomId.toString())
              bundle.putSerializable("sourceType",RoomCategory.CHATGROUP)
            val intent = Intent(context, ChatActivity::class.java)
              intent.putExtras(bundle)
              startActivity(intent)
          }, ChatClickErrorHandler)
    }
  }

  fun scheduleDismiss() {
    timerDisposable?.dispose()
    timerDisposable = Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribe({
            dismissAllowingStateLoss() }, GroupTimerErrorHandler)
  }

  override fun onDestroyView() {
    timerDisposable?.dispose()
    timerDisposable = null
    super.onDestroyView()
  }

  fun setImMessage(imMessage: IMMessage){
    this.imMessage = imMessage
  }

}
