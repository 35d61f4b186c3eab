/*
 * Plays short sound effects for rewards, continuing and coins, loaded from the app's assets. init
 * and each play method first make sure the pool exists using a double-checked lock on the object.
 * Each play method then plays its clip at full volume on both channels, with priority 0, no
 * looping and normal speed. loadSounds keeps the sound id that SoundPool returns for each clip and
 * uses 0 when the pool reference is null.
 */
package com.iqiyi.cola.goldlottery

import android.content.Context
import android.media.SoundPool

/**
 * One process-wide SoundPool with four clips, built the first time any method is called with a
 * non-null context.
 */
object SoundManager {

    private var soundPool: SoundPool? = null

    private var getRewardSoundId = 0
    private var continueSoundId1 = 0
    private var continueSoundId2 = 0
    private var coinSoundId = 0


    fun init(context: Context?) {
        // With a null context the call returns before anything is loaded or played.
        context ?: return
        // The outer check skips the lock once the pool exists, and the inner check keeps two
        // threads that race past the first one from both loading.
        soundPool ?: synchronized(SoundManager::class) {
            soundPool ?: loadSounds(context)
        }
    }

    fun playGetReward(context: Context?) {
        context ?: return
        soundPool ?: synchronized(SoundManager::class) {
            soundPool ?: loadSounds(context)
        }
        soundPool?.play(getRewardSoundId, 1f, 1f, 0, 0, 1f)
    }

    fun playContinue1(context: Context?) {
        context ?: return
        soundPool ?: synchronized(SoundManager::class) {
            soundPool ?: loadSounds(context)
        }
        soundPool?.play(continueSoundId1, 1f, 1f, 0, 0, 1f)
    }

    fun playContinue2(context: Context?) {
        context ?: return
        soundPool ?: synchronized(SoundManager::class) {
            soundPool ?: loadSounds(context)
        }
        soundPool?.play(continueSoundId2, 1f, 1f, 0, 0, 1f)
    }


    /**
     * The coin clip, played when collected gold arrives.
     */
    fun playCoinSound(context: Context?) {
        context ?: return
        soundPool ?: synchronized(SoundManager::class) {
            soundPool ?: loadSounds(context)
        }
        soundPool?.play(coinSoundId, 1f, 1f, 0, 0, 1f)
    }

    private fun loadSounds(context: Context) {
        if (soundPool != null)
            return
        soundPool = SoundPool.Builder()
                .setMaxStreams(2)
                .build()
        // Assets are opened through the application context, and no caller context is stored here.
        // `use` closes each descriptor right after its load call.
        val assetFileDescriptor1 = context.applicationContext.assets.openFd("audio/get_reward.mp3")
        // Every clip is loaded with priority 1, and the id returned here is what play needs later.
        getRewardSoundId = assetFileDescriptor1.use { soundPool?.load(it, 1) } ?: 0
        val assetFileDescriptor2 = context.applicationContext.assets.openFd("audio/game_continue_1.mp3")
        continueSoundId1 = assetFileDescriptor2.use { soundPool?.load(it, 1) } ?: 0
        val assetFileDescriptor3 = context.applicationContext.assets.openFd("audio/game_continue_2.mp3")
        continueSoundId2 = assetFileDescriptor3.use { soundPool?.load(it, 1) } ?: 0
        val assetFileDescriptor4 = context.applicationContext.assets.openFd("audio/game_add_gold.mp3")
        coinSoundId = assetFileDescriptor4.use { soundPool?.load(it, 1) } ?: 0
    }
}
