/*
 * Gson-mapped result record. The Kotlin property result is filled from the JSON key handleResult,
 * not from a key named result.
 */
package com.iqiyi.cola.chatsdk.model

import com.google.gson.annotations.SerializedName

data class GameResultItem (
        @SerializedName("gameId") val gameId : Long,
        @SerializedName("handleResult") val result : Int,
        @SerializedName("businessType") val businessType : Int,
        @SerializedName("gameName") val gameName : String?
)
