// Stand-in for the in-house voice-link engine com.iqiyi.miclink.hydra.HydraEngine (native, served by no
// registry): keeps the session state the calls set (joined, room, audio, publishing); no audio is sent.
package com.iqiyi.miclink.hydra

import android.content.Context

class HydraEngine(private val context: Context) {

    var uid: String? = null
        private set
    var roomId: String? = null
        private set
    var joined = false
        private set
    var audioEnabled = true
        private set
    var publishing = false
        private set

    fun start(context: Context, uid: String, clientToken: String, serverToken: String, serverTime: Long) {
        this.uid = uid
        joined = true
    }

    fun setRoom(uid: String, roomId: String) {
        this.uid = uid
        this.roomId = roomId
    }

    fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
    }

    fun setPublishing(publishing: Boolean) {
        this.publishing = publishing
    }

    fun leave() {
        publishing = false
        roomId = null
    }

    fun release() {
        joined = false
        uid = null
    }
}
