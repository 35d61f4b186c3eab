/*
 * Groups an optional NewGameInfo with an optional list of NewModuleInfoItem entries, both filled
 * by Gson, and gives the pair value equality.
 */
package com.iqiyi.cola.game.api.model

import com.google.gson.annotations.SerializedName

class NewModuleInfo(@SerializedName("gameInfo")
                    val gameInfo: NewGameInfo? = null,

                    @SerializedName("moduleInfo")
                    val moduleInfo: java.util.ArrayList<NewModuleInfoItem>? = null) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is NewModuleInfo &&
                gameInfo == other.gameInfo &&
                moduleInfo == other.moduleInfo
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable receiver returns 0 for null, so a missing part adds 0.
        var result = gameInfo.hashCode()
        result = 31 * result + moduleInfo.hashCode()
        return result
    }

    override fun toString(): String {
        return "NewModuleInfo(gameInfo=$gameInfo, moduleInfo=$moduleInfo)"
    }


}
