/*
 * Pairs a view that shows game rows or an error with a presenter that loads those rows and picks a
 * random game.
 */
package com.iqiyi.cola.goldlottery

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.goldlottery.model.PlayGameListInfo
import com.iqiyi.cola.goldlottery.model.PlayGameRow

interface GoldLotteryContract2 {
    interface View2 {
        fun showGamePlayList(datalist: ArrayList<PlayGameRow>)

        fun showError(msg: String)
    }

    interface Presenter : Callback2 {

        fun loadGamePlayList()

        fun pickRandomGame(): PlayGameListInfo

    }
}
