/*
 * Handles loaded room info for a voice-enabled game start. The room half of the pair is saved on
 * GameController, and the RTC voice room is joined when both its id and a login user exist. Start
 * params are then built into the constructor's GameDetail and wrapped in a GameStartConfig. In the
 * invite-or-join state, with the user id equal to the message's room id, players are preloaded and
 * the config is posted as an event rather than launched directly.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.buildStartParam
import com.iqiyi.cola.game.asset.GameStartConfig
import com.iqiyi.cola.game.event.GameStartConfigEvent
import com.iqiyi.cola.match.model.source.GameRoomInfo
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.rtc.RtcClient
import com.iqiyi.cola.QYGameApp
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

internal class RoomInfoLoadedHandler(
    private val detail: GameDetail,
    private val msg: GameSyncMsg
) : Function<Pair<GameRoomInfo, GameDetail>, Unit> {

    override fun apply(pair: Pair<GameRoomInfo, GameDetail>) {
        onRoomInfoLoaded(pair)
    }

    private fun onRoomInfoLoaded(pair: Pair<GameRoomInfo, GameDetail>) {
        GameController.gameRoomInfo = pair.first
        GameController.lastGameRoomInfo = GameController.gameRoomInfo
        val self = GameController.getLoginUser()
        val roomId = GameController.gameRoomInfo?.mcuRoomId

        // The voice join is skipped if the room has no mcu room id or nobody is logged in; the
        // rest still runs.
        if (roomId != null && self != null) {
            RtcClient.getInstance(GameController.mApplication.applicationContext).joinRoom("cola_" + self.passportId, roomId,
                GameController.vadCallback)
        }
        var otherUsers = pair.first.userInfoList
        detail.startParams = buildStartParam(detail, ApiBaseParamInterceptor.getInstance().params,
            PingbackManager2.buildParams(System.currentTimeMillis()), GameController.isRoomOwner, msg.roomId.toString())

        // The auto-start flag and start time are not passed, so the config's defaults apply to
        // them.
        val config = GameStartConfig(detail, msg, otherUsers, isReady = GameController.isReady,
            playerIndex = GameController.playerIndex,
            enterGameTime = GameController.lastLoadTime, globalRank = pair.first.globalRank)
        if (GameController.gameState == GameController.GameState.ACCEPT_AN_INVITATION_OR_JOIN_A_MATCH) {
            if (GameController.userId == msg.roomId) {
                GameController.preloadPlayersInfo(config)
                if (GameController.mApplication.applicationContext is QYGameApp) {
                    // Posted only under QYGameApp; subscribers on the default EventBus receive the
                    // config.
                    EventBus.getDefault().post(GameStartConfigEvent(config))
                }
            }
        }
    }
}
