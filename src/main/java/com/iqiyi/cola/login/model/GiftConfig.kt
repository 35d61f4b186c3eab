/*
 * Describes one gift's id, name, price, tips and effect counts, which Gson reads from the
 * SerializedName keys.
 */
package com.iqiyi.cola.login.model

import com.google.gson.annotations.SerializedName

data class GiftConfig(
    @SerializedName("effectNumber") val effectNumber: Int,
    @SerializedName("giftId") val giftId: Int,
    @SerializedName("giftName") val giftName: String,
    @SerializedName("maxEffectNumber") val maxEffectNumber: Int,
    @SerializedName("price") val price: Int,
    @SerializedName("tips") val tips: String
)
