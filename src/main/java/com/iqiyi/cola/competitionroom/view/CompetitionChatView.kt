/*
 * Builds the chat bar of a competition room: exit, change-room and flower action items, a chat
 * input field and a quick-chat button, each forwarding throttled clicks to one listener. The
 * flower item toggles local state between send and cancel, and the change-room item starts
 * disabled until setRoomActionsEnabled(true) is called. The host sets the listener with
 * setActionBottom and reads or writes the input text; clicks that arrive while no listener is set
 * are dropped.
 */
package com.iqiyi.cola.competitionroom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.competitionroom.view.CompetitionChatView.CompetitionChatActionListener
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class CompetitionChatView : RelativeLayout {

    /**
     * True after an odd number of flower clicks since the last reset; decides whether the flower
     * item shows type 3 or type 2.
     */
    private var flowerSent = false

    private var actionListener: CompetitionChatActionListener? = null

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initView(context)
    }

    /**
     * Returns the flower item to its unsent look and state without calling the listener.
     */
    fun resetFlowerState() {
        findViewById<CompetitionActionItemView>(ViewIds.Id.send_flower).setActionType(2)
        flowerSent = false
    }

    private fun initView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.competition_chat_layout, this)
        findViewById<CompetitionActionItemView>(ViewIds.Id.back_room).setActionType(0)
        findViewById<CompetitionActionItemView>(ViewIds.Id.change_room).setActionType(1)
        findViewById<CompetitionActionItemView>(ViewIds.Id.send_flower).setActionType(2)
        flowerSent = false
        // Change room starts disabled and dimmed to 30 percent opacity; only
        // setRoomActionsEnabled(true) turns it back on.
        findViewById<CompetitionActionItemView>(ViewIds.Id.change_room).isEnabled = false
        findViewById<CompetitionActionItemView>(ViewIds.Id.change_room).alpha = 0.3f

        GlideApp.with(findViewById<ImageView>(ViewIds.Id.quick_btn))
                .load(R.drawable.jingsaifang_waitingpage_icon_quicktext)
                .into(findViewById<ImageView>(ViewIds.Id.quick_btn))

        // throttleFirst passes the first click and drops the rest for one second, so a fast double
        // tap cannot flip the state twice; each passed click flips flowerSent, updates the icon,
        // then reports the new state.
        RxView.clicks(findViewById<CompetitionActionItemView>(ViewIds.Id.send_flower)).throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            flowerSent = !flowerSent
            findViewById<CompetitionActionItemView>(ViewIds.Id.send_flower).setActionType(if (flowerSent) 3 else 2)
                    actionListener?.onSendFlower(flowerSent)
        })

        // The remaining buttons use a two-second window, so repeated taps within it reach the
        // listener once.
        RxView.clicks(findViewById<CompetitionActionItemView>(ViewIds.Id.back_room)).throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            actionListener?.onBackRoom()
        })

        RxView.clicks(findViewById<CompetitionActionItemView>(ViewIds.Id.change_room)).throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            actionListener?.onChangeRoom(findViewById(ViewIds.Id.change_room))
        })

        RxView.clicks(findViewById<TextView>(ViewIds.Id.input_chat)).throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            actionListener?.onInputChat()
        })

        RxView.clicks(findViewById<LinearLayout>(ViewIds.Id.quick_chat)).throttleFirst(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            actionListener?.onQuickChat()
        })
    }

    /**
     * A null text clears the field to an empty string.
     */
    fun setInputText(text: String?) {
        if (text == null) {
            findViewById<TextView>(ViewIds.Id.input_chat).text = ""
        } else {
            findViewById<TextView>(ViewIds.Id.input_chat).text = text
        }
    }

    /**
     * Enabling turns change room on and restores full opacity on both items; disabling only dims
     * them to 0.3 and changes neither item's enabled state, so an item that was enabled still
     * takes clicks.
     */
    fun setRoomActionsEnabled(enabled: Boolean) {
        if (enabled) {
            if (!findViewById<CompetitionActionItemView>(ViewIds.Id.change_room).isEnabled) {
                findViewById<CompetitionActionItemView>(ViewIds.Id.change_room).isEnabled = true
            }

            findViewById<CompetitionActionItemView>(ViewIds.Id.back_room).alpha = 1f
            findViewById<CompetitionActionItemView>(ViewIds.Id.change_room).alpha = 1f
        } else {
            findViewById<CompetitionActionItemView>(ViewIds.Id.back_room).alpha = 0.3f
            findViewById<CompetitionActionItemView>(ViewIds.Id.change_room).alpha = 0.3f
        }
    }

    fun getInputText(): String {
        return findViewById<TextView>(ViewIds.Id.input_chat).text.toString()
    }

    fun setActionBottom(listener: CompetitionChatActionListener?) {
        this.actionListener = listener
    }

    public interface CompetitionChatActionListener {
        fun onQuickChat()
        /**
         * Receives the change-room item itself, whose setLoading and setActionType the listener
         * can call.
         */
        fun onChangeRoom(actionItemView: CompetitionActionItemView)
        fun onSendFlower(send: Boolean)
        fun onBackRoom()
        fun onInputChat()
    }
}
