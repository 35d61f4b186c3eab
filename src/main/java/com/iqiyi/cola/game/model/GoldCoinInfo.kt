/*
 * Gson-mapped breakdown of a coin reward: three plus rates as doubles, totalCoinPlus and
 * totalCoins as longs, and an int baseGoldCoin. Every field defaults to zero when its key is
 * missing or the object is built without arguments.
 */
package com.iqiyi.cola.game.model

import com.google.gson.annotations.SerializedName

data class GoldCoinInfo(
    @SerializedName("gameLevelPlusRate") val gameLevelPlusRate: Double = 0.0,
    @SerializedName("signInPlusRate") val signInPlusRate: Double = 0.0,
    @SerializedName("userLevelPlusRate") val userLevelPlusRate: Double = 0.0,
    @SerializedName("totalCoinPlus") val totalCoinPlus: Long = 0L,
    @SerializedName("totalCoins") val totalCoins: Long = 0L,
    @SerializedName("baseGoldCoin") val baseGoldCoin: Int = 0) {
    override fun toString(): String {
        return "GoldCoinInfo(gameLevelPlusRate=$gameLevelPlusRate, signInPlusRate=$signInPlusRate, userLevelPlusRate=$userLevelPlusRate, totalCoinPlus=$totalCoinPlus, totalCoins=$totalCoins, baseGoldCoin=$baseGoldCoin)"
    }
}
