/*
 * Plays two short asset sounds through a lazily built, process-wide SoundPool that allows one
 * stream at a time. Only init and playContinueOne can build the pool, so playContinueTwo stays
 * silent until one of them has run.
 */
package com.hyphenate.easeui.sound

import android.content.Context
import android.media.SoundPool

object SoundPlayer {
    private var soundPool: SoundPool? = null

    /**
     * Sound IDs from SoundPool.load, or 0 while the pool is absent.
     */
    private var continueSoundOne: Int = 0

    private var continueSoundTwo: Int = 0

    // Creates the pool once and loads both "continue" sounds from the assets.
    private fun loadSounds(mContext: Context) {
        if (soundPool != null) return

        soundPool = SoundPool.Builder().setMaxStreams(1).build()

        val afd1 = mContext.applicationContext.assets.openFd("audio/game_continue_1.mp3")
        val afd2 = mContext.applicationContext.assets.openFd("audio/game_continue_2.mp3")
        // Loading is asynchronous, so a play right after the first load may be silent until
        // decoding finishes.
        continueSoundOne = soundPool?.load(afd1, 1) ?: 0
        continueSoundTwo = soundPool?.load(afd2, 1) ?: 0
        afd1.close()
        afd2.close()
    }

    fun init(
        mContext: Context
    ) {
        // Double-checked locking: the outer check skips the lock once the pool exists, and the
        // inner one stops two threads that both saw null from building two pools.
        if (soundPool == null) {
            synchronized(SoundPlayer::class) {
                if (soundPool == null) {
                    loadSounds(mContext)
                }
            }
        }
    }

    fun playContinueOne(
        mContext: Context
    ) {
        if (soundPool == null) {
            synchronized(SoundPlayer::class) {
                if (soundPool == null) {
                    loadSounds(mContext)
                }
            }
        }
        // Full volume on both channels, priority 0, no looping, normal rate.
        soundPool?.play(continueSoundOne, 1f, 1f, 0, 0, 1f)
    }

    fun playContinueTwo() {
        soundPool?.play(continueSoundTwo, 1f, 1f, 0, 0, 1f)
    }
}
