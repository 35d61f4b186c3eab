/*
 * Gson model for sign-in bonus data: the user's sign-in days, status and level, plus four nullable
 * lists that pair a plusRate with a sign-in day, a user level or a game level.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class LotterySignInInfo(
    @SerializedName("signInDays")
    var signInDays: Int = 0,
    @SerializedName("signInStatus")
    var signInStatus: Int = 0,
    @SerializedName("userLevel")
    var userLevel: Int = 0,
    @SerializedName("signInPlusList")
    var signInPlusList: List<SignInPlus>? = null,
    @SerializedName("userLevelPlusList")
    var userLevelPlusList: List<UserLevelPlus>? = null,
    @SerializedName("gameLevelList")
    var gameLevelList: List<GameLevel>? = null,
    @SerializedName("gameLevelPlusList")
    var gameLevelPlusList: List<GameLevelPlus>? = null
) {
    /**
     * Links a game level string to a game name. GameLevelPlus refers to the same level by that
     * string, not by list position.
     */
    data class GameLevel(
        @SerializedName("gameLevel")
        var gameLevel: String? = null,
        @SerializedName("gameName")
        var gameName: String? = null
    )

    data class GameLevelPlus(
        @SerializedName("plusRate")
        var plusRate: Double = 0.toDouble(),
        @SerializedName("gameLevel")
        var gameLevel: String? = null
    )

    /**
     * When plusRate is missing from the JSON it stays 0.0, which also applies to the other Plus
     * entries.
     */
    data class SignInPlus(
        @SerializedName("plusRate")
        var plusRate: Double = 0.toDouble(),
        @SerializedName("signInDay")
        var signInDay: Int = 0
    )

    data class UserLevelPlus(
        @SerializedName("plusRate")
        var plusRate: Double = 0.toDouble(),
        @SerializedName("userLevel")
        var userLevel: Int = 0
    )
}
