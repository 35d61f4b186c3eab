package com.iqiyi.cola.game

import android.annotation.SuppressLint
import android.content.Intent
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.adventure.model.AdventureGameResult
import com.iqiyi.cola.competitionroom.model.AllBroadCastNotify
import com.iqiyi.cola.competitionroom.model.ChatMsgItem
import com.iqiyi.cola.competitionroom.model.CptActionItem
import com.iqiyi.cola.competitionroom.model.CptEnterRoomNotifyItem
import com.iqiyi.cola.competitionroom.model.CptInningResultNotify
import com.iqiyi.cola.competitionroom.model.CptLeaveRoomNotifyItem
import com.iqiyi.cola.competitionroom.model.CptOpeningNotifyItem
import com.iqiyi.cola.competitionroom.model.CptReadyActionItem
import com.iqiyi.cola.competitionroom.model.CptWaitAgainNotify
import com.iqiyi.cola.competitionroom.model.EmptyModel
import com.iqiyi.cola.competitionroom.model.FriendAgreeMsg
import com.iqiyi.cola.competitionroom.model.FriendApplyMsg
import com.iqiyi.cola.competitionroom.model.SendFlowerItem
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.event.GameCancelledEvent
import com.iqiyi.cola.game.event.GameEndingEvent
import com.iqiyi.cola.game.event.StartGameFailedEvent
import com.iqiyi.cola.game.model.GameResult
import com.iqiyi.cola.gamehall.event.GameSyncEvent
import com.iqiyi.cola.gamehall.event.TeamRoomEvent
import com.iqiyi.cola.gamehall.model.FlagParam
import com.iqiyi.cola.goldlottery.model.LotteryResultInfo
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.data.FindPeopleResult
import com.iqiyi.cola.main.data.GoldNumNotify
import com.iqiyi.cola.main.data.MedalRedPointNotify
import com.iqiyi.cola.main.data.PhysicalAddItem
import com.iqiyi.cola.main.data.TaskRedPointNotify
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.supercompetition.a.ActivityUpdateEvent
import com.iqiyi.cola.rtc.VadCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object GameController {

    private const val TAG = "GameController"

    /**
     * 匹配上的房间信息
     */
    @JvmStatic
    private var gameRoomInfo: GameRoomInfo? = null

    /**
     * The message handler takes this lock when writing currentRoomId or gameState.
     */
    private val stateLock = Any()

    /**
     * -1 means no room is bound. It is set only from IGGameStartNotify and cleared by resetRoomId.
     */
    @Volatile
    @JvmStatic
    private var currentRoomId = -1L

    private fun resetRoomId() {
        currentRoomId = -1L
    }

    @Volatile
    @JvmStatic
    private var lastGameRoomInfo: GameRoomInfo? = null

    @Volatile
    @JvmStatic
    private var gameState: GameState = GameState.PREPARATION
        set(value) {
            // Assigning the current value is a no-op, so only real transitions are logged.
            if (field != value) {
                Logger.instance.debug(TAG, "GameState from $field to $value")
                field = value
            }
        }

    /**
     * This is true in both ALLOW_COLLECT and GAME_STARTED. Network status forwarding depends on
     * it.
     */
    val isGameStarted
        get() = gameState == GameState.ALLOW_COLLECT || gameState == GameState.GAME_STARTED

    private val syncTimer = ControllableTimer()

    /**
     * Each message is removed right after it is handed to sendToNetty, so one drain sends each
     * queued message once.
     */
    private val sendPendingMessages: () -> Unit = {
        if (pendingMessageQueue.isNotEmpty()) {
            Logger.instance.debug(TAG, "TCPServerChannelHandler.TCP_ACTIVE send pending message to netty")
            val iterator = pendingMessageQueue.iterator()
            while (iterator.hasNext()) {
                val pendingMessage = iterator.next()
                Logger.instance.debug(TAG, "send $pendingMessage to netty")
                sendToNetty(pendingMessage.cmd, pendingMessage.content)
                iterator.remove()
            }
        }
    }

    /**
     * 统一处理网络消息
     */
    private val onNettyMessageReceive: (GameSyncMsg) -> Unit = { gameSyncMsg ->
        Logger.info(
            TAG,
            "onNettyMessageReceive : gameState : $gameState , currentRoomId : $currentRoomId \n$gameSyncMsg "
        )
        when (gameSyncMsg.cmd) {
            "AppNotify" -> {
                val taskRedPointNotify = gson.fromJson(gameSyncMsg.content, TaskRedPointNotify::class.java)
                EventBus.getDefault().post(taskRedPointNotify)
            }
            "MedalRedPointNotify" -> {
                EventBus.getDefault().post(MedalRedPointNotify())
            }
            "CompSendGiftNotify" -> {
                val sendFlowerItem = gson.fromJson(gameSyncMsg.content, SendFlowerItem::class.java)
                EventBus.getDefault().post(sendFlowerItem)
            }
            "CptSyncNotify" -> {
                val allBroadCastNotify =
                    gson.fromJson(gameSyncMsg.content, AllBroadCastNotify::class.java)
                EventBus.getDefault().post(allBroadCastNotify)
            }
            "CptWaitAgainNotify" -> {
                val cptWaitAgainNotify = gson.fromJson(
                    gameSyncMsg.content,
                    CptWaitAgainNotify::class.java
                )
                EventBus.getDefault().post(cptWaitAgainNotify)
            }
            "CptOpeningNotify" -> {
                val cptOpeningNotify = gson.fromJson(
                    gameSyncMsg.content,
                    CptOpeningNotifyItem::class.java
                )
                EventBus.getDefault().post(cptOpeningNotify)
            }
            "CptActionRsp" -> {
                val cptActionItem = gson.fromJson(
                    gameSyncMsg.content,
                    CptActionItem::class.java
                )
                EventBus.getDefault().post(cptActionItem)
            }
            "CptEnterRoomNotify" -> {
                val cptEnterRoomNotifyItem = gson.fromJson(
                    gameSyncMsg.content,
                    CptEnterRoomNotifyItem::class.java
                )
                EventBus.getDefault().post(cptEnterRoomNotifyItem)
            }
            "CptLeaveRoomNotify" -> {
                val cptLeaveRoomNotifyItem = gson.fromJson(
                    gameSyncMsg.content,
                    CptLeaveRoomNotifyItem::class.java
                )
                EventBus.getDefault().post(cptLeaveRoomNotifyItem)
            }
            "CompChatMsgNotify" -> {
                val chatMsgItem = gson.fromJson(
                    gameSyncMsg.content,
                    ChatMsgItem::class.java
                )

                EventBus.getDefault().post(chatMsgItem)
            }
            "CompFriendApply" -> {
                val friendApplyMsg = gson.fromJson(
                    gameSyncMsg.content,
                    FriendApplyMsg::class.java
                )
                EventBus.getDefault().post(friendApplyMsg)
                // Friend messages go both to local subscribers and to the game process, regardless
                // of gameState or room.
                sendToGameProcess(gameSyncMsg)
            }
            "CompFriendPass" -> {
                val friendApplyMsg = gson.fromJson(
                    gameSyncMsg.content,
                    FriendAgreeMsg::class.java
                )
                EventBus.getDefault().post(friendApplyMsg)
                sendToGameProcess(gameSyncMsg)
            }
            "CptReadyRsp" -> {
                val readyRsp = gson.fromJson(
                    gameSyncMsg.content,
                    CptReadyActionItem::class.java
                )
                EventBus.getDefault().post(readyRsp)
                sendToGameProcess(gameSyncMsg)
            }
            "ActivityChangeNotify" -> {
                // If the content is not JSON or lacks the key, -1 is kept and the update event is
                // still posted.
                var activityId = -1
                try {
                    val jsonObject = JSONObject(gameSyncMsg.content)
                    activityId = jsonObject.getInt("competitionActivityId")
                } catch (e: Exception) {
                }
                EventBus.getDefault().post(ActivityUpdateEvent(activityId))
            }
            "ZeroTimeNotify" -> {
                EventBus.getDefault().post(FlagParam(true))
            }
            "GoldChangeNotify" -> {
                val goldNumNotify =
                    gson.fromJson(gameSyncMsg.content, GoldNumNotify::class.java)
                EventBus.getDefault().post(goldNumNotify)
            }
            "StrangerFoundNotify" -> {
                val notify = gson.fromJson(gameSyncMsg.content, FindPeopleResult::class.java)
                EventBus.getDefault().post(notify)
            }
            "IGGoldLotteryResultNotify" -> {
                val notify = gson.fromJson(gameSyncMsg.content, LotteryResultInfo::class.java)
                EventBus.getDefault().post(notify)
            }
            "RecoverSpNotify" -> {
                val notify = gson.fromJson(gameSyncMsg.content, PhysicalAddItem::class.java)
                EventBus.getDefault().post(notify)
            }
            "IGGameStartNotify" -> {
                Logger.instance.debug(TAG, "1")
                // The start is accepted only while joining and before any room is bound. After
                // currentRoomId is set, repeated start notices for any room are ignored until
                // resetGame clears it. gameState is not changed here.
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH && currentRoomId == -1L) {
                    synchronized(stateLock) {
                        currentRoomId = gameSyncMsg.roomId
                    }
                    // The event is posted sticky so subscribers registered later still receive it.
                    EventBus.getDefault().postSticky(GameSyncEvent(gameSyncMsg))
                    Logger.instance.debug(TAG, "2")
                    //开始游戏
                    Single.just(gameSyncMsg.gameId).observeOn(Schedulers.io())
                        .map { gameId -> GameMetaDatabase.getInstance(application).gameDetailDao().getGameDetail(gameId) }
                        .observeOn(AndroidSchedulers.mainThread()).map { gameDetail ->
                            Logger.instance.debug(TAG, "3")
                            // A gameType other than 0, 1 or 3 starts nothing and reports no
                            // failure. Errors from the lookup or from the start calls end in
                            // onError and post StartGameFailedEvent.
                            when (gameDetail.gameType) {
                                0 -> {
                                    start6PlayerGame(gameSyncMsg, gameDetail)
                                }
                                1 -> {
                                    startOneVersusActivity(gameSyncMsg, gameDetail)
                                }
                                3 -> {
                                    Logger.instance.debug(TAG, "4")
                                    startFourPlayerGame(gameSyncMsg, gameDetail)
                                }
                            }
                        }
                        .subscribeBy(onError = {
                            Logger.instance.debug(TAG, "6")
                            EventBus.getDefault().post(StartGameFailedEvent(1, it))
                        })
                }
            }
            "IGLoadingExitNotify" -> {
                val endingRoomId = gameSyncMsg.roomId
                // Only an exit for the room bound by the start notice cancels the game. Exits for
                // other rooms are dropped.
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH && currentRoomId == endingRoomId) {
                    synchronized(stateLock) {
                        gameState = GameState.PREPARATION
                    }


                    sendToGameProcess(gameSyncMsg)
                    gameRoomInfo?.run {
                        // A null msgId is sent as "0".
                        EventBus.getDefault().post(
                            GameCancelledEvent(
                                msgId ?: "0"
                            )
                        )
                    }

                    // This clears currentRoomId back to -1, so the next start notice is accepted
                    // again.
                    resetGame()
                }
            }
            "IGResultNotify" -> {
                /**
                 * 游戏结束
                 */
                val adventureGameResult = gson.fromJson(
                    gameSyncMsg.content,
                    AdventureGameResult::class.java
                )
                // The adventure result is posted only for a positive adventureId.
                if (adventureGameResult.adventureId > 0L) {
                    EventBus.getDefault().post(adventureGameResult)
                }

                // There is no observeOn back to the main thread, so accept runs on the io
                // scheduler and posts its events from there.
                Single.just(gameSyncMsg.gameId)
                    .observeOn(Schedulers.io()).map { GameMetaDatabase.getInstance(application).gameDetailDao().getGameDetail(it) }
                    .subscribe(object : Consumer<GameDetail> {
                        override fun accept(detail: GameDetail) {
                            Logger.instance.debug(TAG, "it.gameType = ${detail.gameType}")
                            if (detail.gameType == 3) {
                                val jsonResult = gson.fromJson(
                                    gameSyncMsg.content,
                                    CptInningResultNotify::class.java
                                )
                                EventBus.getDefault().post(jsonResult)
                            } else {
                                // For non-3 game types, the ending event is posted only when
                                // lastGameRoomInfo is set. If it is null, the result is dropped.
                                lastGameRoomInfo?.run {
                                    //解析游戏结束JSON
                                    val jsonPart =
                                        Single.just(gameSyncMsg.content).subscribeOn(Schedulers.io())
                                            .map { win ->
                                                gson.fromJson(
                                                    win,
                                                    GameResult::class.java
                                                )
                                            }
                                    // The empty error handler drops GameResult parse failures
                                    // without logging.
                                    jsonPart.subscribeBy({
                                    }, { gameResult ->
                                        //游戏结束.
                                        Logger.instance.debug(
                                            TAG,
                                            "GAME_RESULT_NOTIFY_NOTIFY : postGameEndingEvent"
                                        )
                                        EventBus.getDefault().postSticky(
                                            GameEndingEvent(
                                                gameResult,
                                                gameSyncMsg,
                                                this,
                                                false
                                            )
                                        )
                                    })
                                }
                            }
                        }
                    }, Consumer {
                        Logger.instance.error(TAG, "it = ${it.message}")
                    })

                // This runs at once, before the asynchronous lookup above finishes. The state
                // reset and forwarding never wait for the result parsing.
                if (gameStateSet.contains(gameState) && currentRoomId == gameSyncMsg.roomId) {
                    synchronized(stateLock) {
                        gameState = GameState.PREPARATION
                    }
                    sendToGameProcess(gameSyncMsg)
                }
            }
            in allowedMsgNames -> {
                // The explicit branches above take precedence over allowedMsgNames. If the set
                // contains a command that has its own branch below, this branch wins.
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH) {
                    EventBus.getDefault().post(TeamRoomEvent(gameSyncMsg))
                }
            }
            "IGAllReadyNotify" -> {
                // EmptyModel is always posted. Forwarding to the game process additionally needs
                // the joining state and the bound room.
                EventBus.getDefault().post(EmptyModel())
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH
                    && currentRoomId == gameSyncMsg.roomId
                ) {
                    sendToGameProcess(gameSyncMsg)
                }
            }
            "AccountCloseNotify" -> {
                (application as QYGameApp).loginSource.logout().subscribeBy(onNext = {
                    val intent = Intent(application,
                        com.iqiyi.cola.main.MainActivity::class.java)
                        .apply {
                            // NEW_TASK is required because this starts the activity from the
                            // application context rather than from an Activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            action = "com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT"
                        }
                    application.startActivity(intent)
                })
            }
            else -> {
                // Any other command is forwarded only during a started game for the bound room.
                // Otherwise it is dropped.
                if (gameState == GameState.GAME_STARTED && currentRoomId == gameSyncMsg.roomId) {
                    sendToGameProcess(gameSyncMsg)
                }
            }
        }
    }

    /**
     * Reconnect and disconnect notices reach the game process only while a game is running. A
     * disconnect within 2000 ms of the last recorded reconnect is only flagged, and the next
     * reconnect then just clears the flag, so a brief drop sends nothing. For example, a reconnect
     * at t=10000 and a disconnect at t=11500 gives 1500 <= 2000, so it is flagged; a reconnect at
     * t=12000 is then swallowed and lastActiveTime stays at 10000.
     */
    private val onNetworkStatusChanged: (Boolean) -> Unit = { isActive ->
        if (isGameStarted) {
            if (isActive) {
                val currentTime = System.currentTimeMillis()
                if (syncTimer.isDisconnectIgnored) {
                    syncTimer.isDisconnectIgnored = false
                } else {
                    syncTimer.lastActiveTime = currentTime
                    sendToGameProcess(
                        GameSyncMsg(
                            cmd = "Internal.ClientNetworkStatus",
                            content = isActive.toString()
                        )
                    )
                }
            } else {
                // If the clock reads at or before lastActiveTime, the disconnect is dropped
                // without setting the flag.
                val currentTime = System.currentTimeMillis()
                //距上次连上不超过2秒的断开只做标记,不通知游戏
                if (currentTime > syncTimer.lastActiveTime) {
                    if (currentTime - syncTimer.lastActiveTime <= 2000L) {
                        syncTimer.isDisconnectIgnored = true
                    } else {
                        sendToGameProcess(
                            GameSyncMsg(
                                cmd = "Internal.ClientNetworkStatus",
                                content = isActive.toString()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * 游戏完全结束.
     */
    fun resetGame() {
        // Both room infos, the state and the room id are cleared together. After this, no
        // room-bound message is forwarded until a new start notice arrives.
        gameRoomInfo = null
        lastGameRoomInfo = null
        gameState = GameState.PREPARATION
        resetRoomId()
    }

    private val vadCallback = object : VadCallback {
        override fun onVadEvent(uid: String, vadStatus: Boolean) {

        }
    }

}
