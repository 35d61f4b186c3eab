/*
 * Gson model for a single adventure with its condition, content, game icon and audio length.
 */
package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * No field has a default here, and audioSeconds is a String, unlike the Int used in
 * MyAdventureItem.
 */
data class AdventureThirdItem(
    @SerializedName("adventureId")
    val adventureId: Int,//冒险ID
    @SerializedName("adventureType")
    val adventureType: Int,//冒险类型
    @SerializedName("condition")
    val condition: String?,//冒险条件
    @SerializedName("content")
    val content: String?,//冒险内容
    @SerializedName("gameIcon")
    val gameIcon: String?,//游戏图片
    @SerializedName("audioSeconds")
    val audioSeconds: String?//音频长度
)
