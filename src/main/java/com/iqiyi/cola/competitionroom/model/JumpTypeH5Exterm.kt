/*
 * Gson-mapped optional title and URL pair, both null when the JSON omits them.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class JumpTypeH5Exterm(
        @SerializedName("h5Title") var h5Title: String? = null,
        @SerializedName("url") var url: String? = null
)
