package com.iqiyi.cola.competitionroom

import android.content.Intent
import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.hyphenate.easeui.a_2
import com.iqiyi.cola.R
import com.iqiyi.cola.competitionroom.model.CptActionItem
import com.iqiyi.cola.competitionroom.model.CptReadyAction
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.model.SendFlowerItem
import com.iqiyi.cola.competitionroom.view.CompetitionChatView
import com.iqiyi.cola.competitionroom.view.CompetitionUserItemView
import com.iqiyi.cola.game.GameController
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.game.event.GameCancelledEvent
import com.iqiyi.cola.game.event.MicValueEvent
import com.iqiyi.cola.game.event.ReceiveVoiceStatusEvent
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.util.addDisposable
import com.iqiyi.cola.util.getIntOrDefault
import com.iqiyi.cola.util.getLongOrDefault
import com.iqiyi.cola.util.getMainHandler
import com.iqiyi.cola.rtc.RtcClient
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Waiting screen of a competition room: handles incoming intents,
 * the back and volume keys, and the room, member and flower events.
 */
class CompetitionRoomWaitActivity : AppCompatActivity(), a_2.a_3 {

    private var exceptionDialog: CompetitionExceptionDialogFragment? = null
    private var waitAdapter: LeaveRoomDialogFragment? = null
    private var quickChatDialog: QuickChatDialog? = null
    private var roomInfo: RoomInfo? = null
    private var competitionId: Long = 0
    private var isSpectator: Boolean = false
    private var assetManager: GameAssetManager? = null

    private var isFirstStart = false
    private var isBound: Boolean = false
    private val members = ArrayList<MemberInfo>()
    private var soundEnabled = true
    private var currentUserId = ""
    private var passportId = ""
    private var matchId = ""
    private val disposables = CompositeDisposable()

    companion object {
        // Alias for the shared volume level in maxMemberCount, kept on the companion so it
        // outlives a single activity instance; joinRtcRoom reads it to restore the volume.
        var competitionState: Int
            get() {
                return maxMemberCount
            }
            set(value) {
                maxMemberCount = value
            }

        // Holds the volume, 0 to 100, not a member count. The volume keys move it in steps of 5
        // and MicValueEvent overwrites it.
        private var maxMemberCount = 100
    }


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
                    // A missing room id is sent as -1.
                    val id = getLongOrDefault(this, "cpt_room_id", -1)
                    GameController.sendGameSyncMsg(30,
                            GameSyncMsg(4000, "{\"cptRoomId\": $id, \"doNext\": 1}", "CptReadyReq"))
                }
                "com.iqiyi.cola.competitionroom.ACTION_QUIT" -> {
                    // player quit from last competition
                    val id = getLongOrDefault(this, "cpt_room_id", -1)
                    GameController.sendGameSyncMsg(30,
                            GameSyncMsg(4000, "{\"cptRoomId\":$id}", "CptQuitCompReq"))
                    finish()
                }
                else -> {
                    // Any other action, including none, is treated as a ready action carrying
                    // "current_cpt_info".
                    checkGameState(intent)
                }
            }
        }
    }

    private fun checkGameState(intent: Intent) {
        // Without the extra, or before assetManager is set, nothing happens.
        val readyAction = intent.getParcelableExtra<CptReadyAction>("current_cpt_info")
        readyAction?.apply {
            Logger.debug("CompetitionRoom", "checkGameState: $this")
            // The subscription is added to disposables so it can be cleared with the activity's
            // other subscriptions.
            assetManager?.checkMultiGameInfo(gameIds.toList())?.subscribeBy(
                    onError = { e ->
                        Logger.debug("CompetitionRoom", "checkGameState: $e")
                    },
                    onComplete = {
                    },
                    onNext = { gameStatus ->
                        Logger.debug("CompetitionRoom", "checkGameState: gameStatus $gameStatus")
                        if (gameStatus) {
                            // start the game directly
                            handleReadyAction(intent, readyAction)
                        } else {
                            // download the game
                            GameLoadingDialog.newInstance(readyAction)?.apply {
                                setListener(object : GameLoadingDialog.GameLoadingDialogListener {
                                    override fun onSuccess() {
                                        handleReadyAction(intent, readyAction)
                                    }

                                    // Cancelling the download closes this screen. A failed
                                    // download leaves it open, and nothing else happens.
                                    override fun onCancel() {
                                        this@CompetitionRoomWaitActivity.finish()
                                    }

                                    override fun onFailure(e: Throwable) {
                                    }
                                })
                                show(supportFragmentManager, "GameLoadingDialog")
                            }
                        }
                    })?.addDisposable(disposables)
        }
    }

    private fun handleReadyAction(intent: Intent, action: CptReadyAction) {
        // A missing action_type counts as 0. Values other than 0, 1 and 2 are ignored.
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled in a fixed order: close the voice panel, swallow it during the
            // countdown or after the first inning, close quick chat, and only then offer to leave.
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
                // The cost of the current user is passed to the leave dialog. It stays 0 if the
                // user is not among the members, and the last match wins if the id repeats.
                var cost = 0
                for (member in members) {
                    if (currentUserId == member.colaId.toString()) {
                        cost = member.cost
                    }
                }
                waitAdapter = LeaveRoomDialogFragment.factory.newInstance(cost)
                waitAdapter?.show(supportFragmentManager, "CompetitionLeaveRoomDialogfragment")
            }
            // Back is always consumed here, so the activity is never closed directly by the back
            // key.
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // When canStart is false the key falls through to super, which leaves the system
            // volume handling in place.
            if (canStart) {
                if (findViewById<RelativeLayout>(R.id.voice_control_area).visibility == View.GONE) {
                    findViewById<RelativeLayout>(R.id.voice_control_area).visibility = View.VISIBLE
                }
                // Step up by 5 and clamp at 100, e.g. 98 becomes 103 and then 100, so the seek bar
                // and RTC volume stay in range.
                maxMemberCount += 5
                if (maxMemberCount > 100) {
                    maxMemberCount = 100
                }
                val voiceProgress = findViewById<SeekBar>(R.id.voice_progress)
                voiceProgress.progress = maxMemberCount
                RtcClient.getInstance(applicationContext).setVolume(maxMemberCount)
                updateVoiceIcons(canStart, soundEnabled, maxMemberCount)
                return true
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (canStart) {
                if (findViewById<RelativeLayout>(R.id.voice_control_area).visibility == View.GONE) {
                    findViewById<RelativeLayout>(R.id.voice_control_area).visibility = View.VISIBLE
                }
                // Step down by 5 and clamp at 0, e.g. 3 becomes -2 and then 0.
                maxMemberCount -= 5
                if (maxMemberCount < 0) {
                    maxMemberCount = 0
                }
                val videoProgress = findViewById<SeekBar>(R.id.voice_progress)
                videoProgress.progress = maxMemberCount
                RtcClient.getInstance(applicationContext).setVolume(maxMemberCount)
                updateVoiceIcons(canStart, soundEnabled, maxMemberCount)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    private var canStart = true

    /**
     * Sets up the quick chat list.
     */
    private fun bindViews() {
        findViewById<RecyclerView>(R.id.quick_recycleview).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = MultiTypeAdapter().apply {
                register(String::class.java, QuickChatAdapter())
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: MicValueEvent) {
        // The value from the event is used without clamping, unlike the volume key steps.
        maxMemberCount = event.value
        updateVoiceIcons(canStart, soundEnabled, maxMemberCount)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: ReceiveVoiceStatusEvent) {
        // receive the mic on/off status from child process
        if (event.type == 2) {
            Logger.debug("mm", "竞赛房收到中转的麦克风状态并,状态：${event.isOpen}")
            if (canStart && isBound) {
                // The server gets mcuState 1 for open and 2 for closed. The local mic and the game
                // process are then updated to the same state.
                GameController.sendGameSyncMsg(30,
                        GameSyncMsg(4000, "{\"cptRoomId\":${roomInfo?.cptRoomId},\"mcuState\":\"${if (event.isOpen) 1 else 2}\"}", "CptMcuStateReq"))
                RtcClient.getInstance(applicationContext).setMicEnabled(event.isOpen)
                Logger.debug("mm", "竞赛房发送麦克风状态,状态：${event.isOpen}")
                GameController.sendToGameProcess(GameSyncMsg(content = event.isOpen.toString(),
                        cmd = "CMD_FROM_MAIN_OPEN_MIC", receiverPid = currentUserId))
            } else {
                // Without a bound room or permission to start, the mic change is not sent
                // anywhere; only the toast is shown.
                Toast.makeText(this, "暂时无麦克风权限", Toast.LENGTH_LONG).show()
            }
        }
    }


    private fun joinRtcRoom(rtcRoomId: String) {
        // Marked as bound before listening, so a second CptActionItem leaves this room before
        // joining another.
        isBound = true
        RtcClient.getInstance(applicationContext).listenRoom("cola_${passportId}", rtcRoomId, voiceListener)
        // restore the volume once the room has been joined
        val handler = getMainHandler()
        // The volume is set again after a one second delay, once the room has been joined.
        handler.postDelayed({
            RtcClient.getInstance(applicationContext).setVolume(competitionState)
        }, 1000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: GameCancelledEvent) {
        // Drops a pending exception dialog so only the one shown here remains visible.
        getMainHandler().removeCallbacks(exceptionDialogRunnable)
        // State loss is allowed because the event can arrive after the activity state has been
        // saved.
        exceptionDialog?.dismissAllowingStateLoss()
        exceptionDialog = CompetitionExceptionDialogFragment()
        exceptionDialog?.show(supportFragmentManager, "CompetitionExceptionDialogfragment")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: SendFlowerItem) {
        Logger.debug("CompetitionRoom", "收到送花CompSendGiftNotify消息 and event = $event")
        val b = event.cptRoomId
        val room = roomInfo
        // Flower events are applied only when a room is known, the room id matches, and the type
        // is 26. Every seat view gets the event and handles its own part.
        if (room != null && b == room.cptRoomId && event.msg.type == 26) {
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
        // Any code other than "A00000" is a failure: the room is not updated and only the message
        // and the exception dialog are shown.
        if (event.code != "A00000") {
            Toast.makeText(this, event.msg, Toast.LENGTH_LONG).show()
            exceptionDialog = CompetitionExceptionDialogFragment()
            exceptionDialog?.show(supportFragmentManager, "CompetitionExceptionDialogfragment")
        } else {
            // leave the previous rtc room before joining the new one
            if (isBound && canStart) {
                isBound = false
                RtcClient.getInstance(applicationContext).leaveRoom()
            }
            resetRoom()
            // Room actions are enabled only in the first inning, which matches the back key being
            // swallowed when inning is above 1.
            if (event.data.roomInfo.inning > 1){
                findViewById<CompetitionChatView>(R.id.competitionIntroTv).setRoomActionsEnabled(false)
            }
            else{
                findViewById<CompetitionChatView>(R.id.competitionIntroTv).setRoomActionsEnabled(true)
            }
            // The member list is replaced, not merged, so members that left the room drop out.
            members.clear()
            members.addAll(event.data.members)
            // roomInfo must be set before the views update, because the flower handler and the
            // back key read it.
            roomInfo = event.data.roomInfo
            if (canStart && !isBound) {
                joinRtcRoom(event.data.roomInfo.mcuRoomId)
            }
            competitionId = event.data.roomInfo.gameId
            matchId = event.data.roomInfo.gameName
            findViewById<TextView>(R.id.competition_describe).text = event.data.roomInfo.topTitle
            // Only innings 1 to 3 have a marker. Any other inning leaves all markers unchanged.
            when (event.data.roomInfo.inning) {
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
            if (event.data.members != null && event.data.members.size > 0) {
                for (i in event.data.members) {
                    // Seats 1 to 6 map to the six user views. Members with any other seat are not
                    // shown.
                    when (i.seat) {
                        1 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_one).setRoomId(event.data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_one).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_one).setMemberInfo(i, isSpectator = isSpectator)

                        }
                        2 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_two).setRoomId(event.data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_two).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_two).setMemberInfo(i, isSpectator = isSpectator)

                        }
                        3 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_three).setRoomId(event.data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_three).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_three).setMemberInfo(i, isSpectator = isSpectator)

                        }
                        4 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_four).setRoomId(event.data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_four).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_four).setMemberInfo(i, isSpectator = isSpectator)

                        }
                        5 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_five).setRoomId(event.data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_five).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_five).setMemberInfo(i, isSpectator = isSpectator)

                        }
                        6 -> {
                            findViewById<CompetitionUserItemView>(R.id.user_six).setRoomId(event.data.roomInfo.cptRoomId)
                            findViewById<CompetitionUserItemView>(R.id.user_six).setMyColaId(currentUserId)
                            findViewById<CompetitionUserItemView>(R.id.user_six).setMemberInfo(i, isSpectator = isSpectator)

                        }
                    }
                }
            }
        }

    }
}
