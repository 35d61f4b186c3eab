/*
 * Holds a prize's icon, name and count, which Gson reads from the JSON keys given in the
 * annotations.
 */
package com.iqiyi.cola.supercompetition.model

import com.google.gson.annotations.SerializedName

data class PrizeInfo(
    @SerializedName("prizeIcon") val prizeIcon: String,
    @SerializedName("prizeName") val prizeName: String,
    @SerializedName("prizeNum") val prizeNum: Int
)
