/*
 * Base click listener that plays the game hall click sound on every click.
 */
package com.iqiyi.cola.gamehall.widget

import android.view.View
import com.iqiyi.cola.gamehall.GameHallBgmPlayer

abstract class GameHallClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        GameHallBgmPlayer.playClickSound()
    }
}
