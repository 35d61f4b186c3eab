/*
 * Holds a game's id, version and upgrade-URL fields as Gson fills them from JSON. Callers can read
 * only gameId and gameVersion. The engine fields and the game upgrade URL stay private and are
 * used only by equals, hashCode and toString.
 */
package com.iqiyi.cola.game.api.model

import com.google.gson.annotations.SerializedName

class GameInfo {
    @SerializedName("gameId")
    var gameId: Int = 0
        private set

    /**
     * Gson sets these private fields by reflection, and each stays null when its key is absent
     * from the JSON.
     */
    @SerializedName("engineUpgradeUrl")
    private var engineUpgradeUrl: String? = null

    @SerializedName("engineVersion")
    private var engineVersion: String? = null

    @SerializedName("gameUpgradeUrl")
    private var gameUpgradeUrl: String? = null

    @SerializedName("gameVersion")
    var gameVersion: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        return this === other || other is GameInfo &&
                gameId == other.gameId &&
                engineUpgradeUrl == other.engineUpgradeUrl &&
                engineVersion == other.engineVersion &&
                gameUpgradeUrl == other.gameUpgradeUrl &&
                gameVersion == other.gameVersion
    }

    override fun hashCode(): Int {
        // Mixes in each field in declaration order with the factor 31, counting a null string as
        // 0, so objects that are equal under equals get the same hash.
        var result = gameId
        result = 31 * result + (engineUpgradeUrl?.hashCode() ?: 0)
        result = 31 * result + (engineVersion?.hashCode() ?: 0)
        result = 31 * result + (gameUpgradeUrl?.hashCode() ?: 0)
        result = 31 * result + (gameVersion?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GameInfo(gameId=$gameId, engineUpgradeUrl=$engineUpgradeUrl, engineVersion=$engineVersion, gameUpgradeUrl=$gameUpgradeUrl, gameVersion=$gameVersion)"
    }


}
