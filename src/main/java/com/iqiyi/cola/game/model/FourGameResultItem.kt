/*
 * Gson-mapped record of one player's four-game result, with each field read from the JSON key
 * named in its SerializedName. Because this is a plain class rather than a data class, equals and
 * hashCode are written by hand over the same ten fields that toString prints. Two items therefore
 * match only when every field matches.
 */
package com.iqiyi.cola.game.model

import com.google.gson.annotations.SerializedName

class FourGameResultItem{

    /**
     * Gson fills an instance made by the no-argument constructor, so when a key is absent a
     * nullable field stays null and a primitive one keeps its initial value.
     */
    @SerializedName(value = "colaId")
    var colaId : String? = null
    @SerializedName(value = "killTag")
    var killTag : String? = null
    @SerializedName(value = "medalNote")
    var medalNote : String? = null
    @SerializedName(value = "survival")
    var survival : Boolean = false
    @SerializedName(value = "winnerOrLoser")
    var winnerOrLoser : Int? = null
    @SerializedName(value = "levelInfo")
    var levelInfo : LevelInfoBean ?= null
    @SerializedName(value = "rank")
    var rank : Int = 0
    @SerializedName(value = "winningStreak")
    var winningStreak : Int = 0
    @SerializedName(value = "globalRank")
    var globalRank : Int = 0
    @SerializedName("goldCoinInfo")
    var goldCoinInfo : GoldCoinInfo? = null

    override fun toString(): String {
        return "FourGameResultItem(colaId=$colaId, killTag=$killTag, medalNote=$medalNote, survival=$survival, winnerOrLoser=$winnerOrLoser, levelInfo=$levelInfo, rank=$rank, winningStreak=$winningStreak, globalRank=$globalRank, goldCoinInfo=$goldCoinInfo)"
    }

    /**
     * Fields are compared in declaration order; any field added later must go into both equals and
     * hashCode so that equal items keep equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FourGameResultItem) return false

        if (colaId != other.colaId) return false
        if (killTag != other.killTag) return false
        if (medalNote != other.medalNote) return false
        if (survival != other.survival) return false
        if (winnerOrLoser != other.winnerOrLoser) return false
        if (levelInfo != other.levelInfo) return false
        if (rank != other.rank) return false
        if (winningStreak != other.winningStreak) return false
        if (globalRank != other.globalRank) return false
        if (goldCoinInfo != other.goldCoinInfo) return false

        return true
    }

    /**
     * Folds each field with the multiplier 31: a null contributes 0 and survival contributes 1 or
     * 0. With all defaults every step is 31 * 0 + 0, giving 0.
     */
    override fun hashCode(): Int {
        var result = colaId?.hashCode() ?: 0
        result = 31 * result + (killTag?.hashCode() ?: 0)
        result = 31 * result + (medalNote?.hashCode() ?: 0)
        result = 31 * result + (if (survival) 1 else 0)
        result = 31 * result + (winnerOrLoser?.hashCode() ?: 0)
        result = 31 * result + (levelInfo?.hashCode() ?: 0)
        result = 31 * result + rank
        result = 31 * result + winningStreak
        result = 31 * result + globalRank
        result = 31 * result + (goldCoinInfo?.hashCode() ?: 0)
        return result
    }


}
