/*
 * Gson response for one page of medal traces. It carries a last-page flag, the page number,
 * optional owner info and a nullable list of timeline entries. Each entry may hold nested medal
 * content.
 */
package com.iqiyi.cola.user.model

import com.google.gson.annotations.SerializedName

data class MedalTracesResp(
        @SerializedName("last")
        val isLast: Boolean,//是否是最后一页
        @SerializedName("pageNo")
        val pageNo: Int,
        @SerializedName("userInfo")
        val userInfo: UserInfo?,//奖牌时光的用户信息
        @SerializedName("traceItems")
        val tracesItems: List<TimeLine>?
) {
    /**
     * colaId and sex are plain Ints, while icon and nickName are nullable.
     */
    data class UserInfo(
            @SerializedName("colaId")
            val colaId: Int,
            @SerializedName("icon")
            val icon: String?,
            @SerializedName("nickName")
            val nickName: String?,
            @SerializedName("sex")
            val sex: Int
    )

    /**
     * Fields are var, so an entry's praise and flower counts and states can be changed in place
     * after parsing. isPraise and isSendFlower arrive as Int values, not Booleans.
     */
    data class TimeLine(
            @SerializedName("content")
            var content: Content?,
            @SerializedName("flowerNum")
            var flowerNum: Int,
            @SerializedName("gainTime1")
            var gainTime1: String?,
            @SerializedName("gainTime2")
            var gainTime2: String?,
            @SerializedName("gainYear")
            var gainYear: String?,
            @SerializedName("isPraise")
            var isPraise: Int,
            @SerializedName("isSendFlower")
            var isSendFlower: Int,
            @SerializedName("praiseNum")
            var praiseNum: Int,
            @SerializedName("traceId")
            var traceId: Int,
            @SerializedName("traceType")
            var traceType: Int
    )

    /**
     * The JSON keys title, document and icon are mapped to the medal's name, description and icon,
     * so the Kotlin names differ from the wire names.
     */
    data class Content(
            @SerializedName("title")
            val medalName: String?,
            @SerializedName("document")
            val medalDescription: String?,
            @SerializedName("icon")
            val medalIcon: String?
    )
}
