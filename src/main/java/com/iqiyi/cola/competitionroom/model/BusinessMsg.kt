/*
 * Maps JSON with a single integer businessType through Gson, and toString labels it as Msg.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class BusinessMsg(
        @SerializedName("businessType") val businessType: Int = 0 ) {

    override fun toString(): String {
        return "Msg(businessType=$businessType)"
    }
}
