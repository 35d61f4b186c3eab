package com.iqiyi.cola.competitionroom

import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.hyphenate.easeui.a_2.a_3
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds.Id
import com.iqiyi.cola.competitionroom.model.CptEnterRoomNotifyItem
import com.iqiyi.cola.competitionroom.model.CptInningResultNotify
import com.iqiyi.cola.competitionroom.model.CptOpeningNotifyItem
import com.iqiyi.cola.competitionroom.model.CptWaitAgainNotify
import com.iqiyi.cola.competitionroom.model.ChatMsgItem
import com.iqiyi.cola.competitionroom.model.EmptyModel
import com.iqiyi.cola.competitionroom.model.FriendApplyMsg
import com.iqiyi.cola.competitionroom.model.MemberInfo
import com.iqiyi.cola.competitionroom.model.RoomInfo
import com.iqiyi.cola.competitionroom.view.CompetitionChatView
import com.iqiyi.cola.competitionroom.view.CompetitionUserItemView
import com.iqiyi.cola.game.asset.GameAssetManager
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.DensityUtil
import io.b.b.a_2
import io.b.b.b_2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CompetitionRoomWaitActivity : AppCompatActivity() , a_3 {

    /**
     * Held in the companion, so one value is shared by every instance of this activity and
     * outlives a single instance within the process.
     */
    companion object {
        var competitionState: Int = 0
    }


    private var exceptionDialog: CompetitionExceptionDialogFragment? = null
    private var presenter: QuickChatDialog? = null
    private var roomInfo: RoomInfo? = null
    private var competitionId : Long = 0
    private var matchId: String = ""
    private var chatAnimating: Boolean = false
    private var assetManager: GameAssetManager? = null


    /**
     * Replaced in full by each room notify and read by the chat handler to turn a sender's colaId
     * into a seat.
     */
    private var members = arrayListOf<MemberInfo>()

    private var currentUserId: String = ""

    private var canStart: Boolean = true
    private var timerDisposable: b_2? = null
    private val disposables = a_2()
    private var isGiftEnabled = false

    /**
     * EventBus delivers these handlers on the main thread, so the view calls inside need no
     * posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptEnterRoomNotifyItem: CptEnterRoomNotifyItem) {
        Logger.debug("CompetitionRoom", "收到CptEnterRoomNotify消息 CptEnterRoomNotify = $cptEnterRoomNotifyItem")
        val roomId = cptEnterRoomNotifyItem.cptRoomId
        // With roomInfo still null, roomInfo?.cptRoomId is null, so every notify carrying a room
        // id is dropped until a room is known.
        if (roomId != roomInfo?.cptRoomId) {
            return
        }

        // The list is a snapshot, not a merge: members absent from this notify drop out of the
        // list.
        members.clear()

        members.addAll(cptEnterRoomNotifyItem.memberInfoList)
        // Seats 1 to 6 map to the six user views; a member with any other seat stays in members
        // but gets no view.
        if (cptEnterRoomNotifyItem.memberInfoList != null && cptEnterRoomNotifyItem.memberInfoList.size > 0) {
            for (memberInfo in cptEnterRoomNotifyItem.memberInfoList) {
                when (memberInfo.seat) {
                    1 -> {
                        findViewById<CompetitionUserItemView>(Id.user_one).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_one).setMyColaId(currentUserId)
                        // The stronger animation plays only for the member who just entered, and
                        // only when both geniusGame and geniusDesc are non-empty.
                        if(cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_one).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_one).e()
                            findViewById<LottieAnimationView>(Id.gift_flower_one).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_one).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_one).b(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_one).a()
                        }
                        // The second argument is true only for the entering member, so the other
                        // seats are rebound without that flag.
                        findViewById<CompetitionUserItemView>(Id.user_one).setMemberInfo(memberInfo,cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId,chatAnimating)
                    }
                    2 -> {
                        findViewById<CompetitionUserItemView>(Id.user_two).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_two).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_two).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_two).e()
                            findViewById<LottieAnimationView>(Id.gift_flower_two).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_two).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_two).b(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_two).a()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_two).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId,chatAnimating)
                    }
                    3 -> {
                        findViewById<CompetitionUserItemView>(Id.user_three).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_three).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_three).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_three).e()
                            findViewById<LottieAnimationView>(Id.gift_flower_three).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_three).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_three).b(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_three).a()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_three).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId,chatAnimating)
                    }
                    4 -> {
                        findViewById<CompetitionUserItemView>(Id.user_four).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_four).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_four).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_four).e()
                            findViewById<LottieAnimationView>(Id.gift_flower_four).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_four).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_four).b(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_four).a()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_four).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId,chatAnimating)
                    }
                    5 -> {
                        findViewById<CompetitionUserItemView>(Id.user_five).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_five).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_five).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_five).e()
                            findViewById<LottieAnimationView>(Id.gift_flower_five).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_five).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_five).b(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_five).a()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_five).setMemberInfo(memberInfo,cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId,chatAnimating)
                    }
                    6 -> {
                        findViewById<CompetitionUserItemView>(Id.user_six).setRoomId(cptEnterRoomNotifyItem.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_six).setMyColaId(currentUserId)
                        if(cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId && memberInfo.geniusGame.length > 0 && memberInfo.geniusDesc.length > 0) {
                            findViewById<CompetitionUserItemView>(Id.user_six).hideStronger()
                            findViewById<LottieAnimationView>(Id.gift_flower_six).e()
                            findViewById<LottieAnimationView>(Id.gift_flower_six).setVisibility(View.VISIBLE)
                            findViewById<LottieAnimationView>(Id.gift_flower_six).setAnimation("stronger.zip")
                            findViewById<LottieAnimationView>(Id.gift_flower_six).b(false)
                            findViewById<LottieAnimationView>(Id.gift_flower_six).a()
                        }
                        findViewById<CompetitionUserItemView>(Id.user_six).setMemberInfo(memberInfo, cptEnterRoomNotifyItem.enterColaId == memberInfo.colaId,chatAnimating)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptOpeningNotifyItem: CptOpeningNotifyItem) {
        Logger.debug("CompetitionRoom", "收到CptOpeningNotify消息 CptOpeningNotify = $cptOpeningNotifyItem")
        if (cptOpeningNotifyItem.roomInfo.cptRoomId != roomInfo?.cptRoomId) {
            return
        }

        members.clear()
        members.addAll(cptOpeningNotifyItem.memberInfoList)
        if (cptOpeningNotifyItem.roomInfo.cptRoomId != roomInfo?.cptRoomId) {
            return
        }
        // Taken from the notify, so later events are matched against this room's id.
        roomInfo = cptOpeningNotifyItem.roomInfo

        // The same timerDisposable handling is repeated in the opening, wait-again and result
        // handlers; keep the three in step.
        timerDisposable?.let {
            it.a()
            disposables.c(it)
        }

        // The seconds come from the notify's roomInfo, not from the room stored earlier.
        val loadingTime = cptOpeningNotifyItem.roomInfo.countDownSeconds
        // Hides the loading list and number, then shows the wait text and countdown area.
        findViewById<LinearLayout>(Id.user_loading).setVisibility(View.GONE)
        findViewById<TextView>(Id.time_wait_num).setVisibility(View.GONE)
        findViewById<TextView>(Id.wait_text).setVisibility(View.VISIBLE)
        findViewById<RelativeLayout>(Id.time_wait_down).setVisibility(View.VISIBLE)
        setMemberState(loadingTime)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptWaitAgainNotifyItem: CptWaitAgainNotify) {
        Logger.debug("CompetitionRoom", "收到CptWaitAgainNotify消息 CptWaitAgainNotify = $cptWaitAgainNotifyItem")
        if (cptWaitAgainNotifyItem.roomInfo.cptRoomId != roomInfo?.cptRoomId) {
            return
        }
        members.clear()
        members.addAll(cptWaitAgainNotifyItem.memberInfoList)
        timerDisposable?.let {
            it.a()
            disposables.c(it)
        }
        roomInfo = cptWaitAgainNotifyItem.roomInfo
        // Fixed text, not read from roomInfo.countDownSeconds.
        findViewById<TextView>(Id.time_down_second).text = "60s"

        showSufficePeople()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(cptInningResultNotify: CptInningResultNotify) {
        Logger.debug("CompetitionRoom", "收到IGResultNotify消息 IGResultNotify = $cptInningResultNotify")
        if (cptInningResultNotify.roomInfo.cptRoomId != roomInfo?.cptRoomId) {
            return
        }
        // dismissAllowingStateLoss does not throw if the activity state is already saved, and the
        // safe call skips it when no dialog exists.
        exceptionDialog?.dismissAllowingStateLoss()
        showCompetitionResult(cptInningResultNotify)
    }


    private fun showCompetitionResult(cptInningResultNotify: CptInningResultNotify) {
        findViewById<RelativeLayout>(Id.time_down_area).setVisibility(View.GONE)
        findViewById<RelativeLayout>(Id.time_down).setVisibility(View.VISIBLE)
        members.clear()
        members.addAll(cptInningResultNotify.memberInfoList)
        roomInfo=null
        timerDisposable?.let {
            it.a()
            disposables.c(it)
        }
        // All three inning labels go back to default text, blue colour and a fully transparent
        // background, so the previous inning's highlight does not stay.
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
        // competitionId is taken from gameId and matchId from gameName; matchId then becomes the
        // current inning's label text.
        competitionId = cptInningResultNotify.roomInfo.gameId
        matchId=cptInningResultNotify.roomInfo.gameName
        findViewById<TextView>(Id.competition_describe).setText(cptInningResultNotify.roomInfo.topTitle)
        // Room actions stay enabled only while inning is 1 or less; from the second inning on they
        // are turned off.
        if(cptInningResultNotify.roomInfo.inning>1){
            findViewById<CompetitionChatView>(Id.competitionIntroTv).setRoomActionsEnabled(false)
        }else
            findViewById<CompetitionChatView>(Id.competitionIntroTv).setRoomActionsEnabled(true)

        // Highlight the label of the current inning
        when (cptInningResultNotify.roomInfo.inning) {
            // An inning outside 1 to 3 highlights no label, and all three keep the default text
            // set above.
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


        // Runs after members has been replaced, so it sees this result's list.
        refreshMemberListView()
        // Unlike the enter notify, no member is marked as entering and no animation plays; seats
        // outside 1 to 6 are skipped.
        if (cptInningResultNotify.memberInfoList != null && cptInningResultNotify.memberInfoList.size > 0) {

            for (memberInfo in cptInningResultNotify.memberInfoList) {
                when (memberInfo.seat) {
                    1 -> {
                        findViewById<CompetitionUserItemView>(Id.user_one).setRoomId(cptInningResultNotify.roomInfo.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_one).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_one).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    2 -> {
                        findViewById<CompetitionUserItemView>(Id.user_two).setRoomId(cptInningResultNotify.roomInfo.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_two).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_two).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    3 -> {
                        findViewById<CompetitionUserItemView>(Id.user_three).setRoomId(cptInningResultNotify.roomInfo.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_three).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_three).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    4 -> {
                        findViewById<CompetitionUserItemView>(Id.user_four).setRoomId(cptInningResultNotify.roomInfo.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_four).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_four).bindMemberInfo(memberInfo, chatAnimating)
                    }
                    5 -> {
                        findViewById<CompetitionUserItemView>(Id.user_five).setRoomId(cptInningResultNotify.roomInfo.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_five).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_five).bindMemberInfo(memberInfo,chatAnimating)
                    }
                    6 -> {
                        findViewById<CompetitionUserItemView>(Id.user_six).setRoomId(cptInningResultNotify.roomInfo.cptRoomId)
                        findViewById<CompetitionUserItemView>(Id.user_six).setMyColaId(currentUserId)
                        findViewById<CompetitionUserItemView>(Id.user_six).bindMemberInfo(memberInfo,chatAnimating)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(empty: EmptyModel) {
        Logger.debug("CompetitionRoom", "收到IGAllReadyNotify消息")

        // Cancels exceptionDialogRunnable if it is still queued on the main handler; if it has
        // already run, this call does nothing.
        DensityUtil.mainHandler().removeCallbacks(exceptionDialogRunnable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(chatMsgItem: ChatMsgItem) {
        // Chat for another room, or before any room is known, is dropped.
        if (chatMsgItem.cptRoomId!= roomInfo?.cptRoomId) return
        members.forEach {
            // A sender not in members shows nothing, and a colaId listed twice shows the message
            // once for each matching entry.
            if (chatMsgItem.senderColaId == it.colaId) {
                showChatMessage(chatMsgItem.content , it.seat )

            } }}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(msg: FriendApplyMsg) {
        // Friend requests are ignored unless isGiftEnabled is set, as well as for other rooms.
        if (msg.cptRoomId != roomInfo?.cptRoomId || isGiftEnabled.not()) return

        // The sender goes to all six seat views; no seat is chosen here.
        findViewById<CompetitionUserItemView>(Id.user_one).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_two).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_three).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_four).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_five).showAddFriend(msg.sender)

        findViewById<CompetitionUserItemView>(Id.user_six).showAddFriend(msg.sender)
    }

}
