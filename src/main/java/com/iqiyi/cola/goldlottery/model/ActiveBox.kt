/*
 * Gson-mapped holder of three integer amounts; every field defaults to 0 and stays mutable.
 */
package com.iqiyi.cola.goldlottery.model

import com.google.gson.annotations.SerializedName

data class ActiveBox(
    @SerializedName("staminaPoints")
    var staminaPoints: Int = 0,
    @SerializedName("vipPieceAmount")
    var vipPieceAmount: Int = 0,
    @SerializedName("goldAmount")
    var goldAmount: Int = 0
)
