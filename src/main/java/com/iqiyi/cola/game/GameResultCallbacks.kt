/*
 * Groups two callback interfaces: one receives a list of FourGameResult items with a hint string,
 * the other receives a list of strings.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.Callback2
import com.iqiyi.cola.ValueHolder
import com.iqiyi.cola.game.model.FourGameResult

interface GameResultCallbacks {
    interface GameListCallback : ValueHolder<StringListCallback> {
        fun onGamesLoaded(result: ArrayList<FourGameResult>, hint: String)
    }

    interface StringListCallback : Callback2 {
        fun onResult(result: ArrayList<String>)
    }
}
