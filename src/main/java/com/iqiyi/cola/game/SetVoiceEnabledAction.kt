package com.iqiyi.cola.game

import com.iqiyi.cola.models.GameSyncMsg
import com.iqiyi.cola.rtc.RtcClient

/**
 * Sets the RTC client's joined flag from the message content. Boolean.parseBoolean gives true only
 * for "true" in any letter case, and false for null or other text.
 */
internal class SetVoiceEnabledAction(private val msg: GameSyncMsg) : () -> Unit {

    override fun invoke() {
        setVoiceEnabled()
    }

    private fun setVoiceEnabled() {
        RtcClient.getInstance(GameController.mApplication)
            .setJoined(java.lang.Boolean.parseBoolean(msg.content))
    }
}
