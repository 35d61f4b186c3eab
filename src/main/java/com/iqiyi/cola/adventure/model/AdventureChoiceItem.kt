/*
 * Gson model for one adventure option, bundling its type, content and audio length with optional
 * game and user details.
 */
package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a JSON key that is absent leaves 0 or null.
 */
data class AdventureChoiceItem(
    @SerializedName("adventureId")
    val adventureId: Int = 0,//冒险ID
    @SerializedName("adventureType")
    val adventureType: Int = 0,//冒险类型
    @SerializedName("content")
    val content: String? = null,//冒险内容
    @SerializedName("audioSeconds")
    val audioSeconds: Int = 0,//音频时长
    @SerializedName("gameInfo")
    val gameInfo: GameInfo? = null,//游戏信息
    @SerializedName("userInfo")
    val userInfo: UserInfo? = null//用户信息
)
