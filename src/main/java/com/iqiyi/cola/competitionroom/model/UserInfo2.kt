/*
 * Holds a user's profile fields as Gson parses them from JSON: id, force value, gold, icon,
 * nickname and a sex code.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class UserInfo2(@SerializedName("colaId")  val colaId: String,
                     @SerializedName("forceValue")  val forceValue: Int,
                     @SerializedName("goldNum")  val goldNum: Int,
                     @SerializedName("icon")  val icon: String,
                     @SerializedName("nickName")  val nickName: String,
                     @SerializedName("sex")  val sex : Int) {

    /**
     * The text is headed UserInfo and shows forceValue under the label battleIndex.
     */
    override fun toString(): String {
        return "UserInfo(colaId=$colaId, battleIndex=$forceValue, goldNum=$goldNum, icon=$icon, nickName=$nickName, sex=$sex)"
    }
}
