/*
 * Shows the end-of-round result for the logged-in player as a full-screen dialog that cannot be
 * cancelled, then hands control back through Callback2. newInstance packs the room, the settle
 * list, the last-round flag and the offset into the arguments, and onCreate reads them back.
 * onViewCreated fills the labels from the user query and runs the countdown. The OK button and the
 * end of the countdown take the same exit: dismiss, then call onLastConfirmed when isLast is true,
 * otherwise onContinue.
 */
package com.iqiyi.cola.competitionroom

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.github.florent37.kotlin.pleaseanimate.please
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.model.SettleInfo
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.User
import com.iqiyi.dialog.BaseDialogFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class CompetitionEndDialogFragment : BaseDialogFragment() {

    /**
     * The host sets this field. When it is null, both exits still dismiss the dialog but notify
     * nobody. It is not stored in the arguments, so every new instance of the fragment needs it
     * set again.
     */
    var callback: Callback2? = null

    /**
     * onLastConfirmed is called when the dialog was built with isLast true, and onContinue is
     * called otherwise.
     */
    interface Callback2 {
        fun onContinue()
        fun onLastConfirmed()
    }

    private var isLast = false
    private var roomInfo: RoomInfo? = null
    private var settleInfoList: java.util.ArrayList<SettleInfo>? = null
    private var offsetTime: Long = 0

    /**
     * Holds both the user query and the countdown, and both are disposed only in onDestroy.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // The bundle keys must match the ones read in onCreate. A null settleInfoList is allowed;
        // the result labels then stay as laid out.
        fun newInstance(roomInfo: RoomInfo, isLast: Boolean, settleInfoList: java.util.ArrayList<SettleInfo>?, offsetTime: Long): CompetitionEndDialogFragment {
            val fragment = CompetitionEndDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("isLast", isLast)
            bundle.putParcelableArrayList("settleInfoList", settleInfoList)
            bundle.putSerializable("roomInfo", roomInfo)
            bundle.putLong("offsetTime", offsetTime)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.competition_end_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on the fragment being attached and on the application object being a QYGameApp;
        // otherwise the context!! or the cast throws.
        val loginSource = (context!!.applicationContext as QYGameApp).loginSource
        disposables.add(loginSource.queryUserInfo2()
            .subscribe(Consumer<User> { user ->
                run {
                    // Matches the player by comparing the string form of each entry's colaId with
                    // the logged-in user's colaId, and takes the first match. With no match the labels
                    // are left as they are.
                    val settleInfo: SettleInfo? = settleInfoList?.firstOrNull { it.colaId.toString() == user.colaId } ?: return@run
                    // For example, roundId 2, rank 1, score 30 and totalScore 120 produce "第2局",
                    // "No.1", "+30" and "120".
                    view.findViewById<TextView>(Id.tv_turn).text = "第" + settleInfo?.roundId + "局"
                    view.findViewById<TextView>(Id.tv_content1).text = "No." + settleInfo?.rank
                    view.findViewById<TextView>(Id.tv_content2).text = "+" + settleInfo?.score
                    view.findViewById<TextView>(Id.tv_content3).text = settleInfo?.totalScore.toString()
                }
            }, Consumer<Throwable> { throwable -> throwable.printStackTrace() }))

        // Takes the same exit as the countdown's onComplete. dismissAllowingStateLoss avoids a
        // state-loss exception if the host has already saved its state.
        view.findViewById<Button>(Id.bt_ok).setOnClickListener {
            dismissAllowingStateLoss()
            if (isLast)
                callback?.onLastConfirmed()
            else
                callback?.onContinue()
        }

        Logger.instance.debug("!!", "settleEndTime:{${this.roomInfo}?.settleEndTime},offsetTime:" + this.offsetTime)
        // A missing roomInfo or a null settleCdSeconds gives 0. That skips the countdown, and the
        // dialog then stays open until OK is pressed.
        val timer = roomInfo?.settleCdSeconds ?: 0L
        Logger.instance.debug("!!", "timer:" + timer)
        if (timer > 0) {
            // Emits 0 through timer, one value per second, with the first value at once. The label
            // shows timer minus the tick, so a timer of 3 shows 3, 2, 1, 0 over three seconds, and
            // onComplete then closes the dialog.
            val disposable = Observable.intervalRange(0, timer + 1, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onNext = {
                        Logger.instance.debug("CompetitionEndDialogFragment", "倒计时: $it")

                        val tvTime = view.findViewById<TextView>(Id.tv_time)
                        tvTime.text = ((timer - it).toString())

                        please(0) {
                            // Every tick starts a pulse on the label. One chain resets the scale
                            // to 1 and then grows it to 1.3. A second chain blinks the alpha from
                            // 0 to 1 and back to 0.
                            animate(view.findViewById<TextView>(Id.tv_time)).toBe {
                                scale(1f, 1f)
                            }
                        }.thenCouldYou(400) {
                            animate(view.findViewById<TextView>(Id.tv_time)).toBe {
                                scale(1.3f, 1.3f)
                            }
                        }.thenCouldYou(400) {
                            animate(view.findViewById<TextView>(Id.tv_time)).toBe {
                                scale(1.3f, 1.3f)
                            }
                        }.start()

                        please(0) {
                            animate(view.findViewById<TextView>(Id.tv_time)).toBe {
                                alpha(0f)
                            }
                        }.thenCouldYou(100) {
                            animate(view.findViewById<TextView>(Id.tv_time)).toBe {
                                alpha(1f)
                            }
                        }.thenCouldYou(100) {
                            animate(view.findViewById<TextView>(Id.tv_time)).toBe {
                                alpha(0f)
                            }
                        }.thenCouldYou(600).start()

                    }, onComplete = {
                        Logger.instance.debug("CompetitionEndDialogFragment", "onComplete")
                        dismissAllowingStateLoss()
                        if (isLast)
                            callback?.onLastConfirmed()
                        else
                            callback?.onContinue()
                    })
            // Tied to disposables, so the ticks stop and onComplete never fires once onDestroy has
            // run.
            disposable.addTo(disposables)
        }
    }

    /**
     * Centres the dialog window and stretches it to fill the screen in both directions.
     */
    override fun onConfigWindow(window: WindowManager.LayoutParams?) {
        super.onConfigWindow(window)
        window?.gravity = Gravity.CENTER
        window?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.height = WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false) //    点击back无效
        // Returning true consumes the back key, as a second guard next to setCancelable(false);
        // any other key is passed on.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoTitle_Close_Disable)

        // Missing arguments fall back to isLast false, no roomInfo (and therefore no countdown),
        // no settle list and an offset of 0.
        isLast = arguments?.getBoolean("isLast") ?: false

        roomInfo = arguments?.getSerializable("roomInfo") as? RoomInfo

        settleInfoList = arguments?.getParcelableArrayList("settleInfoList")
        offsetTime = arguments?.getLong("offsetTime") ?: 0
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
