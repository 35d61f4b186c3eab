package com.hyphenate.easeui.widget.chatrow

import com.iqiyi.cola.chatsdk.api.model.GameMessageWrapper

/**
 * What the chat rows need from the host app: the launcher of answer (type 3) and web (type 4)
 * games, set by the app once it can start them.
 */
class ColaChatSDK private constructor() {

    interface GameLauncher {
        fun launchGameWithAnswer(game: GameMessageWrapper, randomId: String)

        fun launchXinWebGame(game: GameMessageWrapper, isReplay: Boolean, isSender: Boolean, randomId: String)
    }

    var gameLauncher: GameLauncher? = null

    companion object {
        @JvmStatic
        val instance: ColaChatSDK by lazy { ColaChatSDK() }
    }
}
