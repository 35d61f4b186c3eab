/*
 * Contract between a competition room view that receives a nullable BoardResp and a presenter that
 * can refresh it.
 */
package com.iqiyi.cola.competitionroom

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.competitionroom.model.BoardResp

interface CompetitionRoomContract {
    interface CompetitionRoomView {
        var presenter: CompetitionRoomPresenter

        fun onRoomInfo(boardResp: BoardResp?)
    }

    interface CompetitionRoomPresenter: Callback2 {
        fun onRefresh()
    }
}
