package com.iqiyi.cola.competitionroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.competitionroom.model.AllBroadCastNotify
import com.iqiyi.cola.competitionroom.model.CptLeaveRoomNotifyItem
import com.iqiyi.cola.competitionroom.model.FriendAgreeMsg
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.view.CompetitionChatView
import com.iqiyi.cola.competitionroom.view.CompetitionRoundProgressBar
import com.iqiyi.cola.competitionroom.view.CompetitionUserItemView
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.GameState
import com.iqiyi.cola.game.servertime.ServerTimeManager
import com.iqiyi.cola.goldlottery.SoundManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.AudioVolumeHelper
import com.iqiyi.cola.util.addTo
import com.iqiyi.cola.util.getMainHandler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Waiting screen for a competition room with six seats. It updates the seats from EventBus
 * messages for its own room, and runs the round countdown and the pre-match 3-2-1 countdown.
 */
class CompetitionRoomWaitActivity : AppCompatActivity(), com.hyphenate.easeui.a_2.a_3 {

    companion object {
        /**
         * Shared by all instances through the companion object. It becomes the player index, and a
         * nonzero value makes the player room owner.
         */
        var competitionState: Int = 0
    }

    private var roomController: CompetitionRoomController? = null

    private var roomInfo: RoomInfo? = null     //房间信息

    private var chatAnimating: Boolean = false

    private var gameAssetManager: GameAssetManager? = null

    private var isGiftEnabled: Boolean = false

    private var timerDisposable: Disposable? = null

    private var matchDisposable: Disposable? = null

    private var members = ArrayList<MemberInfo>()

    private var isFirstEnter = true

    private var isFirstResume = true

    private var currentUserId = ""

    private val disposables = CompositeDisposable()


    /**
     * 广播消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(allBroadCastNotify: AllBroadCastNotify) {
        Logger.debug("CompetitionRoom", "收到CptSyncNotify消息 CptSyncNotify = ${allBroadCastNotify}")
        // cptRoomId校验
        if (allBroadCastNotify.getCptRoomId() == roomInfo?.cptRoomId) {
            // Seats 1 to 6 map to the six user views and other seat numbers are ignored. Seats
            // missing from the list keep what they showed before.
            members.clear()
            members.addAll(allBroadCastNotify.getMemberInfoList() as ArrayList<MemberInfo>)
            allBroadCastNotify.getMemberInfoList()?.forEach {
                when (it.seat) {
                    1 -> findViewById<CompetitionUserItemView>(Id.user_one).updateMemberInfo(it, chatAnimating)
                    2 -> findViewById<CompetitionUserItemView>(Id.user_two).updateMemberInfo(it, chatAnimating)
                    3 -> findViewById<CompetitionUserItemView>(Id.user_three).updateMemberInfo(it, chatAnimating)
                    4 -> findViewById<CompetitionUserItemView>(Id.user_four).updateMemberInfo(it, chatAnimating)
                    5 -> findViewById<CompetitionUserItemView>(Id.user_five).updateMemberInfo(it, chatAnimating)
                    6 -> findViewById<CompetitionUserItemView>(Id.user_six).updateMemberInfo(it, chatAnimating)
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
        val cptRoomId = friendAgreeNotify.getCptRoomId()
        if (cptRoomId == roomInfo?.cptRoomId) {
            // The friend toast appears only while gifts are enabled. It is shown once for each
            // member whose colaId matches the sender.
            if (isGiftEnabled) {
                members.forEach {
                    if (friendAgreeNotify.getSender() == it.colaId) {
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
        if (leaveRoomNotify.getCptRoomId() == roomInfo?.cptRoomId) {
            // members is replaced with the list from the notice, as in the broadcast handler, so
            // the friend toast and mic-state lookups see the current roster.
            members.clear()
            members.addAll(leaveRoomNotify.getMemberInfoList() as ArrayList<MemberInfo>)
            if (leaveRoomNotify.getMemberInfoList() != null && leaveRoomNotify.getMemberInfoList()!!.size > 0) {
                leaveRoomNotify.getMemberInfoList()?.forEach { memberInfo ->
                    when (memberInfo.seat) {
                        1 -> {
                            findViewById<CompetitionUserItemView>(Id.user_one).setRoomId(leaveRoomNotify.getCptRoomId())
                            findViewById<CompetitionUserItemView>(Id.user_one).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_one).setMemberInfo(memberInfo, chatAnimating = chatAnimating)
                        }
                        2 -> {
                            findViewById<CompetitionUserItemView>(Id.user_two).setRoomId(leaveRoomNotify.getCptRoomId())
                            findViewById<CompetitionUserItemView>(Id.user_two).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_two).setMemberInfo(memberInfo, chatAnimating = chatAnimating)
                        }
                        3 -> {
                            findViewById<CompetitionUserItemView>(Id.user_three).setRoomId(leaveRoomNotify.getCptRoomId())
                            findViewById<CompetitionUserItemView>(Id.user_three).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_three).setMemberInfo(memberInfo, chatAnimating = chatAnimating)
                        }
                        4 -> {
                            findViewById<CompetitionUserItemView>(Id.user_four).setRoomId(leaveRoomNotify.getCptRoomId())
                            findViewById<CompetitionUserItemView>(Id.user_four).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_four).setMemberInfo(memberInfo, chatAnimating = chatAnimating)
                        }
                        5 -> {
                            findViewById<CompetitionUserItemView>(Id.user_five).setRoomId(leaveRoomNotify.getCptRoomId())
                            findViewById<CompetitionUserItemView>(Id.user_five).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_five).setMemberInfo(memberInfo, chatAnimating = chatAnimating)
                        }
                        6 -> {
                            findViewById<CompetitionUserItemView>(Id.user_six).setRoomId(leaveRoomNotify.getCptRoomId())
                            findViewById<CompetitionUserItemView>(Id.user_six).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(Id.user_six).setMemberInfo(memberInfo, chatAnimating = chatAnimating)
                        }
                        else -> {
                        }
                    }
                }
            }
            // The leaver's seat is reset after the remaining members are redrawn, so that seat
            // ends up cleared even if it also appears in the list.
            when (leaveRoomNotify.getSeat()) {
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
        // Any earlier timer is disposed first, so only one countdown writes to these views.
        timerDisposable?.apply {
            dispose()
            disposables.c(this)
        }
        // Converts seconds to milliseconds. A null room gives 0, so no timer is started.
        val countDownTime = ((roomInfo?.countDownSeconds ?: 0) * 1000)
        val leaveTime = (roomInfo?.countDownEndTime ?: 0L) - ServerTimeManager.currentServerTime()
        // Nothing starts when the end time has already passed or the round has no length. The
        // second check also keeps the progress division from dividing by zero.
        if (leaveTime > 0 && countDownTime > 0) {
            // This ticks every 50 ms over the time left at start, so leaveTime 3000 ms gives 60
            // ticks.
            timerDisposable = io.b.f_2
                    .intervalRange(0L, leaveTime / 50, 0L, 50, TimeUnit.MILLISECONDS)
                    .a(AndroidSchedulers.mainThread())
                    .b {
                        // Remaining time is recomputed from the server clock on every tick rather
                        // than counted from ticks, so a late tick does not make the display drift.
                        val leave = (roomInfo?.countDownEndTime
                                ?: 0L) - ServerTimeManager.currentServerTime()
                        // Integer division plus one rounds the shown seconds up. Leave 2500 ms
                        // shows "3s", and anything from 0 to 999 ms shows "1s".
                        findViewById<TextView>(Id.time_down_second).text = "${leave / 1000 + 1}s"
                        // Progress runs on a 0–1000 scale of elapsed countdown. With countDownTime
                        // 10000 ms and leave 2500 ms it is (7500 * 1000) / 10000 = 750. Because
                        // leave is a Long, the multiplication is done in Long.
                        val progress = (countDownTime - leave) * 1000 / countDownTime

                        findViewById<CompetitionRoundProgressBar>(Id.competition_round_progress).progress = progress.toInt()
                    }
                    .c {
                        findViewById<CompetitionRoundProgressBar>(Id.competition_round_progress).progress = 1000
                        findViewById<TextView>(Id.time_down_second).text = "0s"
                    }
                    .subscribe({}, {})

            timerDisposable?.addTo(disposables)
        }
    }


    private fun onWaitTick(tick: Long) {

        // Tick 1 comes after the numbers 3, 2, 1 and shows user info on all six seats.
        if (tick == 1L) {
            findViewById<CompetitionUserItemView>(Id.user_one).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_two).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_three).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_four).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_five).showUserInfo()
            findViewById<CompetitionUserItemView>(Id.user_six).showUserInfo()
        }

        // Ticks 4, 3 and 2 show "3", "2" and "1". Tick 2 shows the last number and plays a
        // different sound.
        if (tick in 2..4) {
            //播放音效
            if (tick == 2L) {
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
            val ani1 = AnimatorSet().apply {
                // Only tick 4, the first number shown, also fades out wait_text. Later ticks only
                // fade and scale the number in.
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

                    // The number is made visible only when the animation starts, so it appears
                    // from alpha 0.
                    override fun onAnimationStart(animation: Animator?) {
                        findViewById<TextView>(Id.time_wait_num).visibility = View.VISIBLE
                    }
                })
            }
            ani1.start()
        }
    }

    /**
     * 竞赛房截图并保存到 competition.png
     */
    private fun resetVoiceState() {
        val pickBitmap = captureScreen()
        // When captureScreen returns null, nothing is written.
        if (pickBitmap != null) {
            // The screenshot always goes to the same file in the app's external files directory,
            // so each capture overwrites the previous one.
            val path = getExternalFilesDir(null)!!.absolutePath + File.separator + "competition.png"
            // PNG is lossless, so the quality value 100 has no effect.
            Single.just(File(path))
                    .a(Schedulers.b())
                    .b { file ->
                        FileOutputStream(file).use { out ->
                            pickBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        }
                    }
                    .a(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
                    .addTo(disposables)
        }
    }


    /**
     * 竞赛房截图
     */
    private fun captureScreen(): Bitmap? {
        val view = window.decorView
        // The drawing cache is enabled on the decor view and left enabled after the capture.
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
            disposables.c(this)
        }
        // The tick passed to onWaitTick is timeStamp minus the count, so the values descend. With
        // timeStamp 5, counts 0 to 4 give ticks 5, 4, 3, 2, 1, one per second.
        matchDisposable = io.b.f_2.intervalRange(0, timeStamp.toLong(), 0L, 1, TimeUnit.SECONDS)
                .a(AndroidSchedulers.mainThread())
                .b { count ->
                    onWaitTick(timeStamp - count)
                }.c {
                    // 1000 * 12L schedules pendingTask 12000 ms later on the main handler.
                    getMainHandler().postDelayed(pendingTask, 1000 * 12L)
                    findViewById<LinearLayout>(Id.user_loading).visibility = View.VISIBLE
                    findViewById<TextView>(Id.wait_text).visibility = View.VISIBLE
                    findViewById<TextView>(Id.time_wait_num).visibility = View.GONE
                    findViewById<RelativeLayout>(Id.time_wait_down).visibility = View.GONE
                    findViewById<RelativeLayout>(Id.voice_control_area).visibility = View.GONE
                    // chatAnimating is cleared before the six seats are refreshed, because each
                    // updateFlowerArea call is passed its value.
                    chatAnimating = false
                    findViewById<CompetitionUserItemView>(Id.user_one).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_two).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_three).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_four).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_five).updateFlowerArea(chatAnimating)
                    findViewById<CompetitionUserItemView>(Id.user_six).updateFlowerArea(chatAnimating)

                    //重置鲜花按钮状态为初始状态
                    findViewById<CompetitionChatView>(Id.competitionIntroTv).resetFlowerState()

                    Glide.with(findViewById<ImageView>(Id.loadingIv)).g().load(R.drawable.anim_loading).into(findViewById<ImageView>(Id.loadingIv))
                    // micStatus stays 0 when the current user is not among members. Only mcuState
                    // 1 or 3 counts as the mic being on for auto start.
                    var micStatus = 0
                    members.forEach {
                        if (currentUserId == it.colaId.toString()) {
                            micStatus = it.mcuState
                        }
                    }
                    val nowStatus = (micStatus == 1 || micStatus == 3)
                    Logger.debug("mm", "竞赛房发送麦克风状态,状态：micNowStatus = $nowStatus")
                    GameController.setStartTime(ServerTimeManager.getServerTimeOffset())
                    GameController.setAutoStart(nowStatus)
                    GameController.setPlayerIndex(competitionState)
                    val am = AudioVolumeHelper(this).apply { streamType = AudioManager.STREAM_MUSIC }
                    val volume = am.getVolumePercent()
                    // This player is made room owner when competitionState is nonzero or the
                    // music-stream volume percent is not 0.
                    GameController.setRoomOwner((competitionState != 0) || (volume != 0))
                    triggerReload()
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
        // roomInfo is cleared and the running countdown disposed before the round labels go back
        // to their initial text and colours.
        roomInfo = null
        timerDisposable?.apply {
            dispose()
            disposables.c(this)
        }
        findViewById<TextView>(Id.lun_num_one).text = "第1局"
        findViewById<TextView>(Id.lun_num_two).text = "第2局"
        findViewById<TextView>(Id.lun_num_three).text = "第3局"
        findViewById<TextView>(Id.lun_num_one).setTextColor(Color.parseColor("#4976FE"))
        findViewById<TextView>(Id.lun_num_two).setTextColor(Color.parseColor("#4976FE"))
        findViewById<TextView>(Id.lun_num_three).setTextColor(Color.parseColor("#4976FE"))

        // "#00000000" is fully transparent, so the labels lose any highlight background.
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

}
