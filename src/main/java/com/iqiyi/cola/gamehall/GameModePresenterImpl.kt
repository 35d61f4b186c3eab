package com.iqiyi.cola.gamehall

import com.iqiyi.cola.game.GameApi
import com.iqiyi.cola.game.asset.GameDetailDao
import com.iqiyi.cola.game.asset.GameEngine
import com.iqiyi.cola.game.asset.GameEngineDao
import com.iqiyi.cola.gamehall.model.TeamRoomInfo
import com.iqiyi.net.toResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

/**
 * The game and its engine come from the game database; rooms are opened and joined through
 * GameApi. A room opened or joined is entered in the team hall with teamAction 1 (enter).
 */
class GameModePresenterImpl(view: GameModeContract.View2,
                            private val api: GameApi,
                            private val gameDetailDao: GameDetailDao,
                            private val gameEngineDao: GameEngineDao) : GameModeContract.Presenter {

    private val viewRef = WeakReference(view)

    override fun loadGame(gameId: Long) {
        Single.fromCallable {
            val gameDetail = gameDetailDao.findById(gameId.toInt())
                    ?: throw IllegalArgumentException("no game $gameId")
            // No engine row yet: version 1, as the screen assumes when it has none.
            val gameEngine = gameEngineDao.findByType(gameDetail.engineType)
                    ?: GameEngine(gameDetail.engineType, "1", "")
            Pair(gameDetail, gameEngine)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewRef.get()?.onGameLoaded(it.first, it.second) },
                        { viewRef.get()?.onError(it) })
    }

    override fun createRoom(gameId: Long, mode: Int, gameVersion: Long, engineVersion: Long) {
        enter(api.createTeamRoom(gameId, mode, gameVersion, engineVersion).toResult())
    }

    override fun joinRoom(gameId: Long, roomId: Long, gameVersion: Long, engineVersion: Long) {
        enter(api.joinTeamRoom(gameId, roomId, gameVersion, engineVersion).toResult())
    }

    private fun enter(room: Single<TeamRoomInfo>) {
        room.subscribe({ viewRef.get()?.onRoomCreated(it, 1) },
                { viewRef.get()?.onError(it) })
    }
}
