package com.iqiyi.cola.game

import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameParamsUtil
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.pingback.PingbackManager
import com.iqiyi.cola.rtc.RtcClient
import com.iqiyi.cola.QYGameApp
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

/**
 * Stores the loaded room and joins its voice room. When the user id equals the message's room id,
 * it also preloads players and posts the start config.
 */
internal class RoomInfoLoadedHandler(
    private val detail: GameDetail,
    private val msg: GameSyncMsg
) : Function<Pair<GameRoomInfo, GameDetail>, Unit> {

    override fun apply(triple: Pair<GameRoomInfo, GameDetail>) {
        onRoomInfoLoaded(triple)
    }

    private fun onRoomInfoLoaded(triple: Pair<GameRoomInfo, GameDetail>) {
        GameServiceManager.gameRoomInfo = triple.first
        GameServiceManager.lastGameRoomInfo = GameServiceManager.gameRoomInfo
        val self = GameServiceManager.currentUser
        val roomId = GameServiceManager.gameRoomInfo?.mcuRoomId

        // No mcu room id or no current user skips only the voice join; the rest still runs.
        if (roomId != null && self != null) {
            RtcClient.getInstance(GameServiceManager.mApplication.applicationContext).joinRoom("cola_" + self.passportId, roomId,
                GameServiceManager.connectionListener)
        }
        var otherUsers = triple.first.userInfoList
        // Rebuilt from the current time on every load, replacing any earlier startParams on
        // detail.
        detail.startParams = GameParamsUtil.buildStartParam(detail, ApiBaseParamInterceptor.getInstance().baseParams(),
            PingbackManager.buildParams(System.currentTimeMillis()), GameServiceManager.isRoomOwner(), msg.roomId.toString())

        val config = GameStartConfig(detail, msg, otherUsers, GameServiceManager.isReady,
            isRejoin = GameServiceManager.isRejoin, playerIndex = GameServiceManager.playerIndex,
            lastLoadTime = GameServiceManager.lastLoadTime, globalRank = triple.first.globalRank)
        // The config is always built but is used only in this state and only when userId equals
        // the message's room id.
        if (GameServiceManager.gameState == GameServiceManager.GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH) {
            if (GameServiceManager.userId == msg.roomId) {
                GameServiceManager.preloadPlayersInfoStatic(config)
                // Preloading has already run either way; only the event depends on the context
                // type.
                if (GameServiceManager.mApplication.applicationContext is QYGameApp) {
                    EventBus.getDefault().post(GameStartConfigEvent(config))
                }
            }
        }
    }
}
