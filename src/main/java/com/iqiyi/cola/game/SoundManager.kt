package com.iqiyi.cola.game

import android.content.Context
import android.media.SoundPool

/**
 * Plays result and gold sounds from asset clips held in one lazily built SoundPool. The pool
 * allows at most two streams. Its three clips are loaded once, under a double-checked lock on the
 * class, by whichever of preload or playSound runs first. playAddGoldSound never loads anything,
 * so it stays silent until one of those has run.
 */
object SoundManager {
    private val successSound = "audio/game_success.mp3"
    private val failedSound = "audio/game_failed.mp3"
    private val addGoldSound = "audio/game_add_gold.mp3"
    private var soundPool: SoundPool? = null
    /**
     * Sound ids stay 0 until loadSounds fills them.
     */
    private var successSoundId = 0
    private var failedSoundId = 0
    private var addGoldSoundId = 0

    private fun loadSounds(context: Context) {
        if(soundPool != null) {
            return
        }

        this.soundPool = SoundPool.Builder().setMaxStreams(2).build()

        val applicationContext = context.applicationContext
        soundPool?.run {
            // Each asset file descriptor is closed by use once load has read it; every clip loads
            // with priority 1.
            this@SoundManager.successSoundId = applicationContext.assets.openFd(successSound).use { this.load(it, 1) }
            this@SoundManager.failedSoundId = applicationContext.assets.openFd(failedSound).use { this.load(it, 1) }
            this@SoundManager.addGoldSoundId = applicationContext.assets.openFd(addGoldSound).use { this.load(it, 1) }
        }
    }

    fun preload(context: Context) {
        if(soundPool == null) {
            synchronized(SoundManager::class) {
                if(soundPool == null) {
                    loadSounds(context)
                }
            }
        }
    }

    fun playSound(context: Context, isGameSuccess: Boolean) {
        if(soundPool == null) {
            synchronized(SoundManager::class) {
                if(soundPool == null) {
                    loadSounds(context)
                }
            }
        }

        soundPool?.run {
            // Full left and right volume, priority 0, loop 0 for a single play, and normal rate
            // 1.0.
            this.play(if(isGameSuccess) successSoundId else failedSoundId,1.0f, 1.0f, 0, 0, 1.0f)
        }
    }

    fun playAddGoldSound() {
        soundPool?.run {
            this.play(addGoldSoundId,1.0f, 1.0f, 0, 0, 1.0f)
        }
    }
}
