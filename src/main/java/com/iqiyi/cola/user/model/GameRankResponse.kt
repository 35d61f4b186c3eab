/*
 * GameRankResponse holds the rank list, its description and the caller's own entry. The custom
 * equals, hashCode and toString treat rankLists by contents, element by element through GameRank's
 * own methods.
 */
package com.iqiyi.cola.user.model

import com.google.gson.annotations.SerializedName

data class GameRankResponse(
        @SerializedName("description") val description: String? = null,
        @SerializedName("rankLists") val rankLists: Array<GameRank>? = null,
        @SerializedName("selfRankInfo") val selfRankInfo: GameRank? = null
) {

    override fun toString(): String {
        return "SingleGameRankResponse(" +
                "description=$description, " +
                "rankLists=${rankLists?.contentToString()}, " +
                "selfRankInfo=$selfRankInfo)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameRankResponse) return false
        if (description != other.description) return false
        // Arrays.equals compares lengths first, then calls GameRank.equals on each pair in order.
        if (!java.util.Arrays.equals(rankLists, other.rankLists)) return false
        if (selfRankInfo != other.selfRankInfo) return false
        return true
    }

    /**
     * contentHashCode keeps the hash consistent with the contents-based equals above. A null array
     * contributes 0, and so does an empty one.
     */
    override fun hashCode(): Int {
        var result = description?.hashCode() ?: 0
        result = 31 * result + (rankLists?.contentHashCode() ?: 0)
        result = 31 * result + (selfRankInfo?.hashCode() ?: 0)
        return result
    }
}
