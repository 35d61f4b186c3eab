/*
 * Wraps an RtcManager built from one Android Context: call configure first, then joinRoom or
 * listenRoom to connect, and leaveRoom to tear everything down. A companion flag records whether
 * the user chose to stay out of the channel, so a later joinRoom connects without joining.
 */
package com.iqiyi.cola.rtc

import android.content.Context
import com.iqiyi.cola.util.SingletonHolder

class RtcClient(context: Context) {
    private val context: Context = context

    private val manager = RtcManager(context)

    fun configure(uid: String, clientToken: String, serverToken: String, expireTimeMs: Long) {
        manager.configure(context, uid, clientToken, serverToken, expireTimeMs)
    }

    fun joinRoom(uid: String, mcuRoomId: String, vadCallback: VadCallback) {
        manager.connect(uid, mcuRoomId, vadCallback)
        // Joins the channel only while the shared left flag is false.
        manager.setJoined(!left)
        manager.setSpeakerOn(true)
    }

    /**
     * Joins the room as joinRoom does, but leaves the speaker and the stored left flag untouched.
     */
    fun listenRoom(uid: String, mcuRoomId: String, vadCallback: VadCallback) {
        manager.connect(uid, mcuRoomId, vadCallback)
        manager.setJoined(true)
    }

    fun leaveRoom() {
        manager.hangUp()
        manager.release()
    }

    fun setJoined(left: Boolean) {
        manager.setJoined(!left)
        // Stored in the companion, so later joinRoom calls on any instance follow it.
        Companion.left = left
    }

    fun setMicMuted(isMuted: Boolean) {
        manager.setMicMuted(isMuted)
    }

    fun setVolume(volume: Int) {
        manager.setPlayerVolume(volume)
    }

    companion object : SingletonHolder<RtcClient, Context>(::RtcClient) {
        @JvmStatic
        var left: Boolean = false
    }
}
