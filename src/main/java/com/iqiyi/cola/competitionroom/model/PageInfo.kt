/*
 * Gson model of a page with a gold cost, rule strings, a title and a nested user profile, all zero
 * or null by default.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class PageInfo(
        @SerializedName("goldCost") var goldCost: Int = 0,
        @SerializedName("rules") var rules: List<String>? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("userInfo") var userInfo: PageUserInfo? = null) {
    /**
     * colaId is an Int here, while GameResult2's RankUserInfo keeps colaId as a String.
     */
    data class PageUserInfo(
            @SerializedName("colaId") var colaId: Int = 0,
            @SerializedName("forceValue") var forceValue: Int = 0,
            @SerializedName("goldNum") var goldNum: Int = 0,
            @SerializedName("icon") var icon: String? = null,
            @SerializedName("nickName") var nickName: String? = null,
            @SerializedName("sex") var sex: Int = 0) {

        /**
         * Prints with the label UserInfo and lists all six fields.
         */
        override fun toString(): String {
            return "UserInfo(colaId=$colaId, forceValue=$forceValue, goldNum=$goldNum, icon=$icon, nickName=$nickName, sex=$sex)"
        }
    }
}
