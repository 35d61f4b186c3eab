package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * 冒险游戏结果
 */
data class AdventureGameResult(
    @SerializedName("adventureId")
    val adventureId: Long = 0,//冒险ID
    @SerializedName("win")
    //游戏结果
    val win: Int = -1
)
