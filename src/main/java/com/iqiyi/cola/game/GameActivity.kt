package com.iqiyi.cola.game

import android.os.Bundle
import com.iqiyi.cola.competitionroom.CompetitionEndDialogFragment
import com.iqiyi.cola.competitionroom.model.CptInningResultNotify
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.event.ReceiveFromGameEvent
import com.iqiyi.cola.game.event.ReceiveFromMainEvent
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.models.GsonProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The game container, run in the game process: GameActivity and LandscapeGameActivity in
 * `:cocos1`, GameActivity2 and LandscapeGameActivity2 in `:cocos2`. GameController starts it with
 * the extras `gameStartConfig`, `roomInfo`, `filename`, `standAloneGameDownloading`,
 * `four_players_game_translationY` and `com.iqiyi.cola.base.BaseActivity`.
 *
 * Messages from the main process arrive as ReceiveFromMainEvent (posted by GameSyncService) and go
 * to the game; messages from the game go out as ReceiveFromGameEvent, which GameSyncService hands
 * to the main process's callback.
 */
open class GameActivity : Cocos2dxActivity() {

    var startConfig: GameStartConfig? = null
        private set
    var roomInfo: GameRoomInfo? = null
        private set

    /** Hides the volume panel after a pause; replaced on every slider change. */
    var hideVolumeDisposable: Disposable? = null

    /** Work bound to this screen (the end dialog's user query); disposed with it. */
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        startConfig = intent.getParcelableExtra("gameStartConfig")
        roomInfo = intent.getParcelableExtra("roomInfo")
        Logger.debug(TAG, "onCreate: game ${startConfig?.gameModel?.gameId}, room ${roomInfo?.msgId}")
        sendSyncMsg(msg = GameSyncMsg(cmd = "GAME_STATE_CHANGED", content = "ACTIVITY_CREATED"))
        startConfig?.let { config ->
            // The game starts with its start params, then receives the start notice of its room.
            runOnGLThread {
                Cocos2dxJavascriptJavaBridge.evalString("$JS_START(${config.gameModel.startParams ?: "{}"})")
            }
            sendToGame(config.startGameSyncMsg)
        }
    }

    override fun onDestroy() {
        hideVolumeDisposable?.dispose()
        compositeDisposable.dispose()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveFromMainEvent(event: ReceiveFromMainEvent) {
        sendToGame(event.msg)
        // A competition game (gameType 3) has ended: its inning result, then CompetitionEndCallback.
        if (event.msg.cmd == "IGResultNotify" && startConfig?.gameModel?.gameType == 3) {
            showCompetitionEnd(event.msg)
        }
    }

    private fun showCompetitionEnd(msg: GameSyncMsg) {
        val result = GsonProvider.gson.fromJson(msg.content, CptInningResultNotify::class.java)
        val roomInfo = result.roomInfo ?: return
        val dialog = CompetitionEndDialogFragment.newInstance(roomInfo, result.lastGame, result.settleInfoList, startConfig?.startTime ?: 0L)
        dialog.callback = CompetitionEndCallback(result, this, msg.roomId.toString())
        dialog.show(supportFragmentManager, "competitionEndDialogFragment")
    }

    /**
     * Sends a message from this process to the main process (and on to the server when the main
     * process does not handle the command itself).
     */
    fun sendSyncMsg(msgId: Int = 10, msg: GameSyncMsg) {
        EventBus.getDefault().post(ReceiveFromGameEvent(msgId, msg))
    }

    fun sendToGame(msg: GameSyncMsg) {
        Logger.debug(TAG, "sendToGame: ${msg.toDebugString()}")
        runOnGLThread {
            Cocos2dxJavascriptJavaBridge.evalString("$JS_RECEIVE(${msg.toJson()})")
        }
    }

    fun sendToGame(cmd: String, content: String) {
        sendToGame(GameSyncMsg(cmd = cmd, content = content))
    }

    companion object {
        private const val TAG = "GameActivity"

        /** Script functions of the game that the container calls. */
        private const val JS_START = "cc.colaStart"
        private const val JS_RECEIVE = "cc.colaReceive"

        /**
         * Called by the game script through the engine's reflection bridge with a GameSyncMsg as
         * JSON.
         */
        @JvmStatic
        fun sendToNative(msgId: Int, json: String) {
            val msg = GsonProvider.gson.fromJson(json, GameSyncMsg::class.java)
            EventBus.getDefault().post(ReceiveFromGameEvent(msgId, msg))
        }
    }
}
