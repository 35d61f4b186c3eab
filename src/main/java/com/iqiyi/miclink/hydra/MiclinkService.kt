/*
 * Wraps one HydraEngine for mic-link calls behind a singleton built from a Context by
 * SingletonHolder. Callers join to start the engine, enterRoom to bind a room and begin
 * publishing, and stop to leave and release it. The muted flag sits in the companion, so it
 * outlives stop and is applied on each enterRoom.
 */
package com.iqiyi.miclink.hydra

import android.content.Context
import com.iqiyi.cola.util.SingletonHolder

class MiclinkService(
    private val context: Context
) {


    companion object : SingletonHolder<MiclinkService, Context>({ context -> MiclinkService(context) }) {
        var muted = false
            private set
    }

    private var engine = HydraEngine(context)

    /**
     * 启动连麦引擎
     * @param uid 用户 ID
     */
    fun join(
        uid: String,
        clientToken: String,
        serverToken: String,
        serverTime: Long
    ) {
        engine.start(
            context,
            uid,
            clientToken,
            serverToken,
            serverTime
        )
    }

    /**
     * 离开并释放连麦引擎
     */
    fun stop() {
        engine.leave()
        engine.release()
        // A fresh engine replaces the released one so that join can be called again on this
        // instance.
        engine = HydraEngine(context)
    }

    /**
     * 进入连麦房间，按当前静音状态设置音频并开始推流
     * @param uid 用户 ID
     * @param mcuRoomId 房间 ID
     */
    fun enterRoom(
        uid: String,
        mcuRoomId: String
    ) {
        engine.setRoom(
            uid,
            mcuRoomId
        )
        engine.setAudioEnabled(!muted)
        engine.setPublishing(true)
    }

    /**
     * 设置静音状态
     * @param muted 是否静音
     */
    fun setMuted(muted: Boolean) {
        engine.setAudioEnabled(!muted)
        MiclinkService.muted = muted
    }

}
