/*
 * Watches Settings.System and its descendant URIs, and on each change reads the current volume of
 * streamType and passes it to volumeListener with a muted flag set when the volume is 0. The
 * Handler on the main Looper delivers callbacks on the main thread. register must be paired with
 * unregister, because the resolver holds this observer until then.
 */
package com.iqiyi.cola.util2

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

class VolumeChangeObserver(private val context: Context, private val streamType: Int = AudioManager.STREAM_MUSIC) : ContentObserver(Handler(Looper.getMainLooper())) {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    var volumeListener: ((volume: Int, muted: Boolean) -> Unit)? = null

    /**
     * The super call forwards to the one-argument overload, which is where the volume is read.
     */
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        Log.d("VolumeChangeObserver", "onChange: $uri")
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentVolume = audioManager.getStreamVolume(streamType)
        Log.d("VolumeChangeObserver", "onChange: $currentVolume")
        // Any settings change triggers a report, so the listener can receive the same volume
        // repeatedly.
        volumeListener?.invoke(currentVolume, currentVolume == 0)
    }


    fun register() {
        // true also observes descendant URIs under Settings.System.
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, this)
    }

    fun unregister() {
        context.contentResolver.unregisterContentObserver(this)
    }
}
