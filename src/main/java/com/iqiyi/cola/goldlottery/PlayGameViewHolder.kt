/*
 * Binds one row of up to three games to three PlayGameItem slots and passes the fragment manager
 * to each. The presenter fills rows from left to right, so in the last row gameDetailTwo and
 * gameDetailThree can be null and are passed on as null.
 */
package com.iqiyi.cola.goldlottery

import android.support.v4.app.FragmentManager
import android.view.View
import com.iqiyi.cola.R
import com.iqiyi.cola.friends.BaseViewHolder
import com.iqiyi.cola.goldlottery.model.PlayGameRow
import com.iqiyi.cola.goldlottery.view.PlayGameItem

class PlayGameViewHolder(private val fragmentManager: FragmentManager, itemView: View) :
        BaseViewHolder<PlayGameRow>(itemView) {


    private val playGameOne: PlayGameItem = itemView.findViewById(R.id.play_game_one)

    private val playGameTwo: PlayGameItem = itemView.findViewById(R.id.play_game_two)

    private val playGameThree: PlayGameItem = itemView.findViewById(R.id.play_game_three)

    override fun bind(t: PlayGameRow, position: Int) {

        playGameOne.bindGame(t.gameDetailOne, fragmentManager)

        playGameTwo.bindGame(t.gameDetailTwo, fragmentManager)

        playGameThree.bindGame(t.gameDetailThree, fragmentManager)

    }
}
