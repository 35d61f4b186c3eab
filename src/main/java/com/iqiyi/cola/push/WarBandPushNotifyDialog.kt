/*
 * Shows a top-of-screen banner for a war-band push, with the sender's avatar, nickname and a
 * subtitle from the message. Its button calls jumpFromType(2003) on the host activity and then
 * closes the banner. The caller sets the message through setImMessage before onStart reads it. The
 * button label depends on the payload's msgType: 2801 and 2802 share one label, any other value
 * gets another, and without msgType the layout's label stays. scheduleDismiss sets a five-second
 * auto-dismiss timer, which onDestroyView cancels.
 */
package com.iqiyi.cola.push

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.chatsdk.IMMessage
import com.iqiyi.cola.supercompetition.jumpFromType
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util2.NotchUtil
import com.iqiyi.dialog.BaseDialogFragment
import com.iqiyi.view.ImageCircleView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.dialog_fragment_war_band_push_notify.*
import java.util.concurrent.TimeUnit

class WarBandPushNotifyDialog : BaseDialogFragment() {

  private var timerDisposable: Disposable? = null

  private lateinit var imMessage: IMMessage

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_NoDim)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_fragment_war_band_push_notify, container)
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
    // subTitleTv comes from synthetic view binding for this layout, and the payload must carry a
    // string "msg" field.
    subTitleTv.text = imMessage.message.asJsonObject["msg"].asString
    if (imMessage.message.asJsonObject.has("msgType")) {
      val state = imMessage.message.asJsonObject["msgType"].asInt
      // Example: msgType 2801 or 2802 shows the same label, while 2803 falls to the else branch.
      when (state) {
        2802 -> {
          findViewById<TextView>(R.id.viewTV).text = "参与"
        }
        2801 -> {
          findViewById<TextView>(R.id.viewTV).text = "参与"
        }
        else -> {
          findViewById<TextView>(R.id.viewTV).text = "查看"
        }
      }
    }
    view!!.findViewById<TextView>(R.id.viewTV).setOnClickListener {
      // If the fragment is detached, activity is null and the jump is skipped, but the banner
      // still dismisses.
      activity?.apply { jumpFromType(2003) }
      dismissAllowingStateLoss()
    }
  }

  override fun onConfigWindow(lp: WindowManager.LayoutParams) {
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    lp.gravity = Gravity.TOP
    // With a notch, the safe top inset is added to the 4dp margin.
    if (NotchUtil.hasNotch(activity)) {
      lp.y = DensityUtils.dp2px(this, 4f) + NotchUtil.getSafeInsetTop(activity!!)
    } else {
      lp.y = DensityUtils.dp2px(this, 4f)
    }
    // Touches outside the banner reach the window behind it.
    lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
  }

  fun scheduleDismiss() {
    // Disposing any earlier timer first makes repeated calls restart the countdown rather than
    // stacking dismissals.
    timerDisposable?.dispose()
    timerDisposable = Completable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .subscribe({
          dismissAllowingStateLoss()
        }, WarBandTimerErrorHandler)
  }

  override fun onDestroyView() {
    timerDisposable?.dispose()
    timerDisposable = null
    super.onDestroyView()
  }

  fun setImMessage(imMessage: IMMessage) {
    this.imMessage = imMessage
  }

}
