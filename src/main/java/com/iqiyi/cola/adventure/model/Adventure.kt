package com.iqiyi.cola.adventure.model

import com.google.gson.annotations.SerializedName

/**
 * 冒险
 */
data class Adventure(
    @SerializedName("adventureId")
    val adventureId: Int//冒险ID
)
