/*
 * Plays one audio file at a time through a single shared MediaPlayer, routed to the ring stream
 * with the speakerphone on. Callers take the instance from get, register a PlayerCallback, then
 * call play. Stopping, natural completion and a failed load each reset the player to idle and
 * report onStop, so the next play can set a new data source.
 */
package com.iqiyi.cola.adventure.audio

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import java.io.IOException

class AudioPlayer private constructor(context: Context) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val mediaPlayer = MediaPlayer()
    private var callback: PlayerCallback? = null

    interface PlayerCallback {
        fun onStop()
        fun onError()
    }

    init {
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = true
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING)
        // Returning false leaves the error unhandled, so MediaPlayer then calls the completion
        // listener that play set, which runs stop.
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            callback?.onError()
            false
        }
    }

    companion object {

        private var instance: AudioPlayer? = null

        fun get(context: Context): AudioPlayer {
            if (instance == null) {
                synchronized(AudioPlayer::class.java) {
                    if (instance == null) {
                        instance = AudioPlayer(context)
                    }
                }
            }
            return instance!!
        }
    }

    fun setCallback(callBack: PlayerCallback): AudioPlayer {
        callback = callBack
        return this
    }

    fun isPlaying(): Boolean = mediaPlayer.isPlaying

    fun play(path: String?) {
        path ?: return
        // stop resets the player to idle, which setDataSource requires, and fires onStop for the
        // sound being replaced.
        if (isPlaying()) stop()
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            mediaPlayer.setOnCompletionListener {
                stop()
            }
            mediaPlayer.start()
        } catch (e: IOException) {
            e.printStackTrace()
            mediaPlayer.reset()
            callback?.onError()
            callback?.onStop()
        }

    }

    fun stop() {
        callback?.onStop()
        mediaPlayer.stop()
        mediaPlayer.reset()
    }

}
