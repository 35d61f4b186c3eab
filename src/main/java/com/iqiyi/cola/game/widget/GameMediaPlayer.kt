/*
 * Plays game audio, sending short effects through a SoundPool and background tracks through a
 * single MediaPlayer. playMusic routes each entity by isBackgroundMusic. An effect not yet loaded
 * is loaded first, and the load-complete listener plays it; an effect already cached replays at
 * once from its stored sample id. Background tracks are prepared asynchronously and started by the
 * prepared listener. pause saves the background position, and resume seeks back to it.
 */
package com.iqiyi.cola.game.widget

import android.app.Application
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.util.LruCache
import com.google.gson.annotations.SerializedName
import com.iqiyi.cola.log.Logger

class GameMediaPlayer(private val app: Application) {

    /**
     * Lookups in the caches compare all three fields, so the same file with a different repeat
     * flag is loaded as a separate sample.
     */
    data class MusicEntity(
        @SerializedName("background") val isBackgroundMusic: Boolean,
        @SerializedName("filepath") var filePath: String,
        @SerializedName("repeat") val repeat: Boolean
    )

    /**
     * Holds at most 10 samples. When the least recently used one is evicted, entryRemoved receives
     * evicted = true and unloads its sample id from the SoundPool. Replacing the value for an
     * existing key passes evicted = false, so nothing is unloaded then.
     */
    private val entityIds = object : LruCache<MusicEntity, Int>(10) {
        override fun entryRemoved(evicted: Boolean, key: MusicEntity, oldValue: Int, newValue: Int?) {
            if (evicted) soundPool.unload(oldValue)
        }
    }
    /**
     * Reverse lookup that the load-complete listener uses to recover an entity's repeat flag from
     * the sample id it is handed.
     */
    private val idEntities = LruCache<Int, MusicEntity>(10)
    /**
     * Once set, every public call except release only logs and returns.
     */
    private var released = false
    private var streamType = AudioManager.STREAM_MUSIC

    private val soundPool = SoundPool.Builder()
        .setMaxStreams(10) //支持同时播放多个声音
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    private val bgPlayer = MediaPlayer()
    /**
     * Stays -1 unless pause stopped a playing track. playBackgroundMusic, reset, stopPlay and a
     * successful resume all set it back to -1.
     */
    private var pausePosition = -1
    private val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    init {
        // Fires once per finished load, so this is where newly loaded effects start. A loop value
        // of -1 repeats forever and 0 plays once.
        soundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            val entity = idEntities.get(sampleId)
            val loop = if (entity.repeat) -1 else 0
            soundPool.play(
                sampleId,
                1.0f, // left volume
                1.0f, // right volume
                0, // priority: int
                loop, // loop: int
                1.0f // rate: float
            )
        }
        bgPlayer.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            Logger.instance.debug(TAG, "backgroundPlayer onCompletion: ")
            if (it.isPlaying) {
                it.stop()
            }
        })
        // Runs after prepareAsync finishes in playBackgroundMusic, which makes it the only place a
        // new background track starts.
        bgPlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            if (it.isPlaying.not()) {
                it.start()
            }
        })
        bgPlayer.setOnErrorListener(MediaPlayer.OnErrorListener { _, what, _ ->
            Logger.instance.error(TAG, "backgroundPlayer onError: $what")
            // Returning false tells MediaPlayer the error was not handled, so it also calls the
            // completion listener.
            false
        })
        bgPlayer.reset()

        val attrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributes.USAGE_GAME)
            .setLegacyStreamType(streamType)
            .build()
        bgPlayer.setAudioAttributes(attrs)
    }

     fun playMusic(entity: MusicEntity) {
        if (released) {
            Logger.instance.error(TAG, "playMusic(): mediaPlayer has been released")
            return
        }
        if (entity.isBackgroundMusic) {
            playBackgroundMusic(entity)
        } else {
            // A cached id needs an explicit play, because the load listener will not fire again
            // for it.
            val entityId = entityIds.get(entity)
            if (entityId != null) {
                soundPool.play(
                    entityId,
                    1.0f, // left volume
                    1.0f, // right volume
                    0, // priority: int
                    if (entity.repeat) -1 else 0, // loop: int
                    1.0f // rate: float
                )
            } else {
                val filePath = entity.filePath
                if (filePath.startsWith("assets")) {
                    Logger.info(TAG, "playMusic: filePath = $filePath")
                    // For example, "assets/sfx/hit.ogg" becomes "sfx/hit.ogg", which openFd
                    // resolves inside the APK assets.
                    val path = filePath.replace("assets/", "")
                    try {
                        val afd = app.assets.openFd(path)
                        val id = soundPool.load(afd, 0)
                        entityIds.put(entity, id)
                        idEntities.put(id, entity)
                        afd.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (filePath.startsWith("/")) {
                    Logger.info(TAG, "playMusic: filePath = $filePath")
                    val id = soundPool.load(entity.filePath, 0)
                    entityIds.put(entity, id)
                    idEntities.put(id, entity)
                }
            }
        }
    }

     /**
      * The track loops if either the loop argument or the entity's repeat flag is true.
      */
     private fun playBackgroundMusic(entity: MusicEntity, loop: Boolean = false) {
        if (released) {
            Logger.instance.error(TAG, "playBackgroundMusic(): mediaPlayer has been released")
            return
        }
        // reset returns the player to the Idle state, which setDataSource requires even if a track
        // is already loaded. It also drops any position saved by pause.
        bgPlayer.reset()
        pausePosition = -1
        try {
            val filePath = entity.filePath
            if (filePath.startsWith("assets")) {
                Logger.info(TAG, "playBackgroundMusic: filePath = $filePath")
                val path = filePath.replace("assets/", "")
                val afd = app.assets.openFd(path)
                try {
                    bgPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    bgPlayer.isLooping = loop || entity.repeat
                } finally {
                    // Closing in finally releases the descriptor even if setDataSource throws. The
                    // player has already taken what it needs by this point.
                    afd.close()
                }
            } else if (filePath.startsWith("/")) {
                Logger.info(TAG, "playMusic: filePath = $filePath")
                bgPlayer.setDataSource(entity.filePath)
                bgPlayer.isLooping = loop || entity.repeat
            }
            // Preparation is asynchronous, so this call returns before playback begins.
            bgPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            // Puts the player back in Idle after a failed open or prepare, so the next call can
            // start cleanly.
            bgPlayer.reset()
        }
    }

    /**
     * 取消背景声音
     */
   fun reset() {
        if (released) {
            Logger.instance.error(TAG, "reset(): mediaPlayer has been released")
            return
        }
        bgPlayer.reset()
        pausePosition = -1
    }

   fun resume() {
        if (released) {
            Logger.instance.error(TAG, "resume(): mediaPlayer has been released")
            return
        }
        // Resumes only the SoundPool streams that autoPause paused.
        soundPool.autoResume()
        // A value of -1 means pause never saved a position, so only background music that pause
        // paused is restarted.
        if (!bgPlayer.isPlaying && pausePosition != -1) {
            bgPlayer.seekTo(pausePosition)
            bgPlayer.start()
            pausePosition = -1
        }
    }

    fun pause() {
        if (released) {
            Logger.instance.error(TAG, "pause(): mediaPlayer has been released")
            return
        }
        soundPool.autoPause()
        if (bgPlayer.isPlaying) {
            // Saves the position before pausing, so resume can seek back to it.
            pausePosition = bgPlayer.currentPosition
            bgPlayer.pause()
        }
    }

    fun release() {
        if (!released) {
            soundPool.release()
            if (bgPlayer.isPlaying) {
                bgPlayer.stop()
            }
            // Stopping first ends audible playback before the player is released.
            bgPlayer.release()
            released = true
        } else {
            Logger.instance.error(TAG, "release(): mediaPlayer has been released")
        }
    }

     fun stopPlay() {
        if (!released) {
            // Clearing the saved position keeps resume from restarting a track that was stopped
            // deliberately.
            pausePosition = -1
            if (bgPlayer.isPlaying) {
                bgPlayer.stop()
            }
        } else {
            Logger.instance.error(TAG, "stopPlay(): mediaPlayer has been released")
        }
    }


    companion object {
        private const val TAG = "GameMediaPlayer"
    }
}
