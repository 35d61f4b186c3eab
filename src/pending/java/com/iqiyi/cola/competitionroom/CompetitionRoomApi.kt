package com.iqiyi.cola.competitionroom

import com.google.a.l
import com.iqiyi.cola.competitionroom.model.BoardResp
import com.iqiyi.cola.competitionroom.model.GameResult2
import com.iqiyi.cola.competitionroom.model.PageInfo
import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.c_2
import j.c.e_2
import j.c.f_2
import j.c.o
import j.c.t

interface CompetitionRoomApi{
    /**
     * Returns the plain phrase strings that QuickChatAdapter shows.
     */
    @f_2(a = "/v1/comp/room/getQuickChatMsg")
    fun getQuickChatMessages():v<BaseResp2<ArrayList<String>>>

    @e_2
    @o(a = "/v1/chat/sendGift")
    fun sendGift(
            @c_2(a = "giftId") giftId: Int,
            @c_2(a = "toColaId") toColaId: String,
            @c_2(a = "sceneType") sceneType: Int,
            @c_2(a = "sceneParam") sceneParam: String): v<BaseResp2<l>>

    /**
     * roomId is sent under the name cptRoomId.
     */
    @f_2(a = "/v1/comp/room/getGameResult")
    fun getGameResult(@t(a = "cptRoomId") roomId: String,
                      @t(a = "sceneId") sceneId: String): v<BaseResp2<GameResult2>>

    @f_2(a = "/v1/comp/room/pageInfo")
    fun getPageInfo(): v<BaseResp2<PageInfo>>

    @f_2(a = "/v1/comp/room/boardInfo")
    fun getBoardInfo(): v<BaseResp2<BoardResp>>
}
