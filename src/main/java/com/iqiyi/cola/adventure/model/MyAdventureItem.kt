/*
 * Gson model for one entry of AdventureItem.adventureList, which is the item that
 * AdventureCallback passes back when it is chosen.
 */
package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a sparse JSON object still yields an item whose missing values are
 * 0 or null.
 */
data class MyAdventureItem(
    @SerializedName("adventureId")
    val adventureId: Int = 0,//冒险ID
    @SerializedName("adventureType")
    val adventureType: Int = 0,//冒险类型
    @SerializedName("audioSeconds")
    val audioSeconds: Int = 0,//音频长度
    @SerializedName("content")
    val content: String? = null,//冒险内容
    @SerializedName("condition")
    val condition: String? = null,//冒险条件
    @SerializedName("gameIcon")
    val gameIcon: String? = null,//游戏图片
    @SerializedName("publishTime")
    val publishTime: String? = null//发布时间
)
