/*
 * Gson-mapped gold count update for a user id, with both fields defaulting to zero.
 */
package com.iqiyi.cola.main.data

import com.google.gson.annotations.SerializedName

data class GoldNumNotify (
    @SerializedName("colaId")
    var colaId: Long = 0L,
    @SerializedName("goldNum")
    var goldNum: Int = 0
)
