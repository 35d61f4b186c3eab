/*
 * Gson-mapped notification carrying one integer type, which is zero when the key is absent.
 */
package com.iqiyi.cola.main.data

import com.google.gson.annotations.SerializedName

data class TaskRedPointNotify(
        @SerializedName("type")
    val type:Int=0
)
