/*
 * GameInfo is a Gson-mapped record of one game's level icon, level name, star count, type and
 * labels.
 */
package com.iqiyi.cola.user.model

import com.google.gson.annotations.SerializedName

data class GameInfo(
        @SerializedName("gameLevelIcon")val gameLevelIcon: String? = null,
        @SerializedName("gameLevelName") val gameLevelName: String? = null,
        @SerializedName("gameStar") val gameStar: Int = 0,
        @SerializedName("gameType") val gameType: String? = null,
        @SerializedName("labels") val labels: Array<String>? = null
) {

    override fun toString(): String {
        return "SingleGameInfo(" +
                "gameLevelIcon=$gameLevelIcon, " +
                "gameLevelName=$gameLevelName, " +
                "gameStar=$gameStar, " +
                "gameType=$gameType, " +
                "labels=${labels?.contentToString()})"
    }

    /**
     * A data class's generated equals would compare the labels array by reference, so this version
     * compares it by contents with Arrays.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameInfo) return false
        if (gameLevelIcon != other.gameLevelIcon) return false
        if (gameLevelName != other.gameLevelName) return false
        if (gameStar != other.gameStar) return false
        if (gameType != other.gameType) return false
        if (!java.util.Arrays.equals(labels, other.labels)) return false
        return true
    }

    /**
     * Combines the fields with the usual 31 multiplier and hashes labels by contents, matching
     * equals. With every field null except gameStar=2, the steps give 0, 0, 2, 62 and then 1922.
     */
    override fun hashCode(): Int {
        var result = gameLevelIcon?.hashCode() ?: 0
        result = 31 * result + (gameLevelName?.hashCode() ?: 0)
        result = 31 * result + gameStar
        result = 31 * result + (gameType?.hashCode() ?: 0)
        result = 31 * result + (labels?.contentHashCode() ?: 0)
        return result
    }
}
