/*
 * Gson-mapped record holding a numeric type and optional content text.
 */
package com.iqiyi.cola.bonus

import com.google.gson.annotations.SerializedName

data class GiftRechargeLog (
        @SerializedName("type")
        var type: Int,
        @SerializedName("content")
        var content: String?
)
