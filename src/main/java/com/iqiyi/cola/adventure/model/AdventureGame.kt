/*
 * Gson model for a list of adventure games together with the rules text shown for them.
 */
package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * 冒险游戏
 */
data class AdventureGame(
    @SerializedName("gameList")
    val gameList: List<Game?>?,//游戏列表
    @SerializedName("ruleText")
    val ruleText: String?//游戏规则
) {
    /**
     * A nullable entry of gameList, in which every field may be null and gameId is a String.
     */
    data class Game(
        @SerializedName("gameIcon")
        val gameIcon: String?,//游戏图片
        @SerializedName("gameId")
        val gameId: String?,//游戏ID
        @SerializedName("gameName")
        val gameName: String?//游戏名称
    )
}
