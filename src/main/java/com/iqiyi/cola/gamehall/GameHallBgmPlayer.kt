/*
 * Holds one process-wide GameMediaPlayer built from the Application and sends background-music and
 * click-sound requests to it. init must run first, because every other call does nothing while the
 * player is null. release clears the player so that a later init can build a new one.
 */
package com.iqiyi.cola.gamehall

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import com.iqiyi.cola.game.widget.GameMediaPlayer

@SuppressLint("StaticFieldLeak")
object GameHallBgmPlayer {

    private var player: GameMediaPlayer? = null

    fun init(application: Application) {
        // A second init keeps the existing player and only logs a warning.
        if (player == null) {
            player = GameMediaPlayer(application)
        } else {
            Log.w("GameHallBGMPlayer", "GameHallBGMPlayer has been initialized")
        }
    }

    /**
     * 播放背景音乐
     */
    fun playHallBgm() {
        player?.playMusic(
            GameMediaPlayer.MusicEntity(
                true,
                "assets/audio/game_hall_background.mp3",
                true
            )
        )
    }

    /**
     * 点击时播放音乐
     */
    fun playClickSound() {
        player?.playMusic(
            GameMediaPlayer.MusicEntity(
                false,
                "assets/audio/game_hall_click.mp3",
                false
            )
        )
    }


    fun pause() {
        player?.pause()
    }

    fun resume() {
        player?.resume()
    }

    fun release() {
        player?.release()
        player = null
    }
}
