/*
 * Gson-mapped snapshot of game and user level and experience: totals, current values, increments,
 * and the ahead level's name, star and images. Only totalExpForGameLevel is a val; the others are
 * vars, so holders can change them after parsing. As a data class, its equals and hashCode cover
 * all fifteen constructor properties.
 */
package com.iqiyi.cola.game.model

import com.google.gson.annotations.SerializedName

/**
 * incrStar alone is a nullable Int defaulting to null, so a missing value stays distinguishable
 * from an explicit zero.
 */
data class LevelInfoBean(@SerializedName("totalExpForGameLevel") val totalExpForGameLevel : Int = 0,
                         @SerializedName(value = "userLevel") var userLevel : Int = 0,
                         @SerializedName(value = "gameLevelName") var gameLevelName : String? = null,
                         @SerializedName(value = "userExp") var userExp : Int = 0,
                         @SerializedName(value ="totalExpForUserLevel") var totalExpForUserLevel : Int = 0,
                         @SerializedName(value = "gameExp") var gameExp : Int = 0,
                         @SerializedName(value = "gameLevelIcon") var gameLevelIcon : String? = null,
                         @SerializedName(value = "gameLevelBackgroundUrl") var gameLevelBackgroundUrl : String? = null,
                         @SerializedName(value = "incrGameExp") var incrGameExp : Int = 0,
                         @SerializedName(value = "aheadGameLevelName") var aheadGameLevelName : String? = null,
                         @SerializedName(value = "star") var star : Int = 0,
                         @SerializedName(value = "aheadStar") var aheadStar : Int = 0,
                         @SerializedName(value = "aheadGameLevelIcon") var aheadGameLevelIcon : String? = null,
                         @SerializedName(value = "aheadGameLevelBackgroundUrl") var aheadGameLevelBackgroundUrl : String? = null,
                         @SerializedName(value = "incrStar") var incrStar : Int ?= null){

    /**
     * Prints only the first eight properties, so two instances with identical text can still be
     * unequal.
     */
    override fun toString(): String {
        return "LevelInfoBean(totalExpForGameLevel=$totalExpForGameLevel, userLevel=$userLevel, gameLevelName=$gameLevelName, userExp=$userExp, totalExpForUserLevel=$totalExpForUserLevel, gameExp=$gameExp, gameLevelIcon=$gameLevelIcon, incrGameExp=$incrGameExp)"
    }

}
