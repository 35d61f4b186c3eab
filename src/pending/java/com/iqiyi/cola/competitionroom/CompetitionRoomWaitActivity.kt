package com.iqiyi.cola.competitionroom

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.view.CompetitionActionItemView
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.rtc.VadCallback
import kotlinx.android.synthetic.main.activity_competition_room_wait.*

// Competition waiting-room activity: its state fields, the voice callback, and the delayed tasks and
// layout listeners that place and hide the chat bubbles of each seat.
class CompetitionRoomWaitActivity : AppCompatActivity(), com.hyphenate.easeui.a_2.a_3 {

    private var rootView: View? = null
    private var exceptionDialog: CompetitionExceptionDialogFragment? = null
    private var roomInfo: RoomInfo? = null
    private var competitionId: Long = 0
    private var waitAdapter: LeaveRoomDialogFragment? = null
    private var presenter: QuickChatDialog? = null
    private var assetManager: GameAssetManager? = null
    private var actionItemView: CompetitionActionItemView? = null
    private val disposables = io.b.b.a_2()

    // Server time in whole seconds, read once when the activity object is built; e.g. 125,400 ms
    // gives 125.
    private var countdownSeconds = ServerTimeManager.currentServerTime() / 1000
    private var isFirstStart = false
    private var isFirstResume = true
    private var isFirstEnter = true
    private var isLeaving = false

    private var members = arrayListOf<MemberInfo>()
    private var isGiftEnabled = false

    private var passportId = ""
    private var matchId = ""
    private var currentUserId = ""

    private var chatMessages = arrayListOf<String>()
    private var soundEnabled = true

    private var isBound = false


    private var timerDisposable: io.b.b.b_2? = null
    private var matchDisposable: io.b.b.b_2? = null
    private var countdownDisposable: io.b.b.b_2? = null
    private var chatDisposable: io.b.b.b_2? = null

    // Forwards a member's speaking state to the game process and to every seat view
    private val voiceListener = object : VadCallback {

        // uid must parse as a Long, because toLong() below throws NumberFormatException for any
        // other text.
        override fun onVadEvent(uid: String, enabled: Boolean) {

            // Stays "0" when no member's passportId matches uid; if several members match, the
            // last one wins.
            var colId = "0"
            members.forEach {
                if (uid == it.passportId.toString()) {
                    colId = it.colaId.toString()
                }
            }

            Logger.debug("mm", "竞赛房发送说话状态,状态：$enabled")
            GameController.sendToGameProcess(GameSyncMsg(0, enabled.toString(), "CMD_FROM_MAIN_VOICE_OPEN", 0L, colId))
            user_one.setVoiceVisible(uid.toLong(), enabled)
            user_two.setVoiceVisible(uid.toLong(), enabled)
            user_three.setVoiceVisible(uid.toLong(), enabled)
            user_four.setVoiceVisible(uid.toLong(), enabled)
            user_five.setVoiceVisible(uid.toLong(), enabled)
            user_six.setVoiceVisible(uid.toLong(), enabled)
        }
    }


    private val exceptionDialogRunnable: Runnable = object : Runnable {
        override fun run() {
            //弹窗
            exceptionDialog?.dismissAllowingStateLoss()
            exceptionDialog = CompetitionExceptionDialogFragment()
            exceptionDialog?.show(this@CompetitionRoomWaitActivity.supportFragmentManager, "CompetitionExceptionDialogfragment")
        }
    }


    // Set on the first qualifying layout pass so the seat-six bubble is placed and faded in once,
    // not on every pass.
    private var isAnimating = false
    private val dismissDialogRunnable: Runnable = object : Runnable {
        override fun run() {
            dismissDialog()
        }
    }


    private val layoutSixListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Global layout fires on every pass. The bubble is still INVISIBLE here, so it has
            // been measured but is not yet shown.
            if (user_chat_six.visibility == View.INVISIBLE && !isAnimating) {
                isAnimating = true
                var location = IntArray(2)
                user_six.getLocationOnScreen(location)
                // Screen x of the avatar plus 5dp, so the bubble starts just inside the avatar's
                // left edge.
                val marginStart = location[0] + ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 5f)
                // Seats four to six hang the bubble directly below the avatar.
                val marginTop = location[1] + user_six.height
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_six.layoutParams = layoutParams

                fadeInChatSix()
            }
        }
    }


    // Set on the first qualifying layout pass so the seat-five bubble is placed and faded in once.
    private var chatThreeShowing = false
    private val hideChatFiveTask: Runnable = object : Runnable {
        override fun run() {
            fadeOutChatFive()
        }
    }


    private val layoutFiveListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_five.visibility == View.INVISIBLE && !chatThreeShowing) {
                chatThreeShowing = true
                var location = IntArray(2)
                user_five.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 5f)
                val marginTop = location[1] + user_five.height
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_five.layoutParams = layoutParams

                fadeInChatFive()
            }
        }
    }


    // Set on the first qualifying layout pass so the seat-four bubble is placed and faded in once.
    private var fourChatPlaced = false
    private val checkMatchTask: Runnable = object : Runnable {
        override fun run() {
            fadeOutChatFour()
        }
    }


    private val layoutFourListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_four.visibility == View.INVISIBLE && !fourChatPlaced) {
                fourChatPlaced = true
                var location = IntArray(2)
                user_four.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 5f)
                val marginTop = location[1] + user_four.height
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_four.layoutParams = layoutParams
                fadeInChatFour()
            }
        }
    }


    // Set on the first qualifying layout pass so the seat-three bubble is placed once.
    private var matchFound = false
    private val autoStartTask: Runnable = object : Runnable {
        override fun run() {
            hideChatThree()
        }
    }

    private val layoutThreeListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_three.visibility == View.INVISIBLE && !matchFound) {
                matchFound = true
                var location = IntArray(2)
                user_three.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 5f)
                // Seats one to three lift the bubble above the avatar by its own height plus a 9dp
                // gap. For example, an avatar top of 800px, a 60px bubble and 9dp at density 2
                // (18px) give a topMargin of 722. This relies on the INVISIBLE bubble already
                // having a measured height.
                val marginTop = location[1] - user_chat_three.height - ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 9f)
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_three.layoutParams = layoutParams
                placeThreeChatView()
            }
        }
    }

    // Set on the first qualifying layout pass so the seat-two bubble is placed once.
    private var readyToStart = false
    private val hideChatTwoTask: Runnable = object : Runnable {
        override fun run() {
            hideChatTwo()
        }
    }

    private val layoutTwoListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_two.visibility == View.INVISIBLE && !readyToStart) {
                readyToStart = true
                var location = IntArray(2)
                user_two.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 5f)
                // Same above-avatar rule as seat three: bubble height plus a 9dp gap.
                val marginTop = location[1] - user_chat_two.height - ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 9f)
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_two.layoutParams = layoutParams
                placeTwoChatView()
            }
        }
    }

    // Set on the first qualifying layout pass so the seat-one bubble is placed once.
    private var gameStarted = false
    private val cleanupTask: Runnable = object : Runnable {
        override fun run() {
            hideChatOne()
        }
    }

    private val layoutOneListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_one.visibility == View.INVISIBLE && !gameStarted) {
                gameStarted = true
                var location = IntArray(2)
                user_one.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 5f)
                // Same above-avatar rule as seat three: bubble height plus a 9dp gap.
                val marginTop = location[1] - user_chat_one.height - ToastUtils.dp2px(this@CompetitionRoomWaitActivity, 9f)
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_one.layoutParams = layoutParams
                placeOneChatView()
            }
        }
    }


    companion object {
        /**
         * Held in the companion object, so every instance shares it and the value outlives any
         * single activity.
         */
        var roomState = 100
    }

}
