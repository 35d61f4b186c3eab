package com.iqiyi.cola.game

import com.iqiyi.cola.rtc.RtcClient

/**
 * Leaves the voice room through the RTC client fetched with GameController's application.
 */
internal class ClearVoiceStateAction : () -> Unit {

    override fun invoke() {
        clearVoiceState()
    }

    private fun clearVoiceState() {
        RtcClient.getInstance(GameController.mApplication).leaveRoom()
    }
}
