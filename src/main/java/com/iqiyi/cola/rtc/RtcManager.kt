/*
 * Runs one audio-only group call through RTCGroupCallManager and passes server voice-activity
 * events on to a VadCallback. configure sets up the shared RTCConfig. connect then builds a fresh
 * call manager for a room and registers this object as its listener. The join, mute, speaker and
 * volume methods act on that manager, and release tears it down. Every control method silently
 * does nothing while no manager exists, that is, before connect or after release.
 */
package com.iqiyi.cola.rtc

import android.content.Context
import android.util.Log
import com.renvaza.api.RTCConfig
import com.renvaza.api.RTCGroupCallManager
import com.renvaza.api.RTCGroupOptions
import com.renvaza.api.UserCallback
import com.renvaza.bean.AudioDevice
import com.intel.webrtc.base.ConnectionStats

class RtcManager(private val context: Context) : RTCGroupCallManager.BaseListener {

    private val tag = "HydraSDKManager"

    private var callManager: RTCGroupCallManager? = null
    private var vadCallback: VadCallback? = null

    /**
     * Fills the process-wide RTCConfig instance and applies it with the context passed in here,
     * not the one the class holds.
     */
    fun configure(context: Context,
                  uid: String,
                  token: String,
                  serverToken: String,
                  expireTimeMs: Long) {

        val rtcConfig = RTCConfig.getInstance().apply {
            appId = "YOUR_APP_ID"
            this.uid = uid
            this.token = token
            expireTime = expireTimeMs
            this.serverToken = serverToken
            setNeedPingback(true)
            clientType = "11"
            setLogRootdir("HydraCola")
            logLevel = 1
            setCustomMcuServerUrl("http://rtc-server.example:3001/")
        }
        rtcConfig.configure(context)
    }

    fun connect(uid:String,
                roomId: String,
                vadCallback: VadCallback) {
        val groupOptions = RTCGroupOptions().apply {
            myId = uid
            isAudioOnly = true
            this.roomId = roomId
            enableAutoReconnect = true
        }

        // Any previous call is hung up and destroyed first, so this object holds at most one
        // manager. release also clears vadCallback, which is why the new callback is stored
        // afterwards.
        callManager?.hangup()
        release()
        // The options ask for audio only and automatic reconnection to the room.
        callManager = RTCGroupCallManager(context, null, groupOptions)
        callManager?.registerBaseListener(this)
        this.vadCallback = vadCallback
    }

    /**
     * Unregisters before destroying, so this object stops getting callbacks from the old manager.
     * Once callManager is null, repeated calls do nothing.
     */
    fun release() {
        callManager?.unregisterListener()
        callManager?.destroy()
        callManager = null
        vadCallback = null
    }

    /**
     * Hangs up without destroying the manager, so setJoined and the other controls still reach it
     * until release.
     */
    fun hangUp() {
        callManager?.hangup()
    }

    /**
     * 退出或加入频道
     */
    fun setJoined(joined: Boolean) {
        if (joined) {
            callManager?.join()
        } else {
            callManager?.leave()
        }
    }

    /**
     * 静音或关闭静音
     */
    fun setMicMuted(isMuted: Boolean) {
        if (isMuted) {
            callManager?.mute()
        } else {
            callManager?.unmute()
        }
    }

    /**
     * 开启或关闭扬声器
     */
    fun setSpeakerOn(enable: Boolean) {
        callManager?.setSpeakerphoneOn(enable)
    }

    fun setPlayerVolume(volume: Int) {
        callManager?.setAudioPlayerVolume(volume)
    }

    /**
     * Room lifecycle events are only logged, and most of the overrides below are empty.
     */
    override fun onRoomConnected() {
        Log.d(tag, "onRoomConnected")
    }

    override fun onRoomEmpty() {
        Log.d(tag, "onRoomEmpty")
    }

    override fun onRoomDisconnected(isUserDisconnect: Boolean, cameraStatus: Boolean) {
        Log.d(tag, "onRoomDisconnected")
    }

    override fun onOutputStreamAdded() {
    }

    override fun onOutputStreamRemoved() {
    }

    override fun onLocalStreamPublished(streamId: String?) {
    }

    override fun onFirstFrameRendered(streamType: Int) {
    }

    override fun onFirstFrameAvailable(streamType: Int) {
    }

    override fun onStreamChanged(msg: String?, type: Int) {
    }

    override fun onSwitchToMixedMode() {
    }

    override fun onSwitchToForwardMode() {
    }

    override fun onSwitchToScreenMode() {
    }

    override fun onCameraClosed(closed: Boolean) {
    }

    override fun onSwitchToSelfMode() {
    }

    override fun onRecordStarted(uid: String) {
    }

    override fun onRecordStoped(uid: String) {
    }

    override fun onGroupCallUserLeft(uid: String) {
        Log.d(tag, "onGroupCallUserLeft")
    }

    override fun onGroupCallUserWillRejoin(userId: String?) {
        Log.d(tag, "onGroupCallUserWillRejoin $userId")
    }

    override fun onGroupCallUserJoined(userId: String?) {
        Log.d(tag, "onGroupCallUserJoined")
    }

    override fun onRemoteStreamSubscribed(streamId: String, streamType: Int) {
    }

    /**
     * Answers the mobile-data prompt with onAccept(false) and keeps no record of it.
     */
    override fun onGroupCallUsingMobileData(code: Int, callback: UserCallback?) {
        Log.d(tag, "onGroupCallUsingMobileData")
        callback?.onAccept(false)
    }

    override fun onAudioDeviceChanged(audioDevices: MutableSet<AudioDevice>?, audioDevice: AudioDevice?) {
    }

    override fun onConnectionStatus(connectionStats: ConnectionStats?, isLocal: Boolean) {
    }

    override fun onSyncDataReceived(msg: String?) {
    }

    /**
     * Errors are only logged, and the call manager is left as it is.
     */
    override fun onError(errorCode: Int) {
        Log.w(tag, "onError: $errorCode")
    }

    /**
     * Only uids with the cola_ prefix are forwarded, with the five-character prefix stripped:
     * cola_42 reaches the callback as 42, while plain 42 is dropped. Nothing is sent after release
     * has cleared vadCallback.
     */
    override fun onServerVadEvent(uid: String, isVad: Boolean) {
        if (uid.startsWith("cola_")) {
            vadCallback?.onVadEvent(uid.substring(5), isVad)
        }
    }
}
