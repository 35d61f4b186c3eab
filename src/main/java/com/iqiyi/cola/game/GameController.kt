/*
 * Routes messages between the server socket, the app's screens and a game that runs in a separate
 * process, as one shared singleton. Server messages arrive in onNettyMessageReceive. Depending on
 * gameState and currentRoomId, each command becomes an EventBus post, a forward to the game over
 * the bound IGameConnInterface, or both. Messages from the game arrive in
 * onGameSyncReceiveFromGame and mostly go on to the server; while the socket is down they wait in
 * pendingQueue. A match moves gameState to ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH, IGGameStartNotify
 * claims the room and launches the game screen, and a result or exit returns to PREPARATION. Two
 * game services alternate through ProcessState, and initApplication must run before init binds the
 * next one.
 */
package com.iqiyi.cola.game

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import android.os.Handler
import android.os.Looper
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.asset.buildStartParam
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.game.event.GameSurrenderEvent
import com.iqiyi.cola.game.event.OneVersusStartEvent
import com.iqiyi.cola.game.event.PhysicalInsufficientEvent
import com.iqiyi.cola.game.event.ReceiveFromGameEvent
import com.iqiyi.cola.game.event.ReceiveFromMainEvent
import com.iqiyi.cola.game.model.GameResult
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.main.ChatActivity
import com.iqiyi.cola.match.OneVersusActivity
import com.iqiyi.cola.match.model.source.GameMatchRepository
import com.iqiyi.cola.match.model.source.GameMatchSource
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.match.model.source.GameService
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.PingbackInfo
import com.iqiyi.cola.models.TeamMsgType
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.onetime.OneTimeRequest
import com.iqiyi.cola.socketsdk.GameController as SocketClient
import com.iqiyi.cola.socketsdk.message.TcpClientHandler
import com.iqiyi.cola.base.startActivitySequentially
import com.iqiyi.cola.rtc.RtcClient
import com.iqiyi.cola.rtc.VadCallback
import com.iqiyi.net.ApiClient
import com.iqiyi.net.ApiConfig
import com.iqiyi.net.BooleanAdapter
import com.iqiyi.error.rx.call.adapter.RxCallAdapterFactory
import com.iqiyi.converter.gson.GsonConverterFactory
import com.iqiyi.net.toResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import okhttp3.Interceptor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import java.util.LinkedList
import android.annotation.SuppressLint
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
import com.iqiyi.cola.game.asset.GameMetaDatabase
import com.iqiyi.cola.game.event.GameCancelledEvent
import com.iqiyi.cola.game.event.GameEndingEvent
import com.iqiyi.cola.game.event.StartGameFailedEvent
import com.iqiyi.cola.gamehall.event.GameSyncEvent
import com.iqiyi.cola.gamehall.event.TeamRoomEvent
import com.iqiyi.cola.gamehall.model.FlagParam
import com.iqiyi.cola.goldlottery.model.LotteryResultInfo
import com.iqiyi.cola.main.data.FindPeopleResult
import com.iqiyi.cola.main.data.GoldNumNotify
import com.iqiyi.cola.main.data.MedalRedPointNotify
import com.iqiyi.cola.main.data.PhysicalAddItem
import com.iqiyi.cola.main.data.TaskRedPointNotify
import com.iqiyi.cola.supercompetition.a.ActivityUpdateEvent
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object GameController {

    private const val TAG = "GameController"



    /**
     * -1 means no room is held. IGGameStartNotify claims a room only while this is -1, and
     * room-scoped commands reach the game only when their roomId equals it. reset() leaves it as
     * is; only resetGame() clears it.
     */
    @Volatile
    @JvmStatic
    private var currentRoomId = -1L

    private fun resetRoomId() {
        currentRoomId = -1L
    }


    /**
     * Read without a lock by the message handlers on socket and binder threads, while several
     * writers take stateLock, so the field is volatile.
     */
    @Volatile
    // Renamed on the JVM so the private setter does not clash with the public setGameState.
    @set:JvmName("assignGameState")
    internal var gameState: GameState = GameState.PREPARATION
        set(value) {
            // Assigning the current state again does nothing, so only real transitions are logged.
            if (field != value) {
                Logger.debug(TAG, "GameState from $field to $value")
                field = value
            }
        }



    /**
     * Drains the offline queue in FIFO order, removing each message once sendGameSyncMsg has taken
     * it. It holds the queue's monitor, so sendGameSyncMsg on another thread cannot add to the
     * queue during the drain.
     */
    private val sendPendingMessages: () -> Unit = {
        synchronized(pendingQueue) {
        if (pendingQueue.isNotEmpty()) {
            Logger.debug(TAG, "TCPServerChannelHandler.TCP_ACTIVE send pending message to netty")
            val iterator = pendingQueue.iterator()
            while (iterator.hasNext()) {
                val pendingMessage = iterator.next()
                Logger.debug(TAG, "send $pendingMessage to netty")
                sendGameSyncMsg(pendingMessage.msgId, pendingMessage.gameSyncMsg)
                iterator.remove()
            }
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
                // Most notification commands are parsed from content with gson into a model and
                // posted to EventBus for any listening screen. A when statement takes the first
                // matching branch, so the explicit strings are tested before the allowedMsgNames
                // set and the else branch.
                val taskRedPointNotify = gson.fromJson(gameSyncMsg.content, TaskRedPointNotify::class.java)
                EventBus.getDefault().post(taskRedPointNotify)
            }
            "MedalRedPointNotify" -> {
                // Carries no parsed content; each post is a fresh empty marker.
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
                // Friend and ready commands go both to the app's screens and to the running game.
                sendToGame(gameSyncMsg)
            }
            "CompFriendPass" -> {
                val friendApplyMsg = gson.fromJson(
                    gameSyncMsg.content,
                    FriendAgreeMsg::class.java
                )
                EventBus.getDefault().post(friendApplyMsg)
                sendToGame(gameSyncMsg)
            }
            "CptReadyRsp" -> {
                val readyRsp = gson.fromJson(
                    gameSyncMsg.content,
                    CptReadyActionItem::class.java
                )
                EventBus.getDefault().post(readyRsp)
                sendToGame(gameSyncMsg)
            }
            "ActivityChangeNotify" -> {
                // Stays -1 when content is not JSON or has no integer competitionActivityId. The
                // update event is posted either way.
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
                Logger.debug(TAG, "1")
                // Accepted only after joinMatch or setGameState put the controller in the
                // accepting state and while no room is held. For example, in the accepting state
                // with currentRoomId -1, roomId 88 is claimed. A later IGGameStartNotify then
                // fails the -1 test and is ignored.
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH && currentRoomId == -1L) {
                    synchronized(stateLock) {
                        currentRoomId = gameSyncMsg.roomId
                    }
                    // Sticky, so a screen that registers after this post still receives the start
                    // message.
                    EventBus.getDefault().postSticky(GameSyncEvent(gameSyncMsg))
                    Logger.debug(TAG, "2")
                    //开始游戏
                    Single.just(gameSyncMsg.gameId).observeOn(Schedulers.io())
                        .map { gameId -> GameMetaDatabase.getInstance(mApplication).gameDetailDao.findById(gameId)!! }
                        .observeOn(AndroidSchedulers.mainThread()).map { gameDetail ->
                            Logger.debug(TAG, "3")
                            // The detail lookup runs on the io thread. A missing row makes
                            // findById's !! throw, and onError then posts StartGameFailedEvent.
                            // gameType 0 goes to start6PlayerGame. A gameType other than 0, 1 or 3
                            // launches nothing, although the room stays claimed.
                            when (gameDetail.gameType) {
                                0 -> {
                                    start6PlayerGame(gameSyncMsg, gameDetail)
                                }
                                // Team (1) and competition (3) games start from the room's
                                // info and its start config (GameStartConfigEvent).
                                1, 3 -> {
                                    Logger.debug(TAG, "4")
                                    startFourPlayerGame(gameSyncMsg, gameDetail)
                                }
                            }
                        }
                        .subscribeBy(onError = {
                            Logger.debug(TAG, "6")
                            EventBus.getDefault().post(StartGameFailedEvent(1, it))
                        })
                }
            }
            "IGLoadingExitNotify" -> {
                val endingRoomId = gameSyncMsg.roomId
                // Cancels only the room this controller claimed while it is still accepting. The
                // steps run in order: state back to PREPARATION, the game is told, and
                // GameCancelledEvent is posted with the room's msgId or "0" (skipped when no room
                // info is held). resetGame comes last because the event reads gameRoomInfo, which
                // it clears.
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH && currentRoomId == endingRoomId) {
                    synchronized(stateLock) {
                        gameState = GameState.PREPARATION
                    }


                    sendToGame(gameSyncMsg)
                    gameRoomInfo?.run {
                        EventBus.getDefault().post(
                            GameCancelledEvent(
                                msgId ?: "0"
                            )
                        )
                    }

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
                // Posted only for a positive adventureId; every result still goes through the
                // game-type lookup below.
                if (adventureGameResult.adventureId > 0L) {
                    EventBus.getDefault().post(adventureGameResult)
                }

                // The lookup runs on the io thread while the synchronous state check below carries
                // on. The state change and the forward to the game can therefore happen before the
                // result events are posted. A missing detail throws from !!, and the error
                // consumer only logs it.
                Single.just(gameSyncMsg.gameId)
                    .observeOn(Schedulers.io()).map { GameMetaDatabase.getInstance(mApplication).gameDetailDao.findById(it)!! }
                    .subscribe(object : Consumer<GameDetail> {
                        override fun accept(detail: GameDetail) {
                            Logger.debug(TAG, "it.gameType = ${detail.gameType}")
                            // gameType 3 posts the competition inning result. Other types post a
                            // sticky GameEndingEvent, but only while lastGameRoomInfo is still
                            // set; resetGame clears it.
                            if (detail.gameType == 3) {
                                val jsonResult = gson.fromJson(
                                    gameSyncMsg.content,
                                    CptInningResultNotify::class.java
                                )
                                EventBus.getDefault().post(jsonResult)
                            } else {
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
                                    // Parse errors go to the empty error handler, so bad content
                                    // posts no GameEndingEvent.
                                    jsonPart.subscribeBy({
                                    }, { gameResult ->
                                        //游戏结束.
                                        Logger.debug(
                                            TAG,
                                            "GAME_RESULT_NOTIFY_NOTIFY : postGameEndingEvent"
                                        )
                                        // this is lastGameRoomInfo, the run receiver, not the
                                        // controller. The last argument is false here, while
                                        // handleGamingExit passes true.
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
                        Logger.error(TAG, "it = ${it.message}")
                    })

                // For example, in state GAME_STARTED with currentRoomId 88, a result for room 88
                // sets PREPARATION and is forwarded. A result for room 90 is not forwarded, and
                // while a match is still being accepted nothing is forwarded.
                if (gameStateSet.contains(gameState) && currentRoomId == gameSyncMsg.roomId) {
                    synchronized(stateLock) {
                        gameState = GameState.PREPARATION
                    }
                    sendToGame(gameSyncMsg)
                }
            }
            in allowedMsgNames -> {
                // Team-room commands reach the hall only while a match or invitation is being
                // accepted; in any other state they are dropped.
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH) {
                    EventBus.getDefault().post(TeamRoomEvent(gameSyncMsg))
                }
            }
            "IGAllReadyNotify" -> {
                // EmptyModel is posted for every IGAllReadyNotify. Forwarding to the game needs
                // both the accepting state and the claimed room.
                EventBus.getDefault().post(EmptyModel())
                if (gameState == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH
                    && currentRoomId == gameSyncMsg.roomId
                ) {
                    sendToGame(gameSyncMsg)
                }
            }
            "AccountCloseNotify" -> {
                (mApplication as QYGameApp).loginSource.logout().subscribeBy(onSuccess = {
                    val intent = Intent(mApplication,
                        com.iqiyi.cola.main.MainActivity::class.java)
                        .apply {
                            // NEW_TASK is needed because the activity is started from the
                            // Application context, not from an Activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            action = "com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT"
                        }
                    mApplication.startActivity(intent)
                })
            }
            else -> {
                // Any other command is game traffic. It is forwarded only after the game has
                // started and only for the claimed room; all else is dropped.
                if (gameState == GameState.GAME_STARTED && currentRoomId == gameSyncMsg.roomId) {
                    sendToGame(gameSyncMsg)
                }
            }
        }
    }

    /**
     * Debounces connection flaps while a game runs. The game hears of a drop only when it comes
     * more than 2000 ms after the last reported reconnect. A reconnect that follows a suppressed
     * drop is not reported either.
     */
    private val onNetworkStatusChanged: (Boolean) -> Unit = { isActive ->
        if (isGameStarted()) {
            if (isActive) {
                val currentTime = System.currentTimeMillis()
                // For example, a reconnect reported at t=1000 sets lastTime to 1000. A drop at
                // 2500 is 1500 ms later, so only isDirty is set. The next reconnect sees isDirty,
                // clears it, sends nothing and leaves lastTime at 1000. A drop at 4000 is 3000 ms
                // later and is sent as false.
                if (syncTimer.isDirty) {
                    syncTimer.isDirty = false
                } else {
                    syncTimer.lastTime = currentTime
                    sendToGame(
                        GameSyncMsg(
                            cmd = "Internal.ClientNetworkStatus",
                            content = isActive.toString()
                        )
                    )
                }
            } else {
                val currentTime = System.currentTimeMillis()
                //距上次连上不超过2秒的断开只做标记,不通知游戏
                if (currentTime > syncTimer.lastTime) {
                    if (currentTime - syncTimer.lastTime <= 2000L) {
                        syncTimer.isDirty = true
                    } else {
                        sendToGame(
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
        // Unlike reset(), this also clears lastGameRoomInfo and currentRoomId, so the next
        // IGGameStartNotify can claim a room. userId and lastLoadTime are left as they are.
        gameRoomInfo = null
        lastGameRoomInfo = null
        gameState = GameState.PREPARATION
        resetRoomId()
    }

    /**
     * Set by initApplication. Every launch, lookup, bind and kill uses it, so initApplication must
     * run before init and before any message arrives.
     */
    internal lateinit var mApplication: Application
    /**
     * Sends the start message to the game. preloadPlayersInfo stores it, and GameServiceConnection
     * runs it again when a service binds later.
     */
    internal var gameStartCallback: (() -> Unit)? = null
    /**
     * Binder proxies for the two game services; getCurrentGameConn picks one by processState's
     * index.
     */
    internal var gameConn1: IGameConnInterface? = null
    internal var gameConn2: IGameConnInterface? = null
    /**
     * reset() clears gameRoomInfo, but lastGameRoomInfo survives it, so IGResultNotify can still
     * build the ending event.
     */
    internal var gameRoomInfo: GameRoomInfo? = null
    internal var lastGameRoomInfo: GameRoomInfo? = null

    @Volatile
    internal var isAutoStart: Boolean = false

    @Volatile
    private var isMicOn: Boolean = false

    @Volatile
    internal var isRoomOwner: Boolean = false

    private var gameDetail: GameDetail? = null
    /**
     * Set when the game reports ACTIVITY_CREATED; consumeActivityCreated reads and clears it.
     */
    private var activityCreated: Boolean = false

    val gson = Gson()
    /**
     * Team-room commands that are posted as TeamRoomEvent. The literal names and the TeamMsgType
     * names share one set, so any repeats collapse.
     */
    private val allowedMsgNames = setOf(
        "IGTMAddNotify", "IGTMReadyNotify", "IGTMLeaveNotify",
        "IGTMRoleChangeNotify", "IGTMAllReadyNotifyNotify",
        "IGTMMatchNotify",
        TeamMsgType.MT_ENTER_TEAM.cmdName,
        TeamMsgType.IG_TM_ROLE_CHANGE.cmdName,
        TeamMsgType.IG_TM_READY.cmdName,
        TeamMsgType.MT_TEAM_START.cmdName,
        TeamMsgType.MT_RETURN_TEAM.cmdName,
        TeamMsgType.MT_LEAVE_TEAM.cmdName
    )

    /**
     * An IGResultNotify for the claimed room moves the controller to PREPARATION and reaches the
     * game only in these states.
     */
    private val gameStateSet = setOf(
        GameState.GAME_STARTED,
        GameState.PREPARATION
    )

    // 按 baseUrl 复用 OkHttpClient 与 Retrofit
    private val gameService: GameService = run {
        val interceptors = arrayOf<Interceptor>()
        val baseUrl = ApiConfig.baseUrl
        // No extra interceptors are added. The client and Retrofit pair is cached in
        // ApiClient.clients by base URL, so a later builder with the same URL reuses them instead
        // of creating another OkHttpClient.
        var clientWithRetrofit = ApiClient.clients[baseUrl]
        if (clientWithRetrofit == null) {
            val client = ApiClient.createClient(*interceptors)
            // Booleans are decoded with BooleanAdapter, and the Rx call adapter lets service calls
            // act as Singles in the zips below.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(Boolean::class.java, BooleanAdapter()).create()))
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build()
            clientWithRetrofit = Pair(client, retrofit)
            ApiClient.clients[baseUrl] = clientWithRetrofit
        }
        Logger.debug("okhttp_create", "create: $baseUrl  httpClientSize = ${ApiClient.clients.size}")
        clientWithRetrofit.second.create(GameService::class.java)
    }

    /**
     * The game process calls this over binder, so each event is posted to the main thread before
     * onGameSyncReceiveFromGame handles it.
     */
    private val gameSyncCallback: IGameConnCallback = object : IGameConnCallback.IGameConnCallbackStub() {
        override fun onReceiveFromGame(event: ReceiveFromGameEvent) {
            runOnUi {
                onGameSyncReceiveFromGame(event)
            }
        }
    }

    private var matchRepository: GameMatchSource = GameMatchRepository()
    /**
     * Guards gameState, room info and load-time changes made from the socket thread, binder
     * threads and the UI.
     */
    private val stateLock = Any()


    @Volatile
    internal var playerIndex: Int = -1

    @Volatile
    internal var isReady: Boolean = true

    @Volatile
    internal var userId: Long = -1

    @Volatile
    internal var startTime: Long = -1

    @Volatile
    internal var lastLoadTime: Long = -1

    @Volatile
    private var teamRoomId: Long = 0

    /**
     * Messages for the server that were sent while the socket was down, kept in send order;
     * sendPendingMessages drains them.
     */
    private var pendingQueue = LinkedList<GameSyncMsgWrapper>()
    private var syncTimer = SyncTimer()

    private var onStatusChanged: (Boolean) -> Unit = {
    }

    /**
     * Passed to SocketClient.initialize as its finish callback; it does nothing.
     */
    private var onFinish: () -> Unit = {
    }

    private var onSyncMsg: (GameSyncMsg) -> Unit = { msg ->
        sendToGame(msg)
    }

    internal val vadCallback: VadCallback = object : VadCallback {
        override fun onVadEvent(uid: String, isVad: Boolean) {
        }
    }

    /**
     * Starts at index 0 with isNotUsed false. The first startGameSyncService therefore kills the
     * cocos1 process, switches to index 1 and binds GameSyncService2.
     */
    internal var processState = ProcessState(0)

    /**
     * Returns the binder for the active process. It is null until that service connects, and again
     * after startGameSyncService clears it.
     */
    internal fun getCurrentGameConn(): IGameConnInterface? {
        return when (processState.getIndex()) {
            0 -> gameConn1
            1 -> gameConn2
            else -> null
        }
    }

    private fun startOneVersusActivity(msg: GameSyncMsg, detail: GameDetail) {
        // 已有订阅者处理该事件时不再启动页面
        if (!EventBus.getDefault().hasSubscriberForEvent(OneVersusStartEvent::class.java)) {
            mApplication.startActivity(Intent(mApplication, OneVersusActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("gameDetail", detail)
                putExtra("startNotify", msg)
                putExtra("com.iqiyi.cola.base.BaseActivity", !(mApplication.applicationContext as QYGameApp).isForeGround)
            })
        }
    }

    /**
     * Sends the start message early through preloadPlayersInfo, then opens the game screen that
     * matches the active process. Choosing the screen marks that process used, so the next
     * startGameSyncService recycles it.
     */
    fun startGameActivity(context: Context, startConfig: GameStartConfig, downloadBgmOnForeground: Boolean, standAloneGameDownloading: Boolean) {
        preloadPlayersInfo(startConfig)
        val targetGameActivity = processState.getTargetActivity(startConfig.gameModel)
        val intent = Intent(context, targetGameActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            putExtra("gameStartConfig", startConfig)
            putExtra("standAloneGameDownloading", standAloneGameDownloading)
            putExtra("com.iqiyi.cola.base.BaseActivity", downloadBgmOnForeground)
        }
        context.startActivity(intent)
    }

    /**
     * Stores the room as both current and last. Joins the voice room when the room has an
     * mcuRoomId and a user is logged in. Builds the start config from flags set earlier by the
     * set…Flag methods and updateTeamRoomId, then launches the screens. gf 1 puts a chat screen
     * before the game screen, and startActivitySequentially opens them in that order.
     */
    fun startGameWithRoomInfo(gameRoomInfo: GameRoomInfo, gameSyncMsg: GameSyncMsg, gameDetail: GameDetail, gf: Int, screenShotPath: String) {
        this.gameRoomInfo = gameRoomInfo
        lastGameRoomInfo = this.gameRoomInfo

        val user = getLoginUser()
        this.gameRoomInfo?.apply {
            mcuRoomId?.let {
                if (user != null) {
                    RtcClient.getInstance(mApplication.applicationContext).joinRoom("cola_${user.passportId}", it, vadCallback)
                }
            }
        }
        // Index 1 is the opponent, so the room must list at least two users or this throws.
        val userInfoOpp = gameRoomInfo.userInfoList[1]

        // Start params are rebuilt on each launch from the API base params, a fresh pingback set
        // and the room-owner flag; the room id is passed as text.
        gameDetail.startParams = buildStartParam(gameDetail, ApiBaseParamInterceptor.getInstance().params, PingbackManager2.buildParams(System.currentTimeMillis()),
                isRoomOwner, "${gameSyncMsg.roomId}")

        val gameStartConfig = GameStartConfig(
            gameModel = gameDetail,
            startGameSyncMsg = gameSyncMsg,
            userInfoList = gameRoomInfo.userInfoList,
            isAutoStart = isAutoStart,
            isReady = isReady,
            playerIndex = playerIndex,
            startTime = startTime,
            enterGameTime = lastLoadTime,
            globalRank = gameRoomInfo.globalRank,
            teamRoomId = teamRoomId
        )

        preloadPlayersInfo(gameStartConfig)

        val applicationContext = mApplication.applicationContext
        // Screens are launched only when the application context is a QYGameApp.
        // GameStartConfigEvent below is posted either way.
        if (applicationContext is QYGameApp) {
            // True when the app is in the background; every screen gets it under the BaseActivity
            // extra.
            val isBackgroundGameProcess = applicationContext.isForeGround.not()

            val intentList = ArrayList<Intent>()

            if (gf == 1) {
                intentList.add(Intent(mApplication, ChatActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("currentUserInfo", user)
                    putExtra("userInfoOpp", userInfoOpp.user)
                    putExtra("com.iqiyi.cola.main.ChatActivity.GameRoomId", gameSyncMsg.roomId)
                    putExtra("chatRoomId", "${GameController.gameRoomInfo?.chatRoomId}")
                    putExtra("com.iqiyi.cola.base.BaseActivity", isBackgroundGameProcess)
                })
            }

            val targetGameActivity = processState.getTargetActivity(gameDetail)

            intentList.add(Intent(mApplication, targetGameActivity).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                putExtra("gameStartConfig", gameStartConfig)
                putExtra("roomInfo", GameController.gameRoomInfo)
                putExtra("com.iqiyi.cola.base.BaseActivity", isBackgroundGameProcess)
                putExtra("filename", screenShotPath)
            })

            mApplication
                .startActivitySequentially(intentList)
        }

        EventBus.getDefault().post(GameStartConfigEvent(gameStartConfig))
    }

    /**
     * Fetches room info together with the detail and opens the one-versus screen when the fetch
     * succeeds. The fetched room info is not used here, and errors are only printed.
     */
    private fun start6PlayerGame(msg: GameSyncMsg, detail: GameDetail) {
        Logger.debug("GameController", "start6PlayerGame")
        Singles.zip(
            gameService.getRoomInfo(msg.roomId.toString()).toResult(),
            Single.just(detail)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { startOneVersusActivity(msg, detail) }
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                }
            )
    }

    /**
     * Makes the same fetch as start6PlayerGame, but on success passes the room info to
     * startGameWithRoomInfo with gf 0 and no screenshot path.
     */
    private fun startFourPlayerGame(msg: GameSyncMsg, detail: GameDetail) {
        Singles.zip(
            gameService.getRoomInfo(msg.roomId.toString()).toResult(),
            Single.just(detail)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { startGameWithRoomInfo(it.first, msg, detail, 0, "") }
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                }
            )
    }

    internal fun getLoginUser(): User? {
        return (mApplication.applicationContext as QYGameApp).loginSource.getCurrentUser()
    }

    /**
     * If the active binder is alive, sends the start message at once. Otherwise keeps the send in
     * gameStartCallback so onServiceConnected runs it once the service binds. Each call replaces
     * the stored callback.
     */
    internal fun preloadPlayersInfo(config: GameStartConfig) {
        gameStartCallback = { getCurrentGameConn()?.sendToGame(ReceiveFromMainEvent(config.startGameSyncMsg)) }
        if (getCurrentGameConn() != null && getCurrentGameConn()?.asBinder()?.isBinderAlive == true) {
            gameStartCallback?.invoke()
            return
        }
        Logger.debug("RemoteService", "preloadPlayersInfo: mGameConn [${getCurrentGameConn()}] is not alive, waiting for service connecting")
    }

    /**
     * Unbinds the active process's service with the same connection object that bound it. Any
     * error, such as the service not being bound, is logged and ignored.
     */
    private fun stopGameSyncService() {
        val serviceWithConnection = processState.targetService()
        Logger.debug("RemoteService", "stopGameSyncService: " + serviceWithConnection.cls)

        try {
            mApplication.unbindService(serviceWithConnection.SCN)
        } catch (e: Exception) {
            Logger.error("RemoteService", "stopGameSyncService error $e")
        }

    }

    // 结束当前索引对应的游戏进程
    private fun restartGameProcess(index: Int) {
        try {
            // Index 0 maps to the cocos1 process; any other index maps to cocos2.
            val pName = when (index) {
                0 -> "com.iqiyi.cola:cocos1"
                else -> "com.iqiyi.cola:cocos2"
            }
            stopGameSyncService()

            killPreGameProcessByName(pName)
        } catch (e: Exception) {

        }
    }

    /**
     * Retries every 200 ms on the main thread until the named process no longer appears among the
     * running processes.
     */
    private fun killPreGameProcessByName(name: String) {
        val activityManager = mApplication.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val result = killProcessByProcessName(activityManager, name)
        if (!result) {
            runOnUiDelay(200L) {
                killPreGameProcessByName(name)
            }
        }
    }

    private fun killProcessByProcessName(
        activityManager: ActivityManager,
        name: String
    ): Boolean {
        // Returns true when no such process runs, or when it is gone right after killProcess.
        // False makes the caller retry.
        val processes = activityManager.runningAppProcesses
        val targetProcess = processes.find { it.processName == name }

        if (targetProcess != null) {
            Logger.debug("GameController", "killPreGameProcessByProcessName: find $name, pid = ${targetProcess.pid}")
            Logger.debug("GameController", "killPreGameProcessByProcessName: kill process ${targetProcess.pid}")
            Process.killProcess(targetProcess.pid)
            val processesAfterKill = activityManager.runningAppProcesses
            return processesAfterKill.find { it.processName == name } == null
        } else {
            Logger.debug("GameController", "killPreGameProcessByProcessName: $name is not alive")
            return true
        }
    }

    /**
     * Recycles only a process that has been used. It kills that process, switches to the other
     * index, marks it unused and drops its stale binder before binding, so getCurrentGameConn
     * returns null until onServiceConnected. For example, with index 0 used, cocos1 is killed, the
     * index becomes 1 and GameSyncService2 is bound. A second call before any game screen is
     * chosen does nothing.
     */
    internal fun startGameSyncService() {
        if (!processState.isNotUsed) {
            restartGameProcess(processState.getIndex())
            processState.switchIndex()
            processState.isNotUsed = true

            val serviceWithConnection = processState.targetService()
            Logger.debug("RemoteService", "startGameSyncService: " + serviceWithConnection.cls)
            Logger.debug("RemoteService", "startGameSyncService: currentProcessState = $processState")
            val user = getLoginUser()
            when (processState.getIndex()) {
                0 -> gameConn1 = null
                1 -> gameConn2 = null
            }

            val intent = Intent(mApplication, serviceWithConnection.cls).apply {
                if (user != null) {
                    putExtra("USER_INFO", user)
                }

                // The bind intent carries the logged-in user, when there is one, and the device
                // id.
                putExtra("de", PingbackInfo(PingbackManager2.deviceId))
            }
            mApplication.bindService(intent, serviceWithConnection.SCN, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * The team room the hall is in; it goes into the start config of the next game.
     */
    fun updateTeamRoomId(value: Long) {
        teamRoomId = value
    }

    fun setAutoStartFlag(value: Boolean) {
        isAutoStart = value
    }

    fun setRoomOwnerFlag(value: Boolean) {
        isRoomOwner = value
    }

    fun setPlayerIndexFlag(value: Int) {
        playerIndex = value
    }

    fun setStartTimeFlag(value: Long) {
        startTime = value
    }

    fun setReadyFlag(value: Boolean) {
        isReady = value
    }

    /**
     * The state is set before the match request so that the IGGameStartNotify it leads to is
     * accepted.
     */
    fun joinMatch(gameId: String, timeout: Int, roomId: Long): Single<Boolean> {
        synchronized(stateLock) {
            gameState = GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH
        }
        return matchRepository.startMatch(gameId, timeout, roomId)
    }

    /**
     * Tells the server the player left loading, clears local state, then cancels the match without
     * waiting for the reply.
     */
    fun exitGameLoading(roomId: Int) {
        val notify = GameSyncMsg(roomId, "", "IGLoadingExitReq", userId)
        sendGameSyncMsg(gameSyncMsg = notify)
        reset()
        matchRepository.cancelMatch(roomId).subscribe()
    }

    /**
     * Stores the load time that the next start config uses as enterGameTime.
     */
    fun setLastGameRoomInfoFlag(value: Long) {
        synchronized(stateLock) {
            lastLoadTime = value
        }
    }

    /**
     * Clears the current room and load data under stateLock. It keeps lastGameRoomInfo and
     * currentRoomId, which only resetGame clears.
     */
    fun reset() {
        Logger.debug("GameController", "reset: ")
        synchronized(stateLock) {
            gameState = GameState.PREPARATION
            gameRoomInfo = null
            userId = -1
            lastLoadTime = -1
            gameDetail = null
        }
    }

    /**
     * Posts a sticky surrender event only for the game's exit request, only while a room is held,
     * and only when its user list does not have exactly four entries.
     */
    fun handleGamingExit(gaveInMsg: GameSyncMsg) {
        if (gaveInMsg.cmd == "IGGamingExitReq") {
            gameRoomInfo?.let {
                if (it.userInfoList.size != 4) {
                    Logger.debug("ChatActivity", "发送认输消息")
                    EventBus.getDefault().postSticky(GameSurrenderEvent(GameResult(-2), gaveInMsg, it, true))
                }
            }
        }
    }

    /**
     * For example, gameId 12, msgId 5 and roomId 88 give rpage "912", tm "5" and roomid "88".
     */
    internal fun reportPingback(msg: GameSyncMsg) {
        val params = mapOf(
            "type" to "0",
            "rpage" to "9" + msg.gameId,
            "tm" to msg.msgId.toString(),
            "roomid" to msg.roomId.toString()
        )
        PingbackManager2.send(PingbackManager2.buildPingback(type = "30", map = params))
    }

    /**
     * Returns the socket client's result when connected. Otherwise the message is queued with its
     * msgId for sendPendingMessages and -1 is returned. msgId defaults to 10.
     */
    fun sendGameSyncMsg(msgId: Int = 10, gameSyncMsg: GameSyncMsg): Int {
        if (TcpClientHandler.isConnected()) {
            Logger.debug("GameController", "TcpClientHandler.isConnected() msgId = $msgId gameSynchronize: $gameSyncMsg")
            return SocketClient.sendMessage(msgId, gameSyncMsg)
        } else {
            Logger.debug("GameController", "TCPServerChannelHandler INACTIVE add $gameSyncMsg to pendQueue")
            synchronized(pendingQueue) {
                pendingQueue.offer(GameSyncMsgWrapper(msgId, gameSyncMsg))
            }
        }
        return -1
    }

    fun initApplication(application: Application) {
        mApplication = application
    }

    fun init(user: User, nettyServer: String) {
        // Unregistering first lets init run more than once, because EventBus throws when the same
        // subscriber registers twice.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        // Server messages go through the command router, connection changes through the network
        // status debounce, and each completed handshake sends the messages queued while offline.
        SocketClient.initialize(mApplication, user.colaId, user.authCookie, onNettyMessageReceive, onFinish, onNetworkStatusChanged,
            sendPendingMessages, nettyServer)

        // Adds the listed command names to the socket client's seenMessageIds set.
        SocketClient.seenMessageIds.apply {
            add(TeamMsgType.MT_ENTER_TEAM.cmdName)
            add(TeamMsgType.IG_TM_ROLE_CHANGE.cmdName)
            add(TeamMsgType.IG_TM_READY.cmdName)
            add(TeamMsgType.MT_TEAM_START.cmdName)
            add(TeamMsgType.MT_RETURN_TEAM.cmdName)
            add(TeamMsgType.MT_LEAVE_TEAM.cmdName)
            add("StrangerFoundNotify")
            add("GoldChangeNotify")
            add("IGGoldLotteryResultNotify")
            add("RecoverSpNotify")
            add("CptActionRsp")
            add("CptEnterRoomNotify")
            add("CptLeaveRoomNotify")
            add("CompChatMsgNotify")
            add("CompFriendApply")
            add("CompFriendPass")
            add("CptOpeningNotify")
            add("CptWaitAgainNotify")
            add("CptSyncNotify")
            add("CptReadyReq")
            add("CptReadyRsp")
            add("CompSendGiftNotify")
            add("MedalRedPointNotify")
            add("AppNotify")
        }

        // Binds the next game service last, after the socket client is set up.
        startGameSyncService()
    }

    /**
     * Entering the accepting state first runs reset(), which clears the previous room under the
     * same reentrant lock, before the new state is stored. Every real change also tells the socket
     * client whether a game is running.
     */
    fun setGameState(state: GameState) {
        synchronized(stateLock) {
            if (gameState != state) {
                if (state == GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH) {
                    Logger.debug("GameController", "setGameState: $state")
                    reset()
                    runOnUi {
                    }
                }
                gameState = state
                SocketClient.setRunning(isGameStarted())
            }
        }
    }

    /**
     * ALLOW_COLLECT counts as started, so the network debounce and the socket client treat it like
     * GAME_STARTED.
     */
    fun isGameStarted(): Boolean {
        return gameState == GameState.ALLOW_COLLECT || gameState == GameState.GAME_STARTED
    }

    fun disconnect() {
        SocketClient.stopAll()
    }

    /**
     * Receives game events both from EventBus on a background thread and from gameSyncCallback on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onGameSyncReceiveFromGame(event: ReceiveFromGameEvent) {
        val msg = event.gameSyncMsg
        Logger.debug("GameController", "onReceiveMsgFromGame: $msg")
        when (msg.cmd) {
            "IGGamingExitReq" -> {
                sendGameSyncMsg(event.msgId, msg)
                // handleGamingExit runs before reset because reset clears gameRoomInfo, which the
                // surrender event needs.
                handleGamingExit(msg)
                reset()
            }

            "GAME_STATE_CHANGED" -> {
                // Unknown content values are ignored.
                when (msg.content) {
                    "ACTIVITY_CREATED" -> activityCreated = true
                    "STARTED" -> setGameState(GameState.GAME_STARTED)
                    "GAME_STATE_GAME_PHYSICAL_INSUFFICIENT" -> {
                        EventBus.getDefault().post(PhysicalInsufficientEvent())
                    }
                    "RESET" -> reset()
                    "PREPARATION" -> setGameState(GameState.PREPARATION)
                }
            }

            "GameLoadError" -> {
                // Non-numeric content skips the report.
                val eventCode = msg.content.toIntOrNull()

                eventCode?.let {
                    OneTimeRequest.Builder()
                        .setEventType(it)
                        .appendContent("游戏进程游戏加载失败")
                        .appendContent("gameId = ${msg.gameId}")
                        .appendContent("roomId = ${msg.roomId}")
                        .build()
                        .send()
                }
            }

            "PING_BACK_GAME_COST" -> runOnUi {
                reportPingback(msg)
            }

            // The game's mic button, relayed to the competition room (which tells the server and
            // the voice room); the game's voice link joined or left; the voice room left; the game
            // process recycled.
            "CMD_SENT_TO_MAIN_OPEN_MIC" -> runOnUi(SyncMicStateAction(msg))

            "MIC_LINK_STATE_CHANGED" -> runOnUi(SetVoiceEnabledAction(msg))

            "STOP_MIC_LINK" -> runOnUi(ClearVoiceStateAction())

            "VOICE_THRESHOLD" -> runOnUi(NoopAction())

            "STOP_SERVICE" -> runOnUi(ReleaseGameConnAction())

            else -> {
                // Everything else from the game goes to the server under the game's msgId, or into
                // the offline queue.
                sendGameSyncMsg(event.msgId, msg)
            }
        }
    }

    /**
     * Delivery is best effort: with no binder nothing is sent, and a failing remote call is only
     * logged.
     */
    fun sendToGame(gameSyncMsg: GameSyncMsg) {
        Logger.debug("GameController", "sendToGameProcess: $gameSyncMsg")
        if (gameSyncMsg.cmd == "IGAllReadyNotify") {
            Logger.debug("RemoteService", "sendToGameProcess: mGameConn1 = $gameConn1")
            Logger.debug("RemoteService", "sendToGameProcess: mGameConn2 = $gameConn2")
            Logger.debug("RemoteService", "sendToGameProcess: mGameConn = ${getCurrentGameConn()}")
            val gameConn = getCurrentGameConn()
            // Before IGAllReadyNotify, a missing or dead game binder is reported. The send below
            // is still attempted.
            if (gameConn == null || gameConn.asBinder()?.isBinderAlive != true) {
                OneTimeRequest.Builder().setEventType(103)
                    .appendContent("send IGAllReadyNotify to game process")
                    .appendContent("game process is not alive")
                    .build().send()
            }
        }
        try {
            getCurrentGameConn()?.sendToGame(ReceiveFromMainEvent(gameSyncMsg))
        } catch (e: Exception) {
            Logger.error("GameController", "sendToGameProcess failed, exception = $e")
        }

    }

    /**
     * False when no binder is held or the remote call throws RemoteException.
     */
    fun isGameProcessAlive(): Boolean {
        return try {
            getCurrentGameConn()?.isRunning ?: false
        } catch (e: RemoteException) {
            false
        }
    }

    /**
     * One-shot: after ACTIVITY_CREATED, the first call returns true and later calls return false
     * until the game reports it again.
     */
    fun consumeActivityCreated(): Boolean {
        return if (activityCreated) {
            activityCreated = false
            true
        } else {
            false
        }
    }

    /**
     * Uses the activity only to build the intent and starts it from the application, so NEW_TASK
     * is required. The translation extra is added only when one is given.
     */
    fun startGameFromActivity(activity: Activity, gameStartConfig: GameStartConfig, gameDetail: GameDetail, translationY: FloatArray?) {
        val targetGameActivity = processState.getTargetActivity(gameDetail)

        val intent = Intent(activity, targetGameActivity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            putExtra("gameStartConfig", gameStartConfig)

            if (translationY != null) {
                putExtra("four_players_game_translationY", translationY)
            }
        }
        mApplication.startActivity(intent)
    }

    /**
     * ProcessState holds one instance per game service, and both write into the shared gameConn
     * fields.
     */
    class GameServiceConnection : ServiceConnection {
        /**
         * Only logs. The stale binder stays in gameConn1 or gameConn2 until startGameSyncService
         * clears it.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.debug("RemoteService", "onServiceDisconnected: $name")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The first service class fills gameConn1 and any other fills gameConn2. After the
            // callback is registered, a start message stored by preloadPlayersInfo is sent. A
            // failure in either step is logged.
            if (name?.className == "com.iqiyi.cola.game.GameSyncService") {
                gameConn1 = IGameConnInterface.IGameConnInterfaceStub.asInterface(service)
                try {
                    gameConn1?.registerCallback(gameSyncCallback)
                    gameStartCallback?.invoke()
                } catch (e: Exception) {
                    Logger.error("RemoteService", "registerCallback: $e")
                }

                Logger.debug("RemoteService", "onServiceConnected: ComponentName = $name")
                Logger.debug("RemoteService", "onServiceConnected: mGameConn1 = $gameConn1")

            } else {
                gameConn2 = IGameConnInterface.IGameConnInterfaceStub.asInterface(service)
                try {
                    gameConn2?.registerCallback(gameSyncCallback)
                    gameStartCallback?.invoke()
                } catch (e: Exception) {
                    Logger.error("RemoteService", "registerCallback: $e")
                }

                Logger.debug("RemoteService", "onServiceConnected: ComponentName = $name")
                Logger.debug("RemoteService", "onServiceConnected: mGameConn2 = $gameConn2")
            }
        }
    }

    /**
     * lastTime is the millisecond time of the last reported reconnect; isDirty marks a drop that
     * was suppressed within 2000 ms of it.
     */
    class SyncTimer {
        var lastTime: Long = 0
        var isDirty = false
    }

    /**
     * Keeps the msgId with a queued message so it is resent under the same id.
     */
    data class GameSyncMsgWrapper(val msgId: Int, val gameSyncMsg: GameSyncMsg)

    enum class GameState {
        PREPARATION,
        ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH,
        ALLOW_COLLECT,
        GAME_STARTED
    }

    // 两个游戏进程交替使用
    data class ProcessState(private var index: Int, var isNotUsed: Boolean = false) {

        /**
         * Kept per instance so the same connection object is used to bind and later unbind each
         * service.
         */
        private val mGameSyncSN1 = GameServiceConnection()
        private val mGameSyncSN2 = GameServiceConnection()

        fun getIndex(): Int {
            return index
        }

        fun switchIndex() {
            // 0 becomes 1 and 1 becomes 0.
            index = (index + 1) % 2
        }

        fun targetService(): ServiceWithConnection {
            // Reads the index from the controller's shared processState. Index 0 gives
            // GameSyncService with the first connection; any other index gives GameSyncService2
            // with the second.
            return if (processState.index == 0) {
                ServiceWithConnection(GameSyncService::class.java, mGameSyncSN1)
            } else {
                ServiceWithConnection(GameSyncService2::class.java, mGameSyncSN2)
            }
        }

        /**
         * landscape 1 selects the landscape activity. Calling this marks the current
         * process as used.
         */
        fun getTargetActivity(gameDetail: GameDetail): Class<out GameActivity> {
            processState.isNotUsed = false
            // For example, index 1 with landscape 1 gives LandscapeGameActivity2, and index 0 with
            // landscape 0 gives GameActivity.
            val targetGameActivity = when (processState.index) {
                0 -> {
                    if (gameDetail.landscape == 1) {
                        LandscapeGameActivity::class.java
                    } else {
                        GameActivity::class.java
                    }
                }

                else -> {
                    if (gameDetail.landscape == 1) {
                        LandscapeGameActivity2::class.java
                    } else {
                        GameActivity2::class.java
                    }
                }
            }
            Logger.debug("GameController", "targetGameActivity $targetGameActivity")
            return targetGameActivity
        }

        override fun toString(): String {
            return "ProcessState(index=$index, isNotUsed=$isNotUsed, mGameSyncSN1=$mGameSyncSN1, mGameSyncSN2=$mGameSyncSN2)"
        }
    }

    /**
     * Pairs a service class with the connection used both to bind and to unbind it.
     */
    class ServiceWithConnection(val cls: Class<out GameSyncService>, val SCN: ServiceConnection) {
        override fun toString(): String {
            return "ServiceWithConn(cls=$cls, SCN=$SCN)"
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Always posts, so the action runs later on the main thread even when called from the main
     * thread.
     */
    private fun runOnUi(action: () -> Unit) {
        mainHandler.post(action)
    }

    private fun runOnUiDelay(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed(action, delayMillis)
    }
}
