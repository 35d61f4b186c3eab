/*
 * Gson-mapped response envelope: a string code and message around an optional CptAction payload.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class CptActionItem (
    @SerializedName("code")
    var code: String? = null,
    @SerializedName("msg")
    var msg: String? = null,
    @SerializedName("data")
    var data: CptAction? = null
) {
    /**
     * data is printed through its own toString, or as null when absent.
     */
    override fun toString(): String {
        return "CptActionItem(code='$code', msg='$msg', data='$data')"
    }
}
