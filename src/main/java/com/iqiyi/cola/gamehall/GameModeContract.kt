package com.iqiyi.cola.gamehall

import com.iqiyi.cola.game.asset.GameDetail
import com.iqiyi.cola.game.asset.GameEngine
import com.iqiyi.cola.gamehall.model.TeamRoomInfo

/**
 * The mode picker (GameModeActivity) and the presenter that loads its game and opens or joins a
 * team room.
 */
interface GameModeContract {
    interface View2 {
        fun onGameLoaded(gameDetail: GameDetail, gameEngine: GameEngine)
        fun onRoomCreated(createRoomResp: TeamRoomInfo, type: Int)
        fun onError(throwable: Throwable)
        fun showToast(message: String)
    }

    interface Presenter {
        fun loadGame(gameId: Long)
        fun createRoom(gameId: Long, mode: Int, gameVersion: Long, engineVersion: Long)
        fun joinRoom(gameId: Long, roomId: Long, gameVersion: Long, engineVersion: Long)
    }
}
