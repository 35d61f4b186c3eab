/*
 * Runs the waiting screen of a six-seat competition room between game innings. Server replies and
 * notices arrive as EventBus events on the main thread. Each handler checks the event's cptRoomId
 * against roomInfo, replaces the members list, then rebinds the seat views by seat number 1 to 6.
 * User actions go the other way as small JSON requests through GameController.sendGameSyncMsg,
 * voice runs through RtcClient, and the countdowns run on RxJava timers held in one
 * CompositeDisposable. roomInfo must be set before refreshMemberListView runs, and finish or
 * onDestroy must clear the handler tasks and timers posted by the bubbles and countdowns.
 */
package com.iqiyi.cola.competitionroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.graphics.Rect
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.competitionroom.model.AllBroadCastNotify
import com.iqiyi.cola.competitionroom.model.ChatMsgItem
import com.iqiyi.cola.competitionroom.model.CptActionItem
import com.iqiyi.cola.competitionroom.model.CptEnterRoomNotifyItem
import com.iqiyi.cola.competitionroom.model.CptInningResultNotify
import com.iqiyi.cola.competitionroom.model.CptLeaveRoomNotifyItem
import com.iqiyi.cola.competitionroom.model.CptOpeningNotifyItem
import com.iqiyi.cola.competitionroom.model.CptReadyAction
import com.iqiyi.cola.competitionroom.model.CptReadyActionItem
import com.iqiyi.cola.competitionroom.model.CptWaitAgainNotify
import com.iqiyi.cola.competitionroom.model.EmptyModel
import com.iqiyi.cola.competitionroom.model.FriendAgreeMsg
import com.iqiyi.cola.competitionroom.model.FriendApplyMsg
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.QuickChatContent
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.model.SendFlowerItem
import com.iqiyi.cola.competitionroom.view.ChatContentItemView
import com.iqiyi.cola.competitionroom.view.CompetitionActionItemView
import com.iqiyi.cola.competitionroom.view.CompetitionChatView
import com.iqiyi.cola.competitionroom.view.CompetitionRoundProgressBar
import com.iqiyi.cola.competitionroom.view.CompetitionUserItemView
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.GameController.GameState
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.event.GameCancelledEvent
import com.iqiyi.cola.game.event.MicValue
import com.iqiyi.cola.game.event.ReceiveVoiceStatusEvent
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.goldlottery.SoundManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.rtc.RtcClient
import com.iqiyi.cola.rtc.VadCallback
import com.iqiyi.cola.util.AudioVolumeHelper
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ScreenUtils
import com.iqiyi.cola.util.ToastUtils
import com.iqiyi.cola.util.countdown
import com.iqiyi.cola.util.DensityUtils
import com.iqiyi.cola.util.getIntOrDefault
import com.iqiyi.cola.util.getLongOrDefault
import com.iqiyi.cola.util.getStringOrNull
import com.iqiyi.cola.util.hasFtNotch
import com.iqiyi.cola.util.hasHuaweiNotch
import com.iqiyi.cola.util.hasMiuiNotch
import com.iqiyi.cola.util.hasOppoNotch
import com.iqiyi.cola.util.mainHandler
import com.iqiyi.cola.util.show
import com.iqiyi.cola.util.toast
import com.iqiyi.cola.util2.PermissionRequester
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.net.toResult
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_competition_room_wait.*
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * <pre>
 *     description: 竞技房等待界面
 * </pre>
 *
 * Waiting screen of a competition room with six seats: handles incoming intents, the back and
 * volume keys, and the room, member and flower events. It updates the seats from EventBus messages
 * for its own room, and runs the round countdown and the pre-match 3-2-1 countdown.
 *
 * Its state fields, the voice callback, and the delayed tasks and layout listeners place and hide
 * the chat bubbles of each seat. Each seat's bubble is shown through showChatMessage and later
 * hidden by its own delayed runnable.
 */
class CompetitionRoomWaitActivity : AppCompatActivity() {

    private var rootView: View? = null
    /**
     * Holds the most recently shown exception dialog, so that exceptionDialogRunnable, a game
     * cancel and the inning result can dismiss or replace it.
     */
    private var exceptionDialog: CompetitionExceptionDialogFragment? = null
    /**
     * Null before the first room reply and for a moment while resetRoom or showCompetitionResult
     * rebuild the room. Every notice handler compares its cptRoomId with this value, so events
     * that arrive while it is null never match and are dropped.
     */
    private var roomInfo: RoomInfo? = null     //房间信息
    /**
     * Set from roomInfo.gameId on each room reply and on each inning result.
     */
    private var competitionId: Long = 0
    private var isSpectator: Boolean = false
    /**
     * Holds the leave-room dialog opened by the back key or onBackRoom. setMemberState dismisses
     * it when the pre-match countdown starts.
     */
    private var waitAdapter: LeaveRoomDialogFragment? = null
    /**
     * The text-input chat dialog opened by onInputChat. It is dismissed when the keyboard hides,
     * on quick-chat events 0 to 2, and when the countdown starts.
     */
    private var presenter: QuickChatDialog? = null
    /**
     * Checks that the games of a ready action are installed. It is set in onCreate before
     * checkGameState runs at the end of onCreate, and that order is required.
     */
    private var assetManager: GameAssetManager? = null
    /**
     * The change-room button whose loading state is cleared by onReceiveStart or by the timeout in
     * onChangeRoom.
     */
    private var actionItemView: CompetitionActionItemView? = null
    /**
     * Owns every Rx subscription of the screen. Once finish or onDestroy disposes it, anything
     * added later is disposed at once, which is standard CompositeDisposable behaviour.
     */
    private val disposables = CompositeDisposable()

    /**
     * Integer division turns server milliseconds into whole seconds and drops the remainder, so
     * 12,345 ms gives 12. The value is read once, when the activity object is built. It starts at
     * the server time in seconds, so a send in the first two seconds after the activity is created
     * is also refused.
     */
    private var countdownSeconds = ServerTimeManager.currentServerTime() / 1000
    /**
     * Set by ACTION_START_NEXT_ROOM and consumed by the next successful onReceiveStart, which then
     * launches with action_type 2 instead of 1.
     */
    private var isFirstStart = false
    /**
     * Lets onResume do the sizing, the Lottie setup and the quick-chat prefetch once. Later
     * resumes only resume the background animation.
     */
    private var isFirstResume = true
    private var isFirstEnter = true
    private var isLeaving = false
    private var isWaiting = true
    private var paused = true

    /**
     * Member list of the current room. Each notice replaces it as a whole. Lookups by
     * currentUserId or by sender colaId scan it in order and keep the last match.
     */
    private var members = arrayListOf<MemberInfo>()
    /**
     * True only between onResume and onPause. Friend-apply and friend-agree notices are dropped
     * while it is false.
     */
    private var isGiftEnabled = false
    /**
     * Flower mode set by the chat bar's onSendFlower. It is passed to each seat view when binding,
     * so seats rebound by later notices keep the mode, and it is forced back to false when the
     * pre-match countdown ends.
     */
    private var chatAnimating: Boolean = false

    /**
     * Read from the passportID extra. It forms the RTC user id cola_<passportId> in joinRtcRoom.
     */
    private var passportId = ""
    private var matchId = ""
    /**
     * Read from the cloaId extra, with the key spelled as it stands. It is compared with each
     * member's colaId.toString() to find this user's seat, cost and mcuState. When the extra is
     * missing it is empty and no member matches.
     */
    private var currentUserId = ""

    /**
     * Quick-chat phrases cached from getQuickChatMessages. While not empty, initVoice shows them
     * without a new request.
     */
    private var chatMessages = arrayListOf<String>()
    /**
     * Whether this user's mic is unmuted. It starts true, takes the permission result, and is
     * flipped by the mic icon.
     */
    private var soundEnabled = true
    // Whether voice is enabled, that is, the microphone permission was granted.
    private var canStart = true

    /**
     * True from joinRtcRoom until leaveRoom is called. It keeps the RTC room from being left twice
     * and gates the forwarding of mic events from the game process.
     */
    private var isBound = false


    /**
     * Round timer started by refreshMemberListView. Every path that changes the room disposes it
     * first, so an old timer does not keep writing the round views beside a new one.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Pre-match countdown started by showMemberSlot.
     */
    private var matchDisposable: Disposable? = null
    /**
     * Refill animation started by startCountdown.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Timeout of the ready request sent by onChangeRoom. onReceiveStart disposes it and clears it.
     */
    private var chatDisposable: Disposable? = null


    // Forwards a member's speaking state to the game process and to every seat view
    private val voiceListener = object : VadCallback {

        // uid is the RTC user id and is compared with each member's passportId. colId stays "0"
        // when no member matches, and the last match wins. uid.toLong() throws
        // NumberFormatException for a non-numeric uid, so the ids reaching here must be numeric.
        // All six seat views receive the same call.
        override fun onVadEvent(uid: String, enabled: Boolean) {

            var colId = "0"
            members.forEach {
                if (uid == it.passportId.toString()) {
                    colId = it.colaId.toString()
                }
            }

            Logger.debug("mm", "竞赛房发送说话状态,状态：$enabled")
            GameController.sendToGame(GameSyncMsg(0, enabled.toString(), "CMD_FROM_MAIN_VOICE_OPEN", 0L, colId))
            user_one.setVoiceVisible(uid.toLong(), enabled)
            user_two.setVoiceVisible(uid.toLong(), enabled)
            user_three.setVoiceVisible(uid.toLong(), enabled)
            user_four.setVoiceVisible(uid.toLong(), enabled)
            user_five.setVoiceVisible(uid.toLong(), enabled)
            user_six.setVoiceVisible(uid.toLong(), enabled)
        }
    }


    /**
     * Watchdog posted 12 s after the pre-match countdown completes. The all-ready event
     * (EmptyModel), a game cancel, finish and onDestroy remove it. When it runs, it dismisses any
     * dialog still shown before showing a fresh one, so the new dialog does not stack on the old
     * one.
     */
    private val exceptionDialogRunnable: Runnable = object : Runnable {
        override fun run() {
            //弹窗
            exceptionDialog?.dismissAllowingStateLoss()
            exceptionDialog = CompetitionExceptionDialogFragment()
            exceptionDialog?.show(this@CompetitionRoomWaitActivity.supportFragmentManager, "CompetitionExceptionDialogfragment")
        }
    }


    /**
     * Guard for seat six's layout listener. It is true from placement until the fade-in ends, so
     * repeated layout passes before the listener is removed do not place and animate the bubble
     * twice. Seats five to one use chatThreeShowing, fourChatPlaced, matchFound, readyToStart and
     * gameStarted in the same way.
     */
    private var isAnimating = false
    /**
     * Hide timer for seat six's bubble. It is posted 5 s after the fade-in ends, or again when a
     * new message arrives while the bubble is visible.
     */
    private val dismissDialogRunnable: Runnable = object : Runnable {
        override fun run() {
            fadeOutChatSix()
        }
    }


    /**
     * Runs on every global layout while showChatMessage has it registered. The bubble was set
     * INVISIBLE so it is measured with its new text but not drawn. Once that layout happens, the
     * bubble is moved under the seat and faded in.
     */
    private val layoutSixListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_six.visibility == View.INVISIBLE && !isAnimating) {
                isAnimating = true
                var location = IntArray(2)
                user_six.getLocationOnScreen(location)
                // Lower-row bubbles hang under their seat: the left edge is 5dp right of the seat
                // and the top is at the seat's bottom. Example: a seat at screen (54, 1062) that
                // is 378 px tall, with 5dp = 15 px, gives marginStart 69 and topMargin 1440. The
                // screen coordinates are used directly as margins.
                val marginStart = location[0] + ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 5f)
                val marginTop = location[1] + user_six.height
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_six.layoutParams = layoutParams

                fadeInChatSix()
            }
        }
    }


    private var chatThreeShowing = false
    /**
     * Hide timer for seat five's bubble. showChatMessage and fadeInChatFive post it, and finish
     * and onDestroy remove it.
     */
    private val hideChatFiveTask: Runnable = object : Runnable {
        override fun run() {
            fadeOutChatFive()
        }
    }


    /**
     * Seat five's placement listener. It places the bubble under the seat as seat six's does,
     * guarded by chatThreeShowing.
     */
    private val layoutFiveListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_five.visibility == View.INVISIBLE && !chatThreeShowing) {
                chatThreeShowing = true
                var location = IntArray(2)
                user_five.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 5f)
                val marginTop = location[1] + user_five.height
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_five.layoutParams = layoutParams

                fadeInChatFive()
            }
        }
    }


    private var fourChatPlaced = false
    /**
     * Hide timer for seat four's bubble. showChatMessage and fadeInChatFour post it, and finish
     * and onDestroy remove it.
     */
    private val checkMatchTask: Runnable = object : Runnable {
        override fun run() {
            fadeOutChatFour()
        }
    }


    /**
     * Seat four's placement listener. It places the bubble under the seat as seat six's does,
     * guarded by fourChatPlaced.
     */
    private val layoutFourListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_four.visibility == View.INVISIBLE && !fourChatPlaced) {
                fourChatPlaced = true
                var location = IntArray(2)
                user_four.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 5f)
                val marginTop = location[1] + user_four.height
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_four.layoutParams = layoutParams
                fadeInChatFour()
            }
        }
    }


    private var matchFound = false
    /**
     * Hide timer for seat three's bubble. showChatMessage and placeThreeChatView post it, and
     * finish and onDestroy remove it.
     */
    private val autoStartTask: Runnable = object : Runnable {
        override fun run() {
            hideChatThree()
        }
    }

    /**
     * Seat three's placement listener. Upper-row bubbles are placed above the seat, guarded by
     * matchFound.
     */
    private val layoutThreeListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_three.visibility == View.INVISIBLE && !matchFound) {
                matchFound = true
                var location = IntArray(2)
                user_three.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 5f)
                // The top is the seat top minus the bubble height minus 9dp, which is why the
                // bubble must already have been measured while INVISIBLE. Example: a seat top of
                // 684 px, a bubble 120 px tall and 9dp = 27 px give topMargin 537.
                val marginTop = location[1] - user_chat_three.height - ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 9f)
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_three.layoutParams = layoutParams
                placeThreeChatView()
            }
        }
    }

    private var readyToStart = false
    /**
     * Hide timer for seat two's bubble. showChatMessage and placeTwoChatView post it, and finish
     * and onDestroy remove it.
     */
    private val hideChatTwoTask: Runnable = object : Runnable {
        override fun run() {
            hideChatTwo()
        }
    }

    /**
     * Seat two's placement listener. It places the bubble above the seat as seat three's does,
     * guarded by readyToStart.
     */
    private val layoutTwoListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_two.visibility == View.INVISIBLE && !readyToStart) {
                readyToStart = true
                var location = IntArray(2)
                user_two.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 5f)
                val marginTop = location[1] - user_chat_two.height - ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 9f)
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_two.layoutParams = layoutParams
                placeTwoChatView()
            }
        }
    }

    private var gameStarted = false
    /**
     * Hide timer for seat one's bubble. showChatMessage and placeOneChatView post it, and finish
     * and onDestroy remove it.
     */
    private val cleanupTask: Runnable = object : Runnable {
        override fun run() {
            hideChatOne()
        }
    }

    /**
     * Seat one's placement listener. It places the bubble above the seat as seat three's does,
     * guarded by gameStarted.
     */
    private val layoutOneListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (user_chat_one.visibility == View.INVISIBLE && !gameStarted) {
                gameStarted = true
                var location = IntArray(2)
                user_one.getLocationOnScreen(location)
                val marginStart = location[0] + ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 5f)
                val marginTop = location[1] - user_chat_one.height - ToastUtils.dpToPx(this@CompetitionRoomWaitActivity, 9f)
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = marginStart
                layoutParams.topMargin = marginTop
                user_chat_one.layoutParams = layoutParams
                placeOneChatView()
            }
        }
    }

    companion object {
        var roomState = 100

        // Playback volume, shared by all instances of the room screen. It holds the volume, 0 to
        // 100, not a member count. The volume keys move it in steps of 5 and MicValueEvent
        // overwrites it.
        var maxCount = 100

        // Alias for the shared volume level in maxCount, kept on the companion so it outlives a
        // single activity instance, including the one started from onReceiveStart; joinRtcRoom
        // reads it to restore the volume, and showMemberSlot passes it to the game as the player
        // index, where a nonzero value makes the player room owner.
        var competitionState: Int
            get() {
                return maxCount
            }
            set(value) {
                maxCount = value
            }
    }

    // Soft keyboard hidden (observed in observeKeyboard).
    private fun onKeyboardHidden() {
        // dismissAllowingStateLoss does not throw if this runs after the state has been saved,
        // which a plain dismiss would.
        presenter?.dismissAllowingStateLoss()
    }

    override fun onPause() {
        super.onPause()
        // Friend notices are ignored and the looping background pauses while the screen is not in
        // front.
        isGiftEnabled = false
        room_back.pauseAnimation()

    }

    override fun onResume() {
        super.onResume()
        isGiftEnabled = true
        // Sizing, animation setup and the quick-chat fetch happen on the first resume only. Later
        // resumes just call room_back.resumeAnimation().
        if (isFirstResume) {
            isFirstResume = false
            val screenWidth = ScreenUtils.getScreenWidth(this)
            val screenHeight = ScreenUtils.getScreenHeight(this)
            // The background keeps a 750 x 1624 shape and overflows the screen on one axis. On a
            // 1080 x 1920 screen the ratio 0.5625 exceeds 0.4618, so the size becomes 1080 x 2338.
            // On 1080 x 2400 the ratio 0.45 is smaller, so it becomes 1108 x 2400. An exactly
            // matching ratio keeps the layout size.
            val ratio = screenWidth.toFloat() / screenHeight
            // Keep the background at its 750 x 1624 aspect ratio
            if (ratio > 750 / 1624.toFloat()) {
                val layoutParams =
                    FrameLayout.LayoutParams(screenWidth.toInt(), (screenWidth * 1624 / 750).toInt())
                room_back.layoutParams = layoutParams
            } else {
                if (ratio < 750 / 1624.toFloat()) {
                    val layoutParams =
                        FrameLayout.LayoutParams((screenHeight * 750 / 1624).toInt(), screenHeight.toInt())
                    room_back.layoutParams = layoutParams
                }
            }
            room_back.setAnimation("wait_room_back.zip")
            room_back.loop(true)
            room_back.playAnimation()
            // Reuses the Retrofit instance stored in ApiClient.clients for this base URL and
            // builds and stores one only on first use. initVoice repeats the same steps.
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair
            }
            Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            // Prefetches the quick-chat phrases. Errors are ignored and leave the cache empty, so
            // initVoice fetches again when the panel is opened.
            clientPair.second.create(CompetitionRoomApi::class.java).getQuickChatMessages()
                .toResult()
                .subscribe({
                    chatMessages.clear()
                    chatMessages.addAll(it)
                }, {

                })
                .addTo(disposables)
        } else {
            room_back.resumeAnimation()
        }
    }

    /**
     * Opens the quick-chat panel. With cached phrases it fills the list at once. Otherwise it
     * fetches them and opens the panel only if the reply is not empty, so an empty or failed reply
     * leaves the panel hidden. bindViews must have installed the MultiTypeAdapter first, or the
     * cast throws.
     */
    private fun initVoice() {
        if (chatMessages.size > 0) {
            quickly_chat_area.visibility = View.VISIBLE
            val adapter = quick_recycleview.adapter as MultiTypeAdapter
            val items = Items()
            items.addAll(chatMessages)
            adapter.setItems(items)
            quick_recycleview.adapter!!.notifyDataSetChanged()
        } else {
            val interceptors = arrayOf<Interceptor>()
            val baseUrl = ApiConfig.baseUrl
            var clientPair = ApiClient.clients[baseUrl]
            if (clientPair == null) {
                val client = ApiClient.createClient(*interceptors)
                val retrofit = Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build()
                clientPair = Pair(client, retrofit)
                ApiClient.clients[baseUrl] = clientPair
            }
            Logger.d("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
            clientPair.second.create(CompetitionRoomApi::class.java).getQuickChatMessages()
                .toResult()
                .subscribe({
                    chatMessages.clear()
                    chatMessages.addAll(it)
                    if (chatMessages.size > 0) {
                        quickly_chat_area.visibility = View.VISIBLE
                        val adapter =
                            quick_recycleview.adapter as MultiTypeAdapter
                        val items = Items()
                        items.addAll(chatMessages)
                        adapter.setItems(items)
                        quick_recycleview.adapter!!.notifyDataSetChanged()
                    }
                }, {})
                .addTo(disposables)
        }
    }

    /**
     * Event from the chat dialogs. Type 0 toggles the quick-chat panel, 1 and 2 close the input
     * dialog, 3 and 4 hide the panel, and other types change no view. Any non-empty content is
     * then sent, whatever the type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(bean: QuickChatContent) {
        when(bean.type){
            0 ->{
                presenter?.dismissAllowingStateLoss()
                if(quickly_chat_area.visibility == View.VISIBLE){
                    quickly_chat_area.visibility = View.GONE
                }else{
                    initVoice()
                }
            }
            1->{
                presenter?.dismissAllowingStateLoss()
            }
            2 ->{
                presenter?.dismissAllowingStateLoss()
            }
            3->{
                quickly_chat_area.visibility = View.GONE

            }
            4->{
                quickly_chat_area.visibility = View.GONE

            }
        }
        // Sends are limited to one per more than 2 whole seconds. With the last send at 100 s, a
        // send at 102 s is refused with a toast and one at 103 s is accepted. countdownSeconds
        // moves only on an accepted send, so a refused try does not extend the wait.
        if (!bean.content.isNullOrEmpty() && bean.content!!.isNotEmpty()) {
            val nowTime = ServerTimeManager.currentServerTime() / 1000
            if (nowTime - countdownSeconds <= 2) {
                Toast.makeText(this, "手速太快啦，歇歇再发", Toast.LENGTH_LONG).show()
            } else {
                countdownSeconds = nowTime
                // With no room, cptRoomId?.toString() gives the text null, so the JSON carries a
                // null id. The loop then shows the message in this user's own seat bubble, found
                // by colaId, without waiting for the server echo.
                sendChatMsgReq(roomInfo?.cptRoomId.toString(), bean.content)
                for (memberInfo in members) {
                    if (currentUserId == memberInfo.colaId.toString()) {
                        showChatMessage(bean.content, memberInfo.seat)
                    }
                }
            }
        }
    }



    /**
     * Cleanup runs here as well as in onDestroy, so handlers, RTC and timers stop as soon as
     * finish is called and not only when the activity is destroyed. Both paths can run one after
     * the other: isBound is cleared before leaveRoom, and disposing a disposed CompositeDisposable
     * does nothing.
     */
    override fun finish() {
        EventBus.getDefault().unregister(this)
        // Empties QuickChatDialog.pendingText so that a later screen does not start with it.
        QuickChatDialog.pendingText = ""
        // Removes every bubble hide timer and the exception watchdog, because all of them touch
        // this activity's views.
        mainHandler().removeCallbacks(cleanupTask)
        mainHandler().removeCallbacks(hideChatTwoTask)
        mainHandler().removeCallbacks(autoStartTask)
        mainHandler().removeCallbacks(checkMatchTask)
        mainHandler().removeCallbacks(hideChatFiveTask)
        mainHandler().removeCallbacks(dismissDialogRunnable)
        mainHandler().removeCallbacks(exceptionDialogRunnable)
        // The RTC room is joined only when permission was granted, so it is left only under the
        // same condition.
        if (isBound && canStart) {
            isBound = false
            RtcClient.getInstance(applicationContext).leaveRoom()
        }
        // Each named timer is disposed first and then dropped from the composite, because
        // CompositeDisposable.delete removes a disposable without disposing it.
        timerDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        matchDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        countdownDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        disposables.dispose()
        super.finish()
    }

    /**
     * Repeats the cleanup of finish for a destruction that does not pass through finish, such as
     * recreation on a configuration change.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        QuickChatDialog.pendingText = ""
        mainHandler().removeCallbacks(cleanupTask)
        mainHandler().removeCallbacks(hideChatTwoTask)
        mainHandler().removeCallbacks(autoStartTask)
        mainHandler().removeCallbacks(checkMatchTask)
        mainHandler().removeCallbacks(hideChatFiveTask)
        mainHandler().removeCallbacks(dismissDialogRunnable)
        mainHandler().removeCallbacks(exceptionDialogRunnable)
        if (isBound && canStart) {
            isBound = false
            RtcClient.getInstance(applicationContext).leaveRoom()
        }
        timerDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        matchDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        countdownDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Requests a permission through PermissionRequester with request code 4097. The result sets
     * both canStart and soundEnabled and refreshes the icons, and only then is the enter request
     * sent, so the server gets mcuState 1 when granted and 0 when refused. playerNum is forwarded
     * as the request's cptRoomId.
     */
    private fun showImagePicker(playerNum: Int) {
        PermissionRequester(supportFragmentManager)
            .requestPermission(this, 4097,
                object : PermissionRequester.PermissionCallback {
                    override fun onResult(granted: Boolean) {
                        canStart = granted
                        soundEnabled = granted
                        updateVoiceIcons(canStart, soundEnabled,
                            CompetitionRoomWaitActivity.competitionState
                        )
                        sendEnterRoomReq(soundEnabled, playerNum)
                    }
                })
    }

    /**
     * Picks the two status icons. Without voice, both show the banned and off images. With voice,
     * the mic icon follows soundEnabled and the volume icon shows off only at level 0. The
     * maxCount parameter hides the companion field of the same name.
     */
    private fun updateVoiceIcons(voiceEnabled: Boolean, soundEnabled: Boolean, maxCount: Int) {
        if(!voiceEnabled) {
            GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_banned).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
            GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
        } else {
            if(soundEnabled) {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_on).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
                if(maxCount==0) {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                } else {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_on).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                }
            } else {
                GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_off).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
                if(maxCount==0) {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                } else {
                    GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_on).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any view setup, so events posted while the screen is built are
        // delivered. finish and onDestroy unregister it.
        EventBus.getDefault().register(this)
        SoundManager.init(applicationContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            this.window.statusBarColor = Color.TRANSPARENT
        }
        rootView = layoutInflater.inflate(R.layout.activity_competition_room_wait, null)
        setContentView(rootView)
        assetManager = GameAssetManager.getInstance(this)
        currentUserId = intent.getStringOrNull("cloaId").orEmpty()
        passportId = intent.getStringOrNull("passportID").orEmpty()
        observeKeyboard()
        val hasNotchFlag = hasHuaweiNotch(this) || hasOppoNotch(this) || hasMiuiNotch(this) || hasFtNotch(this)
        layoutViews(hasNotchFlag)
        // The icons start as banned and off until the permission result in showImagePicker
        // replaces them.
        GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_mic_status)).load(R.drawable.jingsaifang_icon_microphone_banned).into(findViewById<ImageView>(ViewIds.Id.voice_mic_status))
        GlideApp.with(findViewById<ImageView>(ViewIds.Id.voice_value_status)).load(R.drawable.jingsaifang_icon_volume_off).into(findViewById<ImageView>(ViewIds.Id.voice_value_status))
        findViewById<ImageView>(ViewIds.Id.voice_mic_status).also { imageView ->
            imageView.setOnClickListener {
                // Without permission, tapping the icon only shows a toast that points to the
                // system microphone setting.
                if(canStart) {
                    soundEnabled = !soundEnabled
                    // soundEnabled is flipped first, so the mute call, the mcuState value and the
                    // icon refresh below all use the new state: the mic is muted while sound is off.
                    RtcClient.getInstance(applicationContext).setMicMuted(!soundEnabled)
                    // mcuState is sent as 1 while sound is on and 2 while it is off.
                    var mcuState = if(soundEnabled==false) {2} else {1}
                    GameController.sendGameSyncMsg(
                            30,
                            GameSyncMsg(4000,
                                    "{\"cptRoomId\":${roomInfo?.cptRoomId},\"mcuState\":\"${mcuState}\"}",
                                    "CptMcuStateReq"))
                    updateVoiceIcons(canStart, soundEnabled, maxCount)
                } else {
                    Toast.makeText(this@CompetitionRoomWaitActivity, "请在系统设置中开启\"麦克风权限\"", Toast.LENGTH_LONG).show()
                }
            }
        }
        (findViewById<SeekBar>(ViewIds.Id.voice_progress)).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Also fires for programmatic changes, so the volume keys and the volume icon, which
            // set progress, reach this path whenever the value changes. fromUser is ignored, and
            // the slider value becomes the shared volume level.
            override fun onProgressChanged(sbr: SeekBar?, progress: Int, fromUser: Boolean) {
                maxCount = progress
                updateVoiceIcons(canStart, soundEnabled, maxCount)
                RtcClient.getInstance(applicationContext).setVolume(maxCount)
            }

            override fun onStartTrackingTouch(sbr: SeekBar?) {

            }

            override fun onStopTrackingTouch(sbr: SeekBar?) {

            }
        })
        findViewById<ImageView>(ViewIds.Id.voice_value_status).apply {
            setOnClickListener {
                // The volume panel opens only with permission. It syncs the slider to the stored
                // level and applies the level to RTC again.
                if(canStart) {
                    this@CompetitionRoomWaitActivity.findViewById<RelativeLayout>(ViewIds.Id.voice_control_area).visibility = View.VISIBLE
                    this@CompetitionRoomWaitActivity.findViewById<SeekBar>(ViewIds.Id.voice_progress).progress = maxCount
                    RtcClient.getInstance(applicationContext).setVolume(maxCount)
                }
            }
        }
        findViewById<RelativeLayout>(ViewIds.Id.voice_control_area).apply {
            setOnClickListener {
                // Tapping the panel's outer area closes it. Clicks on voice_control itself are
                // swallowed below, so they do not close it.
                findViewById<RelativeLayout>(ViewIds.Id.voice_control_area).visibility = View.GONE
            }
        }
        // Swallows clicks so they don't reach the area behind the panel.
        findViewById<LinearLayout>(ViewIds.Id.voice_control).setOnClickListener { }
        findViewById<TextView>(ViewIds.Id.time_down_second).setTypeface(Typeface.createFromAsset(findViewById<TextView>(ViewIds.Id.time_down_second).context.assets,"fonts/DIN-Bold.otf"))
        findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).setOnClickListener {
            findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
        }
        // Empty listener that consumes taps on the countdown overlay.
        findViewById<RelativeLayout>(ViewIds.Id.time_down_area).setOnClickListener { }
        findViewById<CompetitionChatView>(ViewIds.Id.competitionIntroTv).setActionBottom(object : CompetitionChatView.CompetitionChatActionListener {
            // Puts all six seats in or out of flower mode and keeps the flag, so seats rebound
            // later by notice handlers get the same mode.
            override fun onSendFlower(inputStatus: Boolean) {
                chatAnimating = inputStatus
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_one).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_two).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_three).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_four).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_five).updateFlowerArea(inputStatus)
                findViewById<CompetitionUserItemView>(ViewIds.Id.user_six).updateFlowerArea(inputStatus)
            }

            override fun onQuickChat() {
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                } else {
                    initVoice()
                }
            }

            // An open quick-chat panel takes the first back action. From inning 2 on, leaving is
            // blocked.
            override fun onBackRoom() {
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                    return
                }
                // The elvis operator binds tighter than >, so this reads (inning ?: 0) > 1. A null
                // room counts as inning 0 and is not blocked.
                if (roomInfo?.inning ?: 0 > 1) {
                    return
                }
                // The current user's cost goes to the leave dialog. It is 0 when the user is not
                // in the member list.
                var cost = 0
                members.forEach { info ->
                    if (currentUserId == info.colaId.toString()) {
                        cost = info.cost
                    }
                }
                waitAdapter = LeaveRoomDialogFragment.newInstance(cost)
                waitAdapter?.show(supportFragmentManager, "CompetitionLeaveRoomDialogfragment")
            }

            // Gated the same way as onBackRoom. Sends CptReadyReq with doNext 0 and shows loading
            // until CptReadyActionItem reaches onReceiveStart or the countdown below fires.
            override fun onChangeRoom(view: CompetitionActionItemView) {
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                    return
                }
                if (roomInfo?.inning ?: 0 > 1) {
                    return
                }
                actionItemView = view
                actionItemView?.setLoading(true)
                GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"cptRoomId\": ${roomInfo?.cptRoomId.toString()}, \"doNext\": 0}", "CptReadyReq"))
                // If the countdown runs out, loading is cleared and a timeout toast is shown. The
                // disposable is kept in chatDisposable, which the ready reply clears.
                chatDisposable = countdown{
                    actionItemView?.setLoading(false)
                    show(this@CompetitionRoomWaitActivity, R.string.net_time_out)
                }
            }

            // Opens the text chat dialog prefilled with the chat bar's current input. An open
            // quick-chat panel is closed instead.
            override fun onInputChat() {
                if (findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility == View.VISIBLE) {
                    findViewById<RelativeLayout>(ViewIds.Id.quickly_chat_area).visibility = View.GONE
                    return
                }
                presenter = QuickChatDialog.newInstance(findViewById<CompetitionChatView>(ViewIds.Id.competitionIntroTv).getInputText())
                presenter?.show(supportFragmentManager, "CompetitionChatDialogFragment")
            }
        })
        // Only a fresh launch processes the intent. After recreation from saved state, the ready
        // action is not replayed.
        if (savedInstanceState == null) {
            checkGameState(intent)
        }
    }

    /**
     * Routes by action. An intent with any other action, or with none, is handled as a new ready
     * action by checkGameState.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            when (action) {
                "com.iqiyi.cola.competitionroom.ACTION_CLOSE" -> {
                    // close the current page
                    finish()
                }
                "com.iqiyi.cola.competitionroom.ACTION_START_NEXT_ROOM" -> {
                    // start next room
                    isFirstStart = true
                    // -1 is sent as the room id when the extra is missing.
                    val id = getLongOrDefault("cpt_room_id", -1L)
                    GameController.sendGameSyncMsg(30,
                            GameSyncMsg(4000, "{\"cptRoomId\": $id, \"doNext\": 1}", "CptReadyReq"))
                }
                "com.iqiyi.cola.competitionroom.ACTION_QUIT" -> {
                    // player quit from last competition
                    val id = getLongOrDefault("cpt_room_id", -1L)
                    GameController.sendGameSyncMsg(30,
                            GameSyncMsg(4000, "{\"cptRoomId\":$id}", "CptQuitCompReq"))
                    finish()
                }
                else -> {
                    checkGameState(intent)
                }
            }
        }
    }

    /**
     * Does nothing when the intent carries no current_cpt_info.
     */
    private fun checkGameState(intent: Intent) {
        val readyAction = intent.getParcelableExtra<CptReadyAction>("current_cpt_info")
        readyAction?.apply {
            Logger.debug("CompetitionRoom", "checkGameState: $this")
            // Succeeds with true when every game in gameIds is present, and the action then runs
            // at once. Otherwise a loading dialog downloads the games first. An empty result and
            // errors only log or do nothing.
            assetManager?.checkMultiGameInfo(gameIds.toList())?.subscribeBy(
                    onError = { e ->
                        Logger.debug("CompetitionRoom", "checkGameState: $e")
                    },
                    onComplete = {
                    },
                    onSuccess = { gameStatus ->
                        Logger.debug("CompetitionRoom", "checkGameState: gameStatus $gameStatus")
                        if (gameStatus) {
                            // start the game directly
                            handleReadyAction(intent, readyAction)
                        } else {
                            // download the game
                            GameLoadingDialog.createInstance(readyAction)?.apply {
                                // A finished download runs the same ready action, cancelling
                                // closes this screen, and a failure is not handled here.
                                listener = (object : GameLoadingDialog.GameLoadingDialogListener {
                                    override fun onSuccess() {
                                        handleReadyAction(intent, readyAction)
                                    }

                                    override fun onCancel() {
                                        this@CompetitionRoomWaitActivity.finish()
                                    }

                                    override fun onFailure(e: Throwable) {
                                    }
                                })
                                show(supportFragmentManager, "GameLoadingDialog")
                            }
                        }
                    })?.addTo(disposables)
        }
    }

    /**
     * action_type 0, which is also the default when the extra is absent, asks for permission and
     * then enters. 1 changes room with the current permission state. 2 continues with the mcuState
     * taken from the member list. Other values do nothing.
     */
    private fun handleReadyAction(intent: Intent, action: CptReadyAction) {
        when (intent.getIntOrDefault("action_type", 0)) {
            0 -> {
                showImagePicker(action.cptRoomId)
            }
            1 -> {
                sendChangeRoomReq(action.cptRoomId.toString(), canStart)
            }
            2 -> {
                sendContinueReq(action.cptRoomId.toString())
            }
        }
    }

    /**
     * Back is always consumed. In order, it closes the volume panel, is ignored while the
     * countdown overlay shows, is ignored from inning 2 on, closes the quick-chat panel, or opens
     * the leave dialog with this user's cost.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<RelativeLayout>(R.id.voice_control_area).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.voice_control_area).visibility = View.GONE
                return true
            } else if (findViewById<RelativeLayout>(R.id.time_down_area).visibility == View.VISIBLE) {
                //don't show dialog during loading
                return true
            } else if ((roomInfo?.inning ?: 0) > 1) {
                return true
            }
            if (findViewById<RelativeLayout>(R.id.quickly_chat_area).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.quickly_chat_area).visibility = View.GONE
                return true
            } else {
                var cost = 0
                for (member in members) {
                    if (currentUserId == member.colaId.toString()) {
                        cost = member.cost
                    }
                }
                waitAdapter = LeaveRoomDialogFragment.newInstance(cost)
                waitAdapter?.show(supportFragmentManager, "CompetitionLeaveRoomDialogfragment")
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Without permission, the key falls through to super.onKeyDown, so the system handles
            // it.
            if (canStart) {
                if (findViewById<RelativeLayout>(R.id.voice_control_area).visibility == View.GONE) {
                    findViewById<RelativeLayout>(R.id.voice_control_area).visibility = View.VISIBLE
                }
                maxCount += 5
                if (maxCount > 100) {
                    maxCount = 100
                }
                val voiceProgress = findViewById<SeekBar>(R.id.voice_progress)
                voiceProgress.progress = maxCount
                RtcClient.getInstance(applicationContext).setVolume(maxCount)
                updateVoiceIcons(canStart, soundEnabled, maxCount)
                return true
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (canStart) {
                if (findViewById<RelativeLayout>(R.id.voice_control_area).visibility == View.GONE) {
                    findViewById<RelativeLayout>(R.id.voice_control_area).visibility = View.VISIBLE
                }
                maxCount -= 5
                if (maxCount < 0) {
                    maxCount = 0
                }
                val videoProgress = findViewById<SeekBar>(R.id.voice_progress)
                videoProgress.progress = maxCount
                RtcClient.getInstance(applicationContext).setVolume(maxCount)
                updateVoiceIcons(canStart, soundEnabled, maxCount)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * Sets up the quick chat list.
     */
    private fun bindViews() {
        // initVoice casts this adapter to MultiTypeAdapter, so bindViews must run first.
        // layoutViews calls it during onCreate. String is the only registered item type.
        findViewById<RecyclerView>(R.id.quick_recycleview).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = MultiTypeAdapter().apply {
                register(String::class.java, QuickChatAdapter())
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: MicValue) {
        // The level from the event replaces the shared volume. Only the icons are refreshed here,
        // not the slider or the RTC volume.
        maxCount = event.value
        updateVoiceIcons(canStart, soundEnabled, maxCount)
    }


    /**
     * Only type 2 is handled. The new mic state goes three ways: to the server as mcuState 1 or 2,
     * to RTC as mute or unmute, and back to the game process.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: ReceiveVoiceStatusEvent) {
        // receive the mic on/off status from child process
        if (event.type == 2) {
            Logger.debug("mm", "竞赛房收到中转的麦克风状态并,状态：${event.isOpen}")
            if (canStart && isBound) {
                GameController.sendGameSyncMsg(30,
                        GameSyncMsg(4000, "{\"cptRoomId\":${roomInfo?.cptRoomId},\"mcuState\":\"${if (event.isOpen) 1 else 2}\"}", "CptMcuStateReq"))
                RtcClient.getInstance(applicationContext).setMicMuted(!event.isOpen)
                Logger.debug("mm", "竞赛房发送麦克风状态,状态：${event.isOpen}")
                GameController.sendToGame(GameSyncMsg(content = event.isOpen.toString(),
                        cmd = "CMD_FROM_MAIN_OPEN_MIC", colaId = currentUserId))
            } else {
                Toast.makeText(this, "暂时无麦克风权限", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * isBound is set before listening, so finish or the next room reply will leave this room.
     * competitionState is read when the delayed task runs, one second later, not when it is
     * posted.
     */
    private fun joinRtcRoom(rtcRoomId: String) {
        isBound = true
        RtcClient.getInstance(applicationContext).listenRoom("cola_${passportId}", rtcRoomId, voiceListener)
        // restore the volume once the room has been joined
        val handler = mainHandler()
        handler.postDelayed({
            RtcClient.getInstance(applicationContext).setVolume(competitionState)
        }, 1000)
    }

    /**
     * Cancels the pending watchdog and shows the exception dialog at once, replacing any that is
     * already shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: GameCancelledEvent) {
        mainHandler().removeCallbacks(exceptionDialogRunnable)
        exceptionDialog?.dismissAllowingStateLoss()
        exceptionDialog = CompetitionExceptionDialogFragment()
        exceptionDialog?.show(supportFragmentManager, "CompetitionExceptionDialogfragment")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: SendFlowerItem) {
        Logger.debug("CompetitionRoom", "收到送花CompSendGiftNotify消息 and event = $event")
        val room = roomInfo
        // Only events for this room with businessType 26 are handled. Each of the six seat views
        // receives the whole event.
        if (room != null && event.cptRoomId == room.cptRoomId && event.msg.businessType == 26) {
            findViewById<CompetitionUserItemView>(R.id.user_one).onFlowerSent(event)
            findViewById<CompetitionUserItemView>(R.id.user_two).onFlowerSent(event)
            findViewById<CompetitionUserItemView>(R.id.user_three).onFlowerSent(event)
            findViewById<CompetitionUserItemView>(R.id.user_four).onFlowerSent(event)
            findViewById<CompetitionUserItemView>(R.id.user_five).onFlowerSent(event)
            findViewById<CompetitionUserItemView>(R.id.user_six).onFlowerSent(event)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: CptActionItem) {
        Logger.debug("CompetitionRoom", "收到CptActionRsp消息 CptActionRsp = $event")
        // Any code other than A00000 is shown as a toast plus an exception dialog, and the room is
        // left as it is.
        if (event.code != "A00000") {
            Toast.makeText(this, event.msg, Toast.LENGTH_LONG).show()
            exceptionDialog = CompetitionExceptionDialogFragment()
            exceptionDialog?.show(supportFragmentManager, "CompetitionExceptionDialogfragment")
        } else {
            // A success without data is ignored.
            val data = event.data ?: return
            // leave the previous rtc room before joining the new one
            if (isBound && canStart) {
                isBound = false
                RtcClient.getInstance(applicationContext).leaveRoom()
            }
            // resetRoom clears roomInfo and every seat before the new data is applied, so seats
            // missing from the new list end empty.
            resetRoom()
            // Back and change room stay enabled only up to inning 1.
            if (data.roomInfo.inning > 1){
                findViewById<CompetitionChatView>(R.id.competitionIntroTv).setRoomActionsEnabled(false)
            }
            else{
                findViewById<CompetitionChatView>(R.id.competitionIntroTv).setRoomActionsEnabled(true)
            }
            members.clear()
            members.addAll(data.cptMemberInfoList)
            // roomInfo must be set before refreshMemberListView below, which reads its countdown
            // fields.
            roomInfo = data.roomInfo
            // isBound was cleared above, so a user with permission always joins the new room here.
            if (canStart && !isBound) {
                joinRtcRoom(data.roomInfo.mcuRoomId)
            }
            competitionId = data.roomInfo.gameId
            matchId = data.roomInfo.gameName
            findViewById<TextView>(R.id.competition_describe).text = data.roomInfo.topTitle
            // Only the current inning's label gets the game name and highlight. resetRoom has
            // restored the other labels.
            when (data.roomInfo.inning) {
                1 -> {
                    findViewById<TextView>(R.id.lun_num_one).text = matchId
                    findViewById<TextView>(R.id.lun_num_one).setTextColor(Color.parseColor("#ffffff"))
                    findViewById<TextView>(R.id.lun_num_one).setBackgroundResource(R.drawable.lun_item_back)
                }
                2 -> {
                    findViewById<TextView>(R.id.lun_num_two).text = matchId
                    findViewById<TextView>(R.id.lun_num_two).setTextColor(Color.parseColor("#ffffff"))
                    findViewById<TextView>(R.id.lun_num_two).setBackgroundResource(R.drawable.lun_item_back)
                }
                3 -> {
                    findViewById<TextView>(R.id.lun_num_three).text = matchId
                    findViewById<TextView>(R.id.lun_num_three).setTextColor(Color.parseColor("#ffffff"))
                    findViewById<TextView>(R.id.lun_num_three).setBackgroundResource(R.drawable.lun_item_back)
                }
            }
            refreshMemberListView()
            // A null or empty list leaves every seat as resetRoom left it.
            if (data.cptMemberInfoList != null && data.cptMemberInfoList.size > 0) {
                for (i in data.cptMemberInfoList) {
                    when (i.seat) {
                        1 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_one).setRoomId(data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_one).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_one).setMemberInfo(i, showStronger = isSpectator)

                        }
                        2 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_two).setRoomId(data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_two).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_two).setMemberInfo(i, showStronger = isSpectator)

                        }
                        3 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_three).setRoomId(data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_three).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_three).setMemberInfo(i, showStronger = isSpectator)

                        }
                        4 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_four).setRoomId(data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_four).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_four).setMemberInfo(i, showStronger = isSpectator)

                        }
                        5 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_five).setRoomId(data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_five).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_five).setMemberInfo(i, showStronger = isSpectator)

                        }
                        6 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_six).setRoomId(data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_six).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_six).setMemberInfo(i, showStronger = isSpectator)

                        }
                    }
                }
            }
        }

    }

    /**
     * Member-enter notice. Seats listed are rebound, and seats not in the list keep their old
     * content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptEnterRoomNotifyItem: CptEnterRoomNotifyItem) {
        Logger.debug("CompetitionRoom", "收到CptEnterRoomNotify消息 CptEnterRoomNotify = $cptEnterRoomNotifyItem")
        val roomId = cptEnterRoomNotifyItem.cptRoomId
        if (roomId != roomInfo?.cptRoomId) {
            return
        }

        members.clear()

        members.addAll(cptEnterRoomNotifyItem.cptMemberInfoList.orEmpty())
        val memberInfoList = cptEnterRoomNotifyItem.cptMemberInfoList
        if (memberInfoList != null && memberInfoList.size > 0) {
            for (memberInfo in memberInfoList) {
                when (memberInfo.seat) {
                    1 -> {
                        findViewById<CompetitionUserItemView>(Id.user_one).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_one).setMyColaId(currentUserId)
                        // Plays the one-shot stronger.zip animation on the seat of the member who
                        // just entered, only when that member has both a geniusGame and a
                        // geniusDesc. cancelAnimation first restarts it if it was still playing.
                        if(cptEnterRoomNotifyItem.colaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_one).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_one).cancelAnimation()
                            findViewById<LottieAnimationView>(Id.gift_flower_one).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_one).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_one).loop(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_one).playAnimation()
                        }
                        // The second argument is true only for the newcomer's seat. The third
                        // passes the current flower mode.
                        findViewById<CompetitionUserItemView>(Id.user_one).setMemberInfo(memberInfo,cptEnterRoomNotifyItem.colaId == memberInfo.colaId,chatAnimating)
                    }
                    2 -> {
                        findViewById<CompetitionUserItemView>(Id.user_two).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_two).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.colaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_two).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_two).cancelAnimation()
                            findViewById<LottieAnimationView>(Id.gift_flower_two).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_two).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_two).loop(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_two).playAnimation()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_two).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.colaId == memberInfo.colaId,chatAnimating)
                    }
                    3 -> {
                        findViewById<CompetitionUserItemView>(Id.user_three).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_three).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.colaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_three).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_three).cancelAnimation()
                            findViewById<LottieAnimationView>(Id.gift_flower_three).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_three).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_three).loop(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_three).playAnimation()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_three).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.colaId == memberInfo.colaId,chatAnimating)
                    }
                    4 -> {
                        findViewById<CompetitionUserItemView>(Id.user_four).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_four).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.colaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_four).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_four).cancelAnimation()
                            findViewById<LottieAnimationView>(Id.gift_flower_four).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_four).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_four).loop(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_four).playAnimation()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_four).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.colaId == memberInfo.colaId,chatAnimating)
                    }
                    5 -> {
                        findViewById<CompetitionUserItemView>(Id.user_five).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_five).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.colaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_five).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_five).cancelAnimation()
                            findViewById<LottieAnimationView>(Id.gift_flower_five).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_five).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_five).loop(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_five).playAnimation()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_five).setMemberInfo(memberInfo,cptEnterRoomNotifyItem.colaId == memberInfo.colaId,chatAnimating)
                    }
                    6 -> {
                        findViewById<CompetitionUserItemView>(Id.user_six).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_six).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.colaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_six).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_six).cancelAnimation()
                            findViewById<LottieAnimationView>(Id.gift_flower_six).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_six).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_six).loop(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_six).playAnimation()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_six).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.colaId == memberInfo.colaId,chatAnimating)
                    }
                }
            }
        }
    }

    /**
     * Starts the pre-match countdown for this room. The round timer stops, the round views switch
     * to the waiting number box, and setMemberState counts countDownSeconds down.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptOpeningNotifyItem: CptOpeningNotifyItem) {
        val notifyRoom = cptOpeningNotifyItem.roomInfo ?: return
        Logger.debug("CompetitionRoom", "收到CptOpeningNotify消息 CptOpeningNotify = $cptOpeningNotifyItem")
        if (notifyRoom.cptRoomId != roomInfo?.cptRoomId) {
            return
        }

        members.clear()
        members.addAll(cptOpeningNotifyItem.memberInfoList.orEmpty())
        if (notifyRoom.cptRoomId != roomInfo?.cptRoomId) {
            return
        }
        roomInfo = cptOpeningNotifyItem.roomInfo

        timerDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }

        // countDownSeconds sets how many ticks showMemberSlot runs; see onWaitTick for what each
        // tick shows.
        val loadingTime = notifyRoom.countDownSeconds
        findViewById<LinearLayout>(Id.user_loading).setVisibility(View.GONE)
        findViewById<TextView>(Id.time_wait_num).setVisibility(View.GONE)
        findViewById<TextView>(Id.wait_text).setVisibility(View.VISIBLE)
        findViewById<RelativeLayout>(Id.time_wait_down).setVisibility(View.VISIBLE)
        setMemberState(loadingTime)
    }

    /**
     * New waiting period. The round text is reset to 60s, and showSufficePeople plays the refill
     * animation, whose end starts a round timer from the new roomInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptWaitAgainNotifyItem: CptWaitAgainNotify) {
        val notifyRoom = cptWaitAgainNotifyItem.roomInfo ?: return
        Logger.debug("CompetitionRoom", "收到CptWaitAgainNotify消息 CptWaitAgainNotify = $cptWaitAgainNotifyItem")
        if (notifyRoom.cptRoomId != roomInfo?.cptRoomId) {
            return
        }
        members.clear()
        members.addAll(cptWaitAgainNotifyItem.memberInfoList.orEmpty())
        timerDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        roomInfo = cptWaitAgainNotifyItem.roomInfo
        findViewById<TextView>(Id.time_down_second).text = "60s"

        showSufficePeople()
    }

    /**
     * Result of an inning for this room. A pending exception dialog is dismissed before the next
     * inning's room is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptInningResultNotify: CptInningResultNotify) {
        val notifyRoom = cptInningResultNotify.roomInfo ?: return
        Logger.debug("CompetitionRoom", "收到IGResultNotify消息 IGResultNotify = $cptInningResultNotify")
        if (notifyRoom.cptRoomId != roomInfo?.cptRoomId) {
            return
        }
        exceptionDialog?.dismissAllowingStateLoss()
        showCompetitionResult(cptInningResultNotify)
    }


    /**
     * Rebuilds the screen for the next inning from the notice. It hides the pre-match overlay,
     * restores the round box and the default inning labels, highlights the new inning and restarts
     * the round timer.
     */
    private fun showCompetitionResult(cptInningResultNotify: CptInningResultNotify) {
        val notifyRoom = cptInningResultNotify.roomInfo ?: return
        findViewById<RelativeLayout>(Id.time_down_area).setVisibility(View.GONE)
        findViewById<RelativeLayout>(Id.time_down).setVisibility(View.VISIBLE)
        members.clear()
        members.addAll(cptInningResultNotify.memberInfoList.orEmpty())
        // roomInfo is null while GameController.resetGame runs and is set again from the notice
        // below.
        roomInfo=null
        // The inning is over: its game room is let go, so the next inning's start notice is taken.
        GameController.resetGame()
        timerDisposable?.let {
            it.dispose()
            disposables.delete(it)
        }
        findViewById<TextView>(Id.lun_num_one).setText("第1局")
        findViewById<TextView>(Id.lun_num_two).setText("第2局")
        findViewById<TextView>(Id.lun_num_three).setText("第3局")
        findViewById<TextView>(Id.lun_num_one).setTextColor(Color.parseColor("#4976FE"))
        findViewById<TextView>(Id.lun_num_two).setTextColor(Color.parseColor("#4976FE"))
        findViewById<TextView>(Id.lun_num_three).setTextColor(Color.parseColor("#4976FE"))
        findViewById<TextView>(Id.lun_num_one).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(Id.lun_num_two).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(Id.lun_num_three).setBackgroundColor(Color.parseColor("#00000000"))

        roomInfo = cptInningResultNotify.roomInfo
        competitionId = notifyRoom.gameId
        matchId=notifyRoom.gameName
        findViewById<TextView>(Id.competition_describe).setText(notifyRoom.topTitle)
        // Back and change room stay enabled only up to inning 1.
        if(notifyRoom.inning>1){
            findViewById<CompetitionChatView>(Id.competitionIntroTv).setRoomActionsEnabled(false)
        }else
            findViewById<CompetitionChatView>(Id.competitionIntroTv).setRoomActionsEnabled(true)

        // Highlight the label of the current inning
        when (notifyRoom.inning) {
            1 -> {
                findViewById<TextView>(Id.lun_num_one).setText(matchId)
                findViewById<TextView>(Id.lun_num_one).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(Id.lun_num_one).setBackgroundResource(R.drawable.lun_item_back)
            }
            2 -> {
                findViewById<TextView>(Id.lun_num_two).setText(matchId)
                findViewById<TextView>(Id.lun_num_two).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(Id.lun_num_two).setBackgroundResource(R.drawable.lun_item_back)
            }
            3 -> {
                findViewById<TextView>(Id.lun_num_three).setText(matchId)
                findViewById<TextView>(Id.lun_num_three).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(Id.lun_num_three).setBackgroundResource(R.drawable.lun_item_back)
            }
        }


        refreshMemberListView()
        val memberInfoList = cptInningResultNotify.memberInfoList
        if (memberInfoList != null && memberInfoList.size > 0) {

            for (memberInfo in memberInfoList) {
                when (memberInfo.seat) {
                    1 -> {
                        findViewById<CompetitionUserItemView>(Id.user_one).setRoomId(notifyRoom.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_one).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_one).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    2 -> {
                        findViewById<CompetitionUserItemView>(Id.user_two).setRoomId(notifyRoom.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_two).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_two).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    3 -> {
                        findViewById<CompetitionUserItemView>(Id.user_three).setRoomId(notifyRoom.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_three).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_three).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    4 -> {
                        findViewById<CompetitionUserItemView>(Id.user_four).setRoomId(notifyRoom.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_four).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_four).bindMemberInfo(memberInfo, chatAnimating)
                    }
                    5 -> {
                        findViewById<CompetitionUserItemView>(Id.user_five).setRoomId(notifyRoom.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_five).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_five).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    6 -> {
                        findViewById<CompetitionUserItemView>(Id.user_six).setRoomId(notifyRoom.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_six).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_six).bindMemberInfo(memberInfo,chatAnimating)
                    }
                }
            }
        }
    }

    /**
     * Cancels the 12 s watchdog posted when the countdown ended, so the exception dialog is not
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(empty: EmptyModel) {
        Logger.debug("CompetitionRoom", "收到IGAllReadyNotify消息")

        DensityUtil.mainHandler().removeCallbacks(exceptionDialogRunnable)
    }

    /**
     * Shows the message in the bubble of the member whose colaId equals sender. Unknown senders
     * and other rooms are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(chatMsgItem: ChatMsgItem) {
        if (chatMsgItem.cptRoomId!= roomInfo?.cptRoomId) return
        members.forEach {
            if (chatMsgItem.sender == it.colaId) {
                showChatMessage(chatMsgItem.msg , it.seat )

            } }}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(msg: FriendApplyMsg) {
        // Dropped while paused or when the notice is for another room. Otherwise all six seat
        // views receive the sender id.
        if (msg.cptRoomId != roomInfo?.cptRoomId || isGiftEnabled.not()) return

        findViewById<CompetitionUserItemView>(Id.user_one).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_two).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_three).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_four).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_five).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_six).showAddFriend(msg.sender)
    }

    /**
     * 广播消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(allBroadCastNotify: AllBroadCastNotify) {
        Logger.debug("CompetitionRoom", "收到CptSyncNotify消息 CptSyncNotify = ${allBroadCastNotify}")
        // cptRoomId校验
        if (allBroadCastNotify.cptRoomId == roomInfo?.cptRoomId) {
            members.clear()
            members.addAll(allBroadCastNotify.cptMemberInfoList.orEmpty())
            allBroadCastNotify.cptMemberInfoList?.forEach {
                when (it.seat) {
                    1 -> findViewById<CompetitionUserItemView>(Id.user_one).bindMemberInfo(it, chatAnimating)
                    2 -> findViewById<CompetitionUserItemView>(Id.user_two).bindMemberInfo(it, chatAnimating)
                    3 -> findViewById<CompetitionUserItemView>(Id.user_three).bindMemberInfo(it, chatAnimating)
                    4 -> findViewById<CompetitionUserItemView>(Id.user_four).bindMemberInfo(it, chatAnimating)
                    5 -> findViewById<CompetitionUserItemView>(Id.user_five).bindMemberInfo(it, chatAnimating)
                    6 -> findViewById<CompetitionUserItemView>(Id.user_six).bindMemberInfo(it, chatAnimating)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 好友关系提醒
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(friendAgreeNotify: FriendAgreeMsg) {
        val cptRoomId = friendAgreeNotify.cptRoomId
        // While resumed, shows one toast with the nickname for each member whose colaId equals the
        // sender.
        if (cptRoomId == roomInfo?.cptRoomId) {
            if (isGiftEnabled) {
                members.forEach {
                    if (friendAgreeNotify.sender == it.colaId) {
                        Toast.makeText(this@CompetitionRoomWaitActivity, "${it.nickName}与您已互为好友", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * 玩家离开房间提醒
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(leaveRoomNotify: CptLeaveRoomNotifyItem) {
        Logger.debug("CompetitionRoom", "收到CptLeaveRoomNotify消息 CptLeaveRoomNotify = ${leaveRoomNotify}")
        // Rebinds the listed members first and then resets the seat the leaver sat in, so that
        // seat ends empty even if the list still holds it.
        if (leaveRoomNotify.cptRoomId == roomInfo?.cptRoomId) {
            members.clear()
            members.addAll(leaveRoomNotify.memberInfoList.orEmpty())
            if (leaveRoomNotify.memberInfoList != null && leaveRoomNotify.memberInfoList!!.size > 0) {
                leaveRoomNotify.memberInfoList?.forEach { memberInfo ->
                    when (memberInfo.seat) {
                        1 -> {
                            findViewById<CompetitionUserItemView>(Id.user_one).setRoomId(leaveRoomNotify.cptRoomId)
                            findViewById<CompetitionUserItemView>(Id.user_one).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_one).setMemberInfo(memberInfo, isGame = chatAnimating)
                        }
                        2 -> {
                            findViewById<CompetitionUserItemView>(Id.user_two).setRoomId(leaveRoomNotify.cptRoomId)
                            findViewById<CompetitionUserItemView>(Id.user_two).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_two).setMemberInfo(memberInfo, isGame = chatAnimating)
                        }
                        3 -> {
                            findViewById<CompetitionUserItemView>(Id.user_three).setRoomId(leaveRoomNotify.cptRoomId)
                            findViewById<CompetitionUserItemView>(Id.user_three).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_three).setMemberInfo(memberInfo, isGame = chatAnimating)
                        }
                        4 -> {
                            findViewById<CompetitionUserItemView>(Id.user_four).setRoomId(leaveRoomNotify.cptRoomId)
                            findViewById<CompetitionUserItemView>(Id.user_four).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_four).setMemberInfo(memberInfo, isGame = chatAnimating)
                        }
                        5 -> {
                            findViewById<CompetitionUserItemView>(Id.user_five).setRoomId(leaveRoomNotify.cptRoomId)
                            findViewById<CompetitionUserItemView>(Id.user_five).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_five).setMemberInfo(memberInfo, isGame = chatAnimating)
                        }
                        6 -> {
                            findViewById<CompetitionUserItemView>(Id.user_six).setRoomId(leaveRoomNotify.cptRoomId)
                            findViewById<CompetitionUserItemView>(Id.user_six).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_six).setMemberInfo(memberInfo, isGame = chatAnimating)
                        }
                        else -> {
                        }
                    }
                }
            }
            // A seat outside 1 to 6 resets nothing.
            when (leaveRoomNotify.seat) {
                1 -> {
                    findViewById<CompetitionUserItemView>(Id.user_one).reset()
                }

                2 -> {
                    findViewById<CompetitionUserItemView>(Id.user_two).reset()
                }

                3 -> {
                    findViewById<CompetitionUserItemView>(Id.user_three).reset()
                }

                4 -> {
                    findViewById<CompetitionUserItemView>(Id.user_four).reset()
                }

                5 -> {
                    findViewById<CompetitionUserItemView>(Id.user_five).reset()
                }

                6 -> {
                    findViewById<CompetitionUserItemView>(Id.user_six).reset()
                }
                else -> {

                }
            }
        }
    }

    /**
     * 刷新本局倒计时与进度条
     */
    private fun refreshMemberListView() {
        // Restarts the round timer from roomInfo. With no room, a zero duration or an end time
        // already past, no timer starts and the views keep their values.
        timerDisposable?.apply {
            dispose()
            disposables.delete(this)
        }
        val countDownTime = ((roomInfo?.countDownSeconds ?: 0) * 1000)
        // Both values are in milliseconds. Example: countDownSeconds 60 gives 60,000. An end time
        // 30,000 ms after server time gives 600 ticks of 50 ms.
        val leaveTime = (roomInfo?.countDownEndTime ?: 0L) - ServerTimeManager.currentServerTime()
        if (leaveTime > 0 && countDownTime > 0) {
            timerDisposable = Flowable
                    .intervalRange(0L, leaveTime / 50, 0L, 50, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // The time left is read again from server time on each tick, so a late
                        // tick still shows the right value.
                        val leave = (roomInfo?.countDownEndTime
                                ?: 0L) - ServerTimeManager.currentServerTime()
                        // Whole seconds rounded up by one: 29,950 ms left shows 30s.
                        findViewById<TextView>(Id.time_down_second).text = "${leave / 1000 + 1}s"
                        // Progress runs from 0 to 1000. With 29,950 ms left of 60,000, (30,050 ×
                        // 1000) / 60,000 gives 500.
                        val progress = (countDownTime - leave) * 1000 / countDownTime

                        findViewById<CompetitionRoundProgressBar>(Id.competition_round_progress).progress = progress.toInt()
                    }
                    .doOnComplete {
                        // At completion the bar is set full and the text to 0s, whatever the last
                        // tick showed.
                        findViewById<CompetitionRoundProgressBar>(Id.competition_round_progress).progress = 1000
                        findViewById<TextView>(Id.time_down_second).text = "0s"
                    }
                    .subscribe({}, {})

            timerDisposable?.addTo(disposables)
        }
    }


    /**
     * Called with the seconds left, counting down. Ticks 4, 3 and 2 show the numbers 3, 2 and 1
     * with a 300 ms fade and grow, tick 1 shows the user info on every seat, and higher ticks do
     * nothing.
     */
    private fun onWaitTick(tick: Long) {

        if (tick == 1L) {
            findViewById<CompetitionUserItemView>(Id.user_one).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_two).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_three).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_four).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_five).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_six).showUserInfo()
        }

        if (tick in 2..4) {
            //播放音效
            if (tick == 2L) {
                // Tick 2 plays playContinue2, and ticks 3 and 4 play playContinue1.
                SoundManager.playContinue2(this)
            } else {
                SoundManager.playContinue1(this)
            }
            findViewById<TextView>(Id.time_wait_num).text = "${tick - 1}"

            val hideLoading = ObjectAnimator.ofFloat(findViewById<TextView>(Id.wait_text), "alpha", 1.0f, 0.0f).apply { duration = 300 }
            val showNum = ObjectAnimator.ofFloat(findViewById<TextView>(Id.time_wait_num), "alpha", 0.0f, 1.0f).apply { duration = 300 }
            val scaleX = ObjectAnimator.ofFloat(findViewById<TextView>(Id.time_wait_num), "scaleX", 0.5f, 1.0f)
            val scaleY = ObjectAnimator.ofFloat(findViewById<TextView>(Id.time_wait_num), "scaleY", 0.5f, 1.0f)
            val scaleXY = AnimatorSet().apply {
                playTogether(scaleX, scaleY)
                duration = 300
            }
            val tickAnimator = AnimatorSet().apply {
                // Only the first number, at tick 4, also fades out the waiting text.
                if (tick == 4L) {
                    playTogether(hideLoading, showNum, scaleXY)
                } else {
                    playTogether(showNum, scaleXY)
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        // The number view becomes visible when its animation starts, at alpha 0
                        // and half scale.
                        findViewById<TextView>(Id.time_wait_num).visibility = View.VISIBLE
                    }
                })
            }
            tickAnimator.start()
        }
    }

    /**
     * 竞赛房截图并保存到 competition.png
     */
    private fun resetVoiceState() {
        // The capture runs on the calling thread, and only the PNG compress and write run on
        // Schedulers.io. A failure is swallowed by the empty error handler, and a null capture
        // writes nothing.
        val pickBitmap = captureScreen()
        if (pickBitmap != null) {
            val path = getExternalFilesDir(null)!!.absolutePath + File.separator + "competition.png"
            Single.just(File(path))
                    .observeOn(Schedulers.io())
                    .doOnSuccess { file ->
                        FileOutputStream(file).use { out ->
                            pickBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
                    .addTo(disposables)
        }
    }


    /**
     * 竞赛房截图
     */
    private fun captureScreen(): Bitmap? {
        // Reads the decor view's drawing cache, which stays enabled afterwards. The bitmap belongs
        // to that cache.
        val view = window.decorView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        return view.drawingCache
    }

    /**
     * 开赛倒计时
     */
    private fun showMemberSlot(timeStamp: Int) {
        matchDisposable?.apply {
            dispose()
            disposables.delete(this)
        }
        // intervalRange emits 0 at once, then one value per second, and completes right after the
        // last one. With timeStamp 5, ticks 5, 4, 3, 2 and 1 arrive at 0 to 4 s, and completion
        // follows tick 1 at about 4 s.
        matchDisposable = Flowable.intervalRange(0, timeStamp.toLong(), 0L, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { count ->
                    onWaitTick(timeStamp - count)
                }.doOnComplete {
                    // 1000 * 12L schedules exceptionDialogRunnable 12000 ms later on the main handler.
                    mainHandler().postDelayed(exceptionDialogRunnable, 1000 * 12L)
                    // Puts the overlay back into its loading state and closes the volume panel.
                    findViewById<LinearLayout>(Id.user_loading).visibility = View.VISIBLE
                    findViewById<TextView>(Id.wait_text).visibility = View.VISIBLE
                    findViewById<TextView>(Id.time_wait_num).visibility = View.GONE
                    findViewById<RelativeLayout>(Id.time_wait_down).visibility = View.GONE
                    findViewById<RelativeLayout>(Id.voice_control_area).visibility = View.GONE
                    // Flower mode is switched off on every seat before the game starts.
                    chatAnimating = false
                    findViewById<CompetitionUserItemView>(Id.user_one).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_two).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_three).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_four).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_five).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_six).updateFlowerArea(chatAnimating)

                    //重置鲜花按钮状态为初始状态
                    findViewById<CompetitionChatView>(Id.competitionIntroTv).resetFlowerState()

                    Glide.with(findViewById<ImageView>(Id.loadingIv)).asGif().load(R.drawable.anim_loading).into(findViewById<ImageView>(Id.loadingIv))
                    // Takes this user's mcuState from the member list, or 0 when the user is not
                    // in it. Values 1 and 3 count as mic on for the auto-start flag.
                    var micStatus = 0
                    members.forEach {
                        if (currentUserId == it.colaId.toString()) {
                            micStatus = it.mcuState
                        }
                    }
                    val nowStatus = (micStatus == 1 || micStatus == 3)
                    Logger.debug("mm", "竞赛房发送麦克风状态,状态：micNowStatus = $nowStatus")
                    // All GameController flags are set before setGameState, which is the last
                    // step.
                    GameController.setStartTimeFlag(ServerTimeManager.serverTimeOffset)
                    GameController.setAutoStartFlag(nowStatus)
                    GameController.setPlayerIndexFlag(competitionState)
                    val am = AudioVolumeHelper(this).apply { streamType = AudioManager.STREAM_MUSIC }
                    val volume = am.getVolumePercent()
                    // True when the shared volume level is nonzero or the music stream's volume
                    // percent is nonzero.
                    GameController.setRoomOwnerFlag((competitionState != 0) || (volume != 0))
                    resetVoiceState()
                    GameController.setGameState(GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH)
                }.subscribe({
                }, {
                })
        matchDisposable?.addTo(disposables)
    }

    /**
     * 房间重置
     */
    private fun resetRoom() {
        // Clears the room, stops the round timer, restores the default inning labels and empties
        // all six seats.
        roomInfo = null
        timerDisposable?.apply {
            dispose()
            disposables.delete(this)
        }
        findViewById<TextView>(Id.lun_num_one).text = "第1局"
        findViewById<TextView>(Id.lun_num_two).text = "第2局"
        findViewById<TextView>(Id.lun_num_three).text = "第3局"
        findViewById<TextView>(Id.lun_num_one).setTextColor(Color.parseColor("#4976FE"))
        findViewById<TextView>(Id.lun_num_two).setTextColor(Color.parseColor("#4976FE"))
        findViewById<TextView>(Id.lun_num_three).setTextColor(Color.parseColor("#4976FE"))

        findViewById<TextView>(Id.lun_num_one).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(Id.lun_num_two).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(Id.lun_num_three).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<CompetitionUserItemView>(Id.user_one).reset()
        findViewById<CompetitionUserItemView>(Id.user_two).reset()
        findViewById<CompetitionUserItemView>(Id.user_three).reset()
        findViewById<CompetitionUserItemView>(Id.user_four).reset()
        findViewById<CompetitionUserItemView>(Id.user_five).reset()
        findViewById<CompetitionUserItemView>(Id.user_six).reset()
    }

    /**
     * Public entry for leaving. It does nothing while no room is set.
     */
    fun leaveRoom() {
        roomInfo?.cptRoomId?.let { sendLeaveRoomReq(it.toString()) }
    }

    /**
     * Sizes every block from the screen width so that the layout scales with the device. The
     * examples below assume a 1080 x 1920 screen at density 3, where 18dp is 54 px.
     */
    private fun layoutViews(flag: Boolean) {
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)

        //info_area
        val infoParams = RelativeLayout.LayoutParams(screenWidth - ToastUtils.dpToPx(this, 18f) * 2, (174 * (screenWidth - ToastUtils.dpToPx(this, 18f) * 2) / 678))
        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        infoParams.topMargin = ToastUtils.dpToPx(this, 72f)
        // Content width is 1080 − 2 × 54 = 972, and the info height is 174 × 972 / 678 = 249.
        info_area.layoutParams = infoParams

        //voice
        val voiceParams = RelativeLayout.LayoutParams(screenWidth, (186.toFloat() * screenWidth / 750).toInt())
        voiceParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        voiceParams.topMargin = ToastUtils.dpToPx(this, 60f)
        voice_control.layoutParams = voiceParams

        // cor_size = 222 × 972 / 678 = 318, timer_out = 160 × 318 / 222 = 229 and timer_in = 20 ×
        // 318 / 222 = 28. The ring's topMargin is then (318 − 28 − 229) / 2 = 30.
        val cor_size_start = screenWidth - ToastUtils.dpToPx(this, 18f) * 2
        val cor_size = (222 * cor_size_start / 678)
        val timer_out = (160 * cor_size.toFloat() / 222.toFloat()).toInt()
        val timer_in = (20 * cor_size.toFloat() / 222.toFloat()).toInt()

        //time_down
        val timeDownParams = RelativeLayout.LayoutParams(cor_size, cor_size)
        timeDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        timeDownParams.topMargin = ToastUtils.dpToPx(this, 60f)
        timeDownParams.leftMargin = ToastUtils.dpToPx(this, 18f)
        time_down.layoutParams = timeDownParams

        //competition_round_progress
        val timeDownAreaParams = RelativeLayout.LayoutParams(timer_out, timer_out)
        timeDownAreaParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        timeDownAreaParams.topMargin = (cor_size - timer_in - timer_out) / 2
        competition_round_progress.layoutParams = timeDownAreaParams

        //start_time
        val startTimeParams = RelativeLayout.LayoutParams(timer_out, timer_out)
        startTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        startTimeParams.topMargin = (cor_size - timer_in - timer_out) / 2
        start_time.layoutParams = startTimeParams

        //time_wait_down
        val timeWaitDownParams = RelativeLayout.LayoutParams(ToastUtils.dpToPx(this, 101f), ToastUtils.dpToPx(this, 101f))
        timeWaitDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        timeWaitDownParams.topMargin = ToastUtils.dpToPx(this, 60f)
        timeWaitDownParams.leftMargin = ToastUtils.dpToPx(this, 18f)
        time_wait_down.layoutParams = timeWaitDownParams

        // Each seat is a third of the content width minus 6dp, so (972 − 18) / 3 = 318 px wide,
        // and 264 × 318 / 222 = 378 px tall.
        val userItemHeight = (264 * ((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 222)
        // Centres the two seat rows in the space below the info area and above a 55dp strip. With
        // a 72 px status bar: (1920 − 72 − 756 − 24 − 165 − 216 − 249) / 2 = 219, plus 249 + 216,
        // gives a top of 684 px.
        val userItemMarginTop = ((screenHeight - ScreenUtils.getStatusBarHeight(this) - userItemHeight * 2 - ToastUtils.dpToPx(this, 8f) - ToastUtils.dpToPx(this, 55f) - ToastUtils.dpToPx(this, 72f) - (174 * (screenWidth - ToastUtils.dpToPx(this, 18f) * 2) / 678)) / 2) + (174 * (screenWidth - ToastUtils.dpToPx(this, 18f) * 2) / 678) + ToastUtils.dpToPx(this, 72f)

        //user_one
        val userOneParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 222))
        userOneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        userOneParams.topMargin = userItemMarginTop
        userOneParams.leftMargin = ToastUtils.dpToPx(this, 18f)
        user_one.layoutParams = userOneParams

        //gift_flower_one
        val giftFlowerOneParams = RelativeLayout.LayoutParams(ToastUtils.dpToPx(this, 164f), ToastUtils.dpToPx(this, 214f))
        giftFlowerOneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        giftFlowerOneParams.topMargin = ToastUtils.dpToPx(this, 5f) + userItemMarginTop
        // The 164dp flower is wider than the seat, so a negative margin centres it. Example: 54 −
        // (492 − 318) / 2 = −33 px.
        giftFlowerOneParams.leftMargin = ToastUtils.dpToPx(this, 18f) - ((ToastUtils.dpToPx(this, 164f) - (screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 2)
        gift_flower_one.layoutParams = giftFlowerOneParams

        //user_two
        val userTwoParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 222))
        userTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        userTwoParams.topMargin = userItemMarginTop
        user_two.layoutParams = userTwoParams

        //gift_flower_two
        val giftFlowerTwoParams = RelativeLayout.LayoutParams(ToastUtils.dpToPx(this, 164f), ToastUtils.dpToPx(this, 214f))
        giftFlowerTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        giftFlowerTwoParams.topMargin = ToastUtils.dpToPx(this, 5f) + userItemMarginTop
        gift_flower_two.layoutParams = giftFlowerTwoParams

        //user_three
        val userThreeParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 222))
        userThreeParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        userThreeParams.topMargin = userItemMarginTop
        userThreeParams.rightMargin = ToastUtils.dpToPx(this, 18f)
        user_three.layoutParams = userThreeParams

        //gift_flower_three
        val giftFlowerThreeParams = RelativeLayout.LayoutParams(ToastUtils.dpToPx(this, 164f), ToastUtils.dpToPx(this, 214f))
        giftFlowerThreeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        giftFlowerThreeParams.topMargin = ToastUtils.dpToPx(this, 5f) + userItemMarginTop
        giftFlowerThreeParams.marginEnd = ToastUtils.dpToPx(this, 18f) - ((ToastUtils.dpToPx(this, 164f) - (screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 2)
        gift_flower_three.layoutParams = giftFlowerThreeParams

        //user_four
        val userFourParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 222))
        userFourParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // The second row is placed below user_one with an 8dp gap. Its flower views use absolute
        // margins that add one seat height instead.
        userFourParams.addRule(RelativeLayout.BELOW, user_one.id)
        userFourParams.leftMargin = ToastUtils.dpToPx(this, 18f)
        userFourParams.topMargin = ToastUtils.dpToPx(this, 8f)
        user_four.layoutParams = userFourParams

        //gift_flower_four
        val giftFlowerFourParams = RelativeLayout.LayoutParams(ToastUtils.dpToPx(this, 164f), ToastUtils.dpToPx(this, 214f))
        giftFlowerFourParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        giftFlowerFourParams.topMargin = ToastUtils.dpToPx(this, 5f) + userItemMarginTop + userItemHeight
        giftFlowerFourParams.leftMargin = ToastUtils.dpToPx(this, 18f) - ((ToastUtils.dpToPx(this, 164f) - (screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 2)
        gift_flower_four.layoutParams = giftFlowerFourParams

        //user_five
        val userFiveParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 222))
        userFiveParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        userFiveParams.addRule(RelativeLayout.BELOW, user_one.id)
        userFiveParams.topMargin = ToastUtils.dpToPx(this, 8f)
        user_five.layoutParams = userFiveParams

        //gift_flower_five
        val giftFlowerFiveParams = RelativeLayout.LayoutParams(ToastUtils.dpToPx(this, 164f), ToastUtils.dpToPx(this, 214f))
        giftFlowerFiveParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        giftFlowerFiveParams.topMargin = ToastUtils.dpToPx(this, 5f) + userItemMarginTop + userItemHeight
        gift_flower_five.layoutParams = giftFlowerFiveParams

        //user_six
        val userSixParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3, (264 * ((screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 222))
        userSixParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        userSixParams.addRule(RelativeLayout.BELOW, user_one.id)
        userSixParams.rightMargin = ToastUtils.dpToPx(this, 18f)
        userSixParams.topMargin = ToastUtils.dpToPx(this, 8f)
        user_six.layoutParams = userSixParams

        //gift_flower_six
        val giftFlowerSixParams = RelativeLayout.LayoutParams(ToastUtils.dpToPx(this, 164f), ToastUtils.dpToPx(this, 214f))
        giftFlowerSixParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        giftFlowerSixParams.topMargin = userItemMarginTop + userItemHeight + ToastUtils.dpToPx(this, 5f)
        giftFlowerSixParams.marginEnd = ToastUtils.dpToPx(this, 18f) - ((ToastUtils.dpToPx(this, 164f) - (screenWidth - ToastUtils.dpToPx(this, 18f) * 2 - ToastUtils.dpToPx(this, 6f)) / 3) / 2)
        gift_flower_six.layoutParams = giftFlowerSixParams

        //lun_num
        //lun_num_one
        val lunNumOneParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 189f)) / 3 + ToastUtils.dpToPx(this, 8f), ToastUtils.dpToPx(this, 24f))
        lun_num_one.layoutParams = lunNumOneParams

        //lun_num_two
        val lunNumTwoParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 189f)) / 3 + ToastUtils.dpToPx(this, 8f), ToastUtils.dpToPx(this, 24f))
        lunNumTwoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lun_num_two.layoutParams = lunNumTwoParams

        //lun_num_three
        val lunNumThreeParams = RelativeLayout.LayoutParams((screenWidth - ToastUtils.dpToPx(this, 189f)) / 3 + ToastUtils.dpToPx(this, 8f), ToastUtils.dpToPx(this, 24f))
        lunNumThreeParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        lun_num_three.layoutParams = lunNumThreeParams

        bindViews()
        clearPending()
    }

    /**
     * mcuState is 1 with permission and 0 without. The request body is built as JSON text by hand.
     */
    private fun sendEnterRoomReq(isMcu: Boolean, cptRoomId: Int) {
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"mcuState\": ${if (isMcu) {
            1
        } else {
            0
        }}, \"cptRoomId\": ${cptRoomId}}", "CptEnterRoomReq"))
    }

    /**
     * Same body as the enter request, sent as CptChangeRoomReq.
     */
    private fun sendChangeRoomReq(cptRoomId: String, isMcu: Boolean) {
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"mcuState\": ${if (isMcu) {
            1
        } else {
            0
        }}, \"cptRoomId\": ${cptRoomId}}", "CptChangeRoomReq"))
    }

    /**
     * mcuState is taken from this user's member record and is 0 when the user is not found.
     */
    private fun sendContinueReq(cptRoomId: String) {
        var mcuState = 0
        members.forEach {
            if (currentUserId == it.colaId.toString()) {
                mcuState = it.mcuState
            }
        }
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"mcuState\": ${mcuState}, \"cptRoomId\": ${cptRoomId}}", "CptContinueReq"))
    }

    private fun sendLeaveRoomReq(cptRoomId: String) {
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"cptRoomId\": ${cptRoomId}}", "CptLeaveRoomReq"))
    }

    private fun sendChatMsgReq(cptRoomId: String, msg: String) {
        // the message is quoted and escaped so that it stays a valid JSON string
        GameController.sendGameSyncMsg(30, GameSyncMsg(4000, "{\"cptRoomId\":" + cptRoomId + ",\"msg\":" + JSONObject.quote(msg) + "}", "CompChatMsgReq"))
    }

    /**
     * Closes every dialog and seat popup before the countdown takes over the screen, then starts
     * showMemberSlot and the 300 ms move of the number box.
     */
    private fun setMemberState(index: Int) {
        waitAdapter?.dismissAllowingStateLoss()
        user_one.dismissUserInfoDialog()
        user_two.dismissUserInfoDialog()
        user_three.dismissUserInfoDialog()
        user_four.dismissUserInfoDialog()
        user_five.dismissUserInfoDialog()
        user_six.dismissUserInfoDialog()

        presenter?.dismissAllowingStateLoss()
        showMemberSlot(index)

        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)

        val infoXAnimator = ObjectAnimator.ofFloat(wait_text, "alpha", 0f, 1f)
        infoXAnimator.duration = 300

        // The box is 101dp wide at leftMargin 18dp, so its centre sits at 68.5dp, and this shift
        // moves the centre to the horizontal middle. Its centre at 110.5dp from the top moves by
        // h/2 − 130.5dp and ends 20dp above the vertical middle.
        val timeMoveXAnimator = ObjectAnimator.ofFloat(time_wait_down, "translationX", 0f, (screenWidth / 2 - ToastUtils.dpToPx(this, 68.5f)).toFloat())
        val timeMoveYAnimator = ObjectAnimator.ofFloat(time_wait_down, "translationY", 0f, (screenHeight / 2 - ToastUtils.dpToPx(this, 130.5f)).toFloat())
        val timeMoveAnimatorSet = AnimatorSet()
        timeMoveAnimatorSet.playTogether(timeMoveXAnimator, timeMoveYAnimator)
        timeMoveAnimatorSet.duration = 300

        // Scaling turns the 101dp box into about 184dp. Scaling is around the view's centre by
        // default, so the centre stays where the move puts it.
        val timeScaleXAnimator = ObjectAnimator.ofFloat(time_wait_down, "scaleX", 1f, 1.821f)
        val timeScaleYAnimator = ObjectAnimator.ofFloat(time_wait_down, "scaleY", 1f, 1.821f)
        val timeScaleAnimatorSet = AnimatorSet()
        timeScaleAnimatorSet.playTogether(timeScaleXAnimator, timeScaleYAnimator)
        timeScaleAnimatorSet.duration = 300

        val timeWaitAnimatorSet = AnimatorSet()
        timeWaitAnimatorSet.playTogether(infoXAnimator, timeMoveAnimatorSet, timeScaleAnimatorSet)
        timeWaitAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                time_down_area.visibility = View.VISIBLE
                time_down.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

        })
        timeWaitAnimatorSet.start()
    }

    // Puts the text into the chat bubble of the given seat. A bubble already on screen
    // only restarts its hide timer; a hidden one is laid out invisibly first and then
    // animated in by its layout listener.
    private fun showChatMessage(content: String, order: Int) {
        when (order) {
            // A visible bubble only gets new text and a restarted 5 s timer. Removing the old
            // callback first keeps a single pending hide per seat.
            1 -> if (user_chat_one.visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(cleanupTask)
                user_chat_one.setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        cleanupTask, 5000L)
            } else {
                // Removing before adding keeps at most one registration when several messages
                // arrive before the first layout. Setting INVISIBLE after adding triggers the
                // layout that runs the listener.
                user_chat_one.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutOneListener)
                user_chat_one.setContent(content)
                user_chat_one.viewTreeObserver
                        .addOnGlobalLayoutListener(layoutOneListener)
                user_chat_one.visibility = View.INVISIBLE
            }
            2 -> if (user_chat_two.visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(hideChatTwoTask)
                user_chat_two.setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        hideChatTwoTask, 5000L)

            } else {
                user_chat_two.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutTwoListener)
                user_chat_two.setContent(content)
                user_chat_two.viewTreeObserver
                        .addOnGlobalLayoutListener(layoutTwoListener)
                user_chat_two.visibility = View.INVISIBLE
            }
            3 -> if (user_chat_three.visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(autoStartTask)
                user_chat_three.setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        autoStartTask, 5000L)

            } else {
                user_chat_three.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutThreeListener)
                user_chat_three.setContent(content)
                user_chat_three.viewTreeObserver
                        .addOnGlobalLayoutListener(layoutThreeListener)
                user_chat_three.visibility = View.INVISIBLE
            }
            4 -> if (user_chat_four.visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(checkMatchTask)
                user_chat_four.setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        checkMatchTask, 5000L)

            } else {
                user_chat_four.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFourListener)
                user_chat_four.setContent(content)
                user_chat_four.viewTreeObserver
                        .addOnGlobalLayoutListener(layoutFourListener)
                user_chat_four.visibility = View.INVISIBLE
            }
            5 -> if (user_chat_five.visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(hideChatFiveTask)
                user_chat_five.setContent(content)
                DensityUtil.mainHandler()
                        .postDelayed(hideChatFiveTask, 5000L)

            } else {
                user_chat_five.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFiveListener)
                user_chat_five.setContent(content)
                user_chat_five.viewTreeObserver
                        .addOnGlobalLayoutListener(layoutFiveListener)
                user_chat_five.visibility = View.INVISIBLE
            }
            6 -> if (user_chat_six.visibility == View.VISIBLE) {
                DensityUtil.mainHandler().removeCallbacks(dismissDialogRunnable)
                user_chat_six.setContent(content)
                DensityUtil.mainHandler().postDelayed(
                        dismissDialogRunnable, 5000L)

            } else {
                user_chat_six.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutSixListener)
                user_chat_six.setContent(content)
                user_chat_six.viewTreeObserver
                        .addOnGlobalLayoutListener(layoutSixListener)
                user_chat_six.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Fades and grows the bubble from half size over 300 ms. onAnimationStart unregisters the
     * layout listener and shows the bubble, and onAnimationEnd clears the guard and posts the 5 s
     * hide.
     */
    private fun fadeInChatSix() {
        val alphaAni = ObjectAnimator
                .ofFloat(user_chat_six, "alpha", 0.0f, 1f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(user_chat_six, "scaleX", 0.5f, 1f)
        val scaleYAni = ObjectAnimator
                .ofFloat(user_chat_six, "scaleY", 0.5f, 1f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

                user_chat_six.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutSixListener)
                user_chat_six.visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false

                DensityUtil.mainHandler()
                        .postDelayed(dismissDialogRunnable, 5000L)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Fades and shrinks over 300 ms. GONE is set only at the end, so during the fade the bubble
     * still counts as VISIBLE, and a message arriving then takes the visible branch of
     * showChatMessage.
     */
    private fun fadeOutChatSix() {
        val alphaAni = ObjectAnimator
                .ofFloat(user_chat_six, "alpha", 1.0f, 0f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(user_chat_six, "scaleX", 1.0f, 0.5f)
        val scaleYAni = ObjectAnimator
                .ofFloat(user_chat_six, "scaleY", 1.0f, 0.5f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                user_chat_six.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Seat five's fade-in, with the same steps as seat six's, guarded by chatThreeShowing.
     */
    private fun fadeInChatFive() {
        val alphaAni = ObjectAnimator
                .ofFloat(user_chat_five, "alpha", 0.0f, 1f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(user_chat_five, "scaleX", 0.5f, 1f)
        val scaleYAni = ObjectAnimator
                .ofFloat(user_chat_five, "scaleY", 0.5f, 1f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                user_chat_five.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFiveListener)
                user_chat_five.visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {
                chatThreeShowing = false

                DensityUtil.mainHandler()
                        .postDelayed(hideChatFiveTask, 5000L)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Seat five's fade-out. GONE is set only when it ends.
     */
    private fun fadeOutChatFive() {
        val alphaAni = ObjectAnimator
                .ofFloat(user_chat_five, "alpha", 1.0f, 0f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(user_chat_five, "scaleX", 1.0f, 0.5f)
        val scaleYAni = ObjectAnimator
                .ofFloat(user_chat_five, "scaleY", 1.0f, 0.5f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                user_chat_five.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Seat four's fade-in, with the same steps as seat six's, guarded by fourChatPlaced.
     */
    private fun fadeInChatFour() {
        val alphaAni = ObjectAnimator
                .ofFloat(user_chat_four, "alpha", 0.0f, 1f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(user_chat_four, "scaleX", 0.5f, 1f)
        val scaleYAni = ObjectAnimator
                .ofFloat(user_chat_four, "scaleY", 0.5f, 1f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

                user_chat_four.viewTreeObserver
                        .removeOnGlobalLayoutListener(layoutFourListener)
                user_chat_four.visibility = View.VISIBLE

            }

            override fun onAnimationEnd(animation: Animator) {
                fourChatPlaced = false

                DensityUtil.mainHandler()
                        .postDelayed(checkMatchTask, 5000L)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Seat four's fade-out. GONE is set only when it ends.
     */
    private fun fadeOutChatFour() {
        val alphaAni = ObjectAnimator
                .ofFloat(user_chat_four, "alpha", 1.0f, 0f)
        alphaAni.duration = 300
        val scaleXAni = ObjectAnimator
                .ofFloat(user_chat_four, "scaleX", 1.0f, 0.5f)
        val scaleYAni = ObjectAnimator
                .ofFloat(user_chat_four, "scaleY", 1.0f, 0.5f)
        val scaleAnimators = AnimatorSet()
        scaleAnimators.playTogether(scaleXAni, scaleYAni)
        scaleAnimators.setDuration(300)
        val finalAnimator = AnimatorSet()
        finalAnimator.playTogether(alphaAni, scaleAnimators)
        finalAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                user_chat_four.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        finalAnimator.start()
    }

    /**
     * Seat three's fade-in. It ends by clearing matchFound and posting autoStartTask 5 s later.
     */
    private fun placeThreeChatView() {
        val alpha = ObjectAnimator.ofFloat(user_chat_three, "alpha", 0f, 1f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_three, "scaleX", 0.5f, 1f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_three, "scaleY", 0.5f, 1f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val showAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    matchFound = false
                    mainHandler().postDelayed(autoStartTask, 5000)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    user_chat_three.viewTreeObserver.removeOnGlobalLayoutListener(layoutThreeListener)
                    user_chat_three.visibility = View.VISIBLE
                }
            })
        }
        showAnimator.start()
    }

    /**
     * Seat three's fade-out. GONE is set only when it ends.
     */
    private fun hideChatThree() {
        val alpha = ObjectAnimator.ofFloat(user_chat_three, "alpha", 1f, 0f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_three, "scaleX", 1f, 0.5f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_three, "scaleY", 1f, 0.5f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val hideAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    user_chat_three.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        hideAnimator.start()
    }

    /**
     * Seat two's fade-in. It ends by clearing readyToStart and posting hideChatTwoTask 5 s later.
     */
    private fun placeTwoChatView() {
        val alpha = ObjectAnimator.ofFloat(user_chat_two, "alpha", 0f, 1f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_two, "scaleX", 0.5f, 1f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_two, "scaleY", 0.5f, 1f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val showAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    readyToStart = false
                    mainHandler().postDelayed(hideChatTwoTask, 5000)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    user_chat_two.viewTreeObserver.removeOnGlobalLayoutListener(layoutTwoListener)
                    user_chat_two.visibility = View.VISIBLE
                }
            })
        }
        showAnimator.start()
    }

    /**
     * Seat two's fade-out. GONE is set only when it ends.
     */
    private fun hideChatTwo() {
        val alpha = ObjectAnimator.ofFloat(user_chat_two, "alpha", 1f, 0f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_two, "scaleX", 1f, 0.5f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_two, "scaleY", 1f, 0.5f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val hideAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    user_chat_two.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        hideAnimator.start()
    }

    /**
     * Seat one's fade-in. onAnimationStart unregisters layoutOneListener and shows the bubble.
     */
    private fun placeOneChatView() {
        val alpha = ObjectAnimator.ofFloat(user_chat_one, "alpha", 0f, 1f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_one, "scaleX", 0.5f, 1f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_one, "scaleY", 0.5f, 1f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val showAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    gameStarted = false
                    // The bubble is hidden by its own timer, cleanupTask, 5 s after its show ends.
                    mainHandler().postDelayed(cleanupTask, 5000)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    user_chat_one.viewTreeObserver.removeOnGlobalLayoutListener(layoutOneListener)
                    user_chat_one.visibility = View.VISIBLE
                }
            })
        }
        showAnimator.start()
    }

    /**
     * Seat one's fade-out. GONE is set only when it ends.
     */
    private fun hideChatOne() {
        val alpha = ObjectAnimator.ofFloat(user_chat_one, "alpha", 1f, 0f).apply {
            duration = 300
        }
        val scaleX = ObjectAnimator.ofFloat(user_chat_one, "scaleX", 1f, 0.5f)
        val scaleY = ObjectAnimator.ofFloat(user_chat_one, "scaleY", 1f, 0.5f)
        val scale = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 300
        }
        val hideAnimator = AnimatorSet().apply {
            playTogether(alpha, scale)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    user_chat_one.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        hideAnimator.start()
    }

    // Runs 60 ticks, 16 ms apart, moving the round progress from 1000 down to 0.
    private fun startCountdown() {
        countdownDisposable?.let {
            it.dispose()
            // CompositeDisposable.remove both drops and disposes, so the dispose above is a
            // repeat, which does no harm.
            disposables.remove(it)
        }
        countdownDisposable = Flowable.intervalRange(0L, 60L, 0L, 1000 / 60L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val maxMemberProgress = 1000.toLong()
                    // Tick 0 gives 1000, tick 30 gives 500, and the last tick, 59, gives 1000 −
                    // 983 = 17.
                    val progress = maxMemberProgress - (maxMemberProgress * it / 60)
                    competition_round_progress.setProgress(progress.toInt())
                }
                .doOnComplete {
                    // When the refill ends, the round timer starts from the current roomInfo.
                    refreshMemberListView()
                }
                .subscribe({}, {})
        countdownDisposable?.let {
            it.addTo(disposables)
        }
    }

    /**
     * The refill countdown and the slide-in start together. lun_info fades out while
     * suffice_people slides in 101dp from the left and fades in over 500 ms.
     */
    private fun showSufficePeople() {
        startCountdown()
        val lunInfoAnimator = ObjectAnimator.ofFloat(lun_info, "alpha", 1f, 0f).apply {
            duration = 300
        }
        val sufficePeopleAnimator = ObjectAnimator.ofFloat(suffice_people, "translationX", -DensityUtils.dip(this@CompetitionRoomWaitActivity, 101f).toFloat(), 0f).apply {
            duration = 500
        }
        val fadeIn = ObjectAnimator.ofFloat(suffice_people, "alpha", 0f, 1f).apply {
            duration = 500
        }
        val showSufficeAnimator = AnimatorSet().apply {
            playTogether(lunInfoAnimator, sufficePeopleAnimator, fadeIn)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // hideLunInfoAndSuffice runs 3 s after the slide-in ends, not after the countdown.
                    mainHandler().postDelayed(object : Runnable {
                        override fun run() {
                            hideLunInfoAndSuffice()
                        }
                    }, 3000)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    suffice_people.visibility = View.VISIBLE
                }
            })
        }
        showSufficeAnimator.start()
    }

    /**
     * Reverses showSufficePeople in 500 ms. lun_info fades back in between 200 and 500 ms, and
     * suffice_people slides out and becomes GONE at the end.
     */
    private fun hideLunInfoAndSuffice() {
        // Keeps lun_info transparent for a moment before fading it back in.
        val lunInfoHide = ObjectAnimator.ofFloat(lun_info, "alpha", 0f, 0f).apply {
            duration = 200
        }

        val lunInfoAnimator = ObjectAnimator.ofFloat(lun_info, "alpha", 0f, 1f).apply {
            duration = 300
        }

        val lunInfoSet = AnimatorSet().apply {
            playSequentially(lunInfoHide, lunInfoAnimator)
        }

        val sufficePeopleAnimator = ObjectAnimator.ofFloat(suffice_people, "translationX", 0f, -DensityUtils.dip(this@CompetitionRoomWaitActivity, 101f).toFloat()).apply {
            duration = 500
        }

        val fadeOut = ObjectAnimator.ofFloat(suffice_people, "alpha", 1f, 0f).apply {
            duration = 500
        }

        val hideSet = AnimatorSet().apply {
            playTogether(lunInfoSet, sufficePeopleAnimator, fadeOut)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    suffice_people.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
        hideSet.start()
    }


    /**
     * Reply to a ready request. The loading state and the timeout are cleared whatever the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveStart(roomResp: CptReadyActionItem) {
        actionItemView?.setLoading(false)
        chatDisposable?.dispose()
        chatDisposable = null
        val resp = roomResp.data
        if (roomResp.code == "A00000" && resp != null) {
            // On success this activity is started again with the reply as current_cpt_info.
            // action_type is 2 after ACTION_START_NEXT_ROOM and 1 otherwise, and isFirstStart is
            // consumed here.
            startActivity(Intent(this, CompetitionRoomWaitActivity::class.java).apply {
                if (isFirstStart) {
                    putExtra("action_type", 2)
                    isFirstStart = false
                } else {
                    putExtra("action_type", 1)
                }
                putExtra("current_cpt_info", resp)
            })
        } else {
            // Code E03002 also closes the screen. Every failure shows the reply's msg as a toast.
            when (roomResp.code) {
                "E03002" -> finish()
            }
            toast(roomResp.msg)
        }
    }

    private fun clearPending() {
    }

    // Soft keyboard shown (observed in observeKeyboard).
    private fun onKeyboardShown() {
    }

    /**
     * Watches the window's visible frame: when more than a quarter of the root view's height is
     * covered, the soft keyboard counts as shown; each change calls onKeyboardShown or
     * onKeyboardHidden once.
     */
    private fun observeKeyboard() {
        val decorView = window.decorView
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private var keyboardShown = false

            override fun onGlobalLayout() {
                val frame = Rect()
                decorView.getWindowVisibleDisplayFrame(frame)
                val rootHeight = decorView.rootView.height
                // Example: with a root 2340 px tall and a visible frame ending at 1400, 940 px are
                // covered, which is more than 585, so the keyboard counts as shown. A frame ending
                // at 2200 leaves 140 px and does not.
                val shown = rootHeight - frame.bottom > rootHeight / 4
                if (shown != keyboardShown) {
                    keyboardShown = shown
                    if (shown) onKeyboardShown() else onKeyboardHidden()
                }
            }
        })
    }
}
