package com.iqiyi.cola.match.model.source

import com.google.a.l
import com.iqiyi.cola.game.model.FourGameResultItem
import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.b_2
import j.c.f_2
import j.c.o
import j.c.t

interface GameService {
    @f_2(a = "/v1/game/getRoomInfo")
    fun getRoomInfo(@t(a = "roomId") roomId: String): v<BaseResp2<GameRoomInfo>>

    @f_2(a = "/v1/game/gameOver")
    fun gameOver(@t(a = "gameId") gameId: String, @t(a = "roomId") roomId: String): v<BaseResp2<ArrayList<FourGameResultItem>>>

    /**
     * Same path as matchGamePlayerWithAdventure. The only difference is the extra adventureId
     * parameter.
     */
    @o(a = "/v1/game/matchGamePlayer")
    fun matchGamePlayer(@t(a = "gameId") gameId: String, @t(a = "gameStartLocation") gameStartLocation: Int): v<BaseResp2<l>>

    /**
     * Used when an adventure is involved. It sends adventureId alongside the plain match
     * parameters.
     */
    @o(a = "/v1/game/matchGamePlayer")
    fun matchGamePlayerWithAdventure(@t(a = "gameId") gameId: String,
                                     @t(a = "gameStartLocation") gameStartLocation: Int,
                                     @t(a = "adventureId") adventureId: Long): v<BaseResp2<l>>

    @b_2(a = "/v1/game/cancelGamePlayer")
    fun cancelGamePlayer(@t(a = "gameId") gameId: Int): v<BaseResp2<l>>

    @f_2(a = "/v1/medal/getGameFullRankNote")
    fun getGameFullRankNote(@t(a = "gameId") gameId: Int): v<BaseResp2<String>>
}
