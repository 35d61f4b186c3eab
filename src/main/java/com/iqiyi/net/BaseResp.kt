/*
 * Gson model of the common response envelope. A call counts as successful only when code equals
 * A00000, and msg may be null.
 */
package com.iqiyi.net

import com.google.gson.annotations.SerializedName

data class BaseResp<out DATA> constructor(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("msg")
    val message: String? = "未知错误",
    @SerializedName("data")
    val data: DATA? = null
) {
    val isSuccess
        get() = code == "A00000"
}
