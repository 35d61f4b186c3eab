/*
 * Gson model for a status response holding a string-to-string userRankMedalMap and a list of
 * onlineColaIds, either of which is null when absent.
 */
package com.iqiyi.cola.group.item

import com.google.gson.annotations.SerializedName

data class UserStatusItem(
    @SerializedName(value = "userRankMedalMap")
    val userRankMedalMap: Map<String, String>?,

    @SerializedName(value = "onlineColaIds")
    val onlineColaIds: ArrayList<String>?
)
