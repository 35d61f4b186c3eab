/*
 * Posts a ReceiveVoiceStatusEvent of type 2 with an empty first argument and the mic state from
 * the message content. The content reads as true only when it is "true" in any case.
 */
package com.iqiyi.cola.game

import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.game.event.ReceiveVoiceStatusEvent
import org.greenrobot.eventbus.EventBus

internal class SyncMicStateAction(private val msg: GameSyncMsg) : () -> Unit {

    override fun invoke() {
        reportMicStateToRoom()
    }

    private fun reportMicStateToRoom() {
        Logger.debug("mm", "收到中转的麦克风状态并发送给竞赛房,状态：" + msg.content)
        val voiceStatusEvent = ReceiveVoiceStatusEvent("", java.lang.Boolean.parseBoolean(msg.content), type = 2)
        EventBus.getDefault().post(voiceStatusEvent)
    }
}
