/*
 * Wraps a Gson-read list of PlayGameInfo; an absent gameList stays null.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class PlayGameItemInfo(

    //游戏列表
    @SerializedName("gameList")
    val gameList: ArrayList<PlayGameInfo>? = null
)
