/*
 * Gson envelope of a string code, a message and an optional CptReadyAction payload; code and msg
 * default to empty strings.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class CptReadyActionItem(
        @SerializedName("code") val code: String = "",
        @SerializedName("msg") val msg: String = "",
        @SerializedName("data") val data: CptReadyAction? = null) {

    override fun toString(): String {
        return "CptReadyActionItem(code='$code', msg='$msg', data=$data)"
    }
}
