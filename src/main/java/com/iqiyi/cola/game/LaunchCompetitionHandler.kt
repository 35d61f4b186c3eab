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
import com.iqiyi.cola.game.asset.GameParamsUtil
import com.iqiyi.cola.pingback.PingbackManager
import io.reactivex.functions.Function
import java.io.File

/**
 * Same flow as RoomInfoLoadedHandler, without the voice join. The config also carries autoStart
 * and startTime, and the game activity is started directly instead of posting the config event.
 */
internal class LaunchCompetitionHandler(
    private val detail: GameDetail,
    private val msg: GameSyncMsg
) : Function<Pair<GameRoomInfo, GameDetail>, Unit> {

    override fun apply(triple: Pair<GameRoomInfo, GameDetail>) {
        launchCompetition(triple)
    }

    private fun launchCompetition(triple: Pair<GameRoomInfo, GameDetail>) {
        GameServiceManager.gameRoomInfo = triple.first
        GameServiceManager.lastGameRoomInfo = GameServiceManager.gameRoomInfo

        var otherUsers = triple.first.userInfoList

        detail.startParams = GameParamsUtil.buildStartParam(detail, ApiBaseParamInterceptor.getInstance().baseParams(),
            PingbackManager.buildParams(System.currentTimeMillis()), GameServiceManager.isRoomOwner(), this.msg.roomId.toString())

        val config = GameStartConfig(detail = detail, msg = this.msg, otherUsers = otherUsers,
            isReady = GameServiceManager.isReady, autoStart = GameServiceManager.autoStart,
            isRejoin = GameServiceManager.isRejoin, playerIndex = GameServiceManager.playerIndex,
            startTime = GameServiceManager.startTime, lastLoadTime = GameServiceManager.lastLoadTime,
            globalRank = triple.first.globalRank)
        if (GameServiceManager.gameState == GameServiceManager.GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH) {
            if (GameServiceManager.userId == this.msg.roomId) {
                GameServiceManager.preloadPlayersInfoStatic(config)
                if (GameServiceManager.mApplication.applicationContext is QYGameApp) {
                    // The config is read back through the event; the event itself is never posted.
                    val event = GameStartConfigEvent(config)

                    val config2 = event.gameStartConfig

                    val model = config2.gameModel
                    // Only a path is passed under the external files dir; nothing here creates the
                    // file.
                    val filename = GameServiceManager.mApplication.getExternalFilesDir(null).absolutePath + File.separator + "competition.png"
                    // The activity class depends on the game model from the config.
                    val cls = GameServiceManager.processState.getGameActivityClass(model)
                    val intent = Intent(GameServiceManager.mApplication, cls)
                    // Required because startActivity is called on the application, not on an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    // The cast selects the Parcelable overload of putExtra and throws if the
                    // config is not Parcelable.
                    intent.putExtra("gameStartConfig", config2 as Parcelable)
                    intent.putExtra("filename", filename)
                    // True when the app is not in the foreground.
                    intent.putExtra("com.iqiyi.cola.base.BaseActivity",
                        !(GameServiceManager.mApplication.applicationContext as QYGameApp).isForeGround)
                    GameServiceManager.mApplication.startActivity(intent)
                }
            }
        }
    }
}
