/*
 * GameRank pairs one player's game info and user info with a rank string, as Gson maps them from
 * the rank JSON.
 */
package com.iqiyi.cola.user.model

import com.google.gson.annotations.SerializedName

data class GameRank(
        @SerializedName("gameInfo")val gameInfo: GameInfo? = null,
        @SerializedName("rank") val rank: String? = null,
        @SerializedName("userInfo") val userInfo: UserInfo2? = null
) {

    override fun toString(): String {
        return "SingleGameRank(gameInfo=$gameInfo, rank=$rank, userInfo=$userInfo)"
    }

    /**
     * Two ranks are equal when their nested values match. Through GameInfo.equals, this compares
     * the labels arrays by contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameRank) return false
        if (gameInfo != other.gameInfo) return false
        if (rank != other.rank) return false
        if (userInfo != other.userInfo) return false
        return true
    }

    /**
     * A null part adds 0. With only rank set, the result is 31 times the rank's hash plus 0.
     */
    override fun hashCode(): Int {
        var result = gameInfo?.hashCode() ?: 0
        result = 31 * result + (rank?.hashCode() ?: 0)
        result = 31 * result + (userInfo?.hashCode() ?: 0)
        return result
    }
}
