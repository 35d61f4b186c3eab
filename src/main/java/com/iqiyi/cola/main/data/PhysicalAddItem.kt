/*
 * Gson-mapped stamina update: points, cool time, next recover time and source type, all read-only
 * and zero by default.
 */
package com.iqiyi.cola.main.data

import com.google.gson.annotations.SerializedName

data class PhysicalAddItem(
    @SerializedName("staminaPoints")
    val staminaPoints:Int = 0,
    @SerializedName("coolTime")
    val coolTime:Int = 0,
    @SerializedName("nextRecoverTime")
    val nextRecoverTime:Long = 0,
    @SerializedName("sourceType")
    val sourceType:Int = 0)
