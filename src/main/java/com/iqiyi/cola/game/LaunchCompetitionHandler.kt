/*
 * Turns loaded room info into a game launch. The room half of the pair is saved on GameController,
 * and the start parameters are built into the GameDetail passed to the constructor; the pair's own
 * GameDetail is not read. A GameStartConfig is then assembled from those values and
 * GameController's state. Only in the invite-or-join state, and only when the user id equals the
 * message's room id, are players preloaded and the game activity started with that config. In
 * every other case the handler only updates GameController and the detail.
 */
package com.iqiyi.cola.game

import android.content.Intent
import android.os.Parcelable
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.game.asset.buildStartParam
import com.iqiyi.cola.pingback.PingbackManager2
import io.reactivex.functions.Function
import java.io.File

internal class LaunchCompetitionHandler(
    private val detail: GameDetail,
    private val msg: GameSyncMsg
) : Function<Pair<GameRoomInfo, GameDetail>, Unit> {

    override fun apply(pair: Pair<GameRoomInfo, GameDetail>) {
        launchCompetition(pair)
    }

    private fun launchCompetition(pair: Pair<GameRoomInfo, GameDetail>) {
        // Current room info is set first, so that lastGameRoomInfo copies this same new value.
        GameController.gameRoomInfo = pair.first
        GameController.lastGameRoomInfo = GameController.gameRoomInfo

        var otherUsers = pair.first.userInfoList

        // Start params combine the base request params, pingback params stamped with the current
        // time, the room-owner flag and the room id as a string.
        detail.startParams = buildStartParam(detail, ApiBaseParamInterceptor.getInstance().params,
            PingbackManager2.buildParams(System.currentTimeMillis()), GameController.isRoomOwner, this.msg.roomId.toString())

        val config = GameStartConfig(gameModel = detail, startGameSyncMsg = this.msg, userInfoList = otherUsers,
            isReady = GameController.isReady, isAutoStart = GameController.isAutoStart,
            playerIndex = GameController.playerIndex,
            startTime = GameController.startTime, enterGameTime = GameController.lastLoadTime,
            globalRank = pair.first.globalRank)
        if (GameController.gameState == GameController.GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH) {
            if (GameController.userId == this.msg.roomId) {
                GameController.preloadPlayersInfo(config)
                // This check guards the later cast to QYGameApp, so no activity starts under any
                // other application class.
                if (GameController.mApplication.applicationContext is QYGameApp) {
                    val event = GameStartConfigEvent(config)

                    // The config carried into the intent is the one wrapped by this event, which
                    // is the config built above.
                    val config2 = event.gameStartConfig

                    val model = config2.gameModel
                    // The extra holds a path to competition.png under the app's external files
                    // directory.
                    val filename = GameController.mApplication.getExternalFilesDir(null).absolutePath + File.separator + "competition.png"
                    // The activity class is picked by GameController's process state from the game
                    // model.
                    val cls = GameController.processState.getTargetActivity(model)
                    val intent = Intent(GameController.mApplication, cls)
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    intent.putExtra("gameStartConfig", config2 as Parcelable)
                    intent.putExtra("filename", filename)
                    // This flag is true when the app is not in the foreground.
                    intent.putExtra("com.iqiyi.cola.base.BaseActivity",
                        !(GameController.mApplication.applicationContext as QYGameApp).isForeGround)
                    GameController.mApplication.startActivity(intent)
                }
            }
        }
    }
}
