/*
 * Gson-mapped item holding an integer type and a title that defaults to empty.
 */
package com.iqiyi.cola.rn.model

import com.google.gson.annotations.SerializedName

data class VcItem(
    @SerializedName("type")
    val type: Int,
    @SerializedName("title")
    val title: String = ""
)
