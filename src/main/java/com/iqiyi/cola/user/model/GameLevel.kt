/*
 * Holds one game's level record for Gson, with every SerializedName key equal to its property
 * name.
 */
package com.iqiyi.cola.user.model

import com.google.gson.annotations.SerializedName

/**
 * description is the only nullable property; Gson can still leave the other String fields null
 * when their keys are missing from the JSON.
 */
data class GameLevel(
    @SerializedName("gameExp")
    val gameExp: Int,
    @SerializedName("gameId")
    val gameId: Int,
    @SerializedName("gameLevelIcon")
    val gameLevelIcon: String,
    @SerializedName("gameLevelName")
    val gameLevelName: String,
    @SerializedName("gameName")
    val gameName: String,
    @SerializedName("gameRank")
    val gameRank: Int,
    @SerializedName("gameScore")
    val gameScore: Int,
    @SerializedName("gameSquareIcon")
    val gameSquareIcon: String,
    @SerializedName("gameStar")
    val gameStar: Int,
    @SerializedName("gameType")
    val gameType: Int,
    @SerializedName("description")
    val description:String?
)
