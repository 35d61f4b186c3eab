package com.iqiyi.cola.util2

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager

object LoginManager {

    /**
     * True when the device has a connected network.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * True when the music stream (the one the home videos play on) is at volume 0, as
     * VolumeChangeObserver reports it.
     */
    fun isMuted(context: Context): Boolean {
        val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return true
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
    }
}
