/*
 * Gson model of a ranking result: a gold count, a title and a list of ranked users, each nesting
 * profile data and boolean flags.
 */
package com.iqiyi.cola.competitionroom.model

import com.google.gson.annotations.SerializedName

data class GameResult2(
        @SerializedName("nextGoldCount") var nextGoldCount: Int = 0,
        @SerializedName("title") var title: String? = null,
        @SerializedName("userRankInfoList") var userRankInfoList: List<UserRankInfo>? = null
) {

    /**
     * Prints the label GameResult, not GameResult2, with every top-level field.
     */
    override fun toString(): String {
        return "GameResult(nextGoldCount=$nextGoldCount, title=$title, userRankInfoList=$userRankInfoList)"
    }

    /**
     * rank is a nullable string, and friendStatus is a raw int that defaults to 0.
     */
    data class UserRankInfo(
            @SerializedName("rank") var rank: String? = null,
            @SerializedName("friendStatus") var friendStatus: Int = 0,
            @SerializedName("userInfo") var userInfo: RankUserInfo? = null
    ) {

        /**
         * colaId is a nullable string here, unlike the numeric ids in the other models; the JSON
         * keys isAgreedLoading and isAddFriendLoading map to agreedLoading and addFriendLoading,
         * and these vars can be changed in place.
         */
        data class RankUserInfo(
                @SerializedName("colaId") var colaId: String? = null,
                @SerializedName("forceValue") var forceValue: Int = 0,
                @SerializedName("goldNum") var goldNum: Int = 0,
                @SerializedName("icon") var icon: String? = null,
                @SerializedName("nickName") var nickName: String? = null,
                @SerializedName("sex") var sex: Int = 0,
                @SerializedName("isAgreedLoading") var agreedLoading: Boolean = false,
                @SerializedName("isAddFriendLoading") var addFriendLoading: Boolean = false,
                @SerializedName("showEffect") var showEffect: Boolean = false
        ) {

            override fun toString(): String {
                return "UserInfo(colaId=$colaId, forceValue=$forceValue, goldNum=$goldNum, icon=$icon, nickName=$nickName, sex=$sex, isAgreedLoading=$agreedLoading, isAddFriendLoading=$addFriendLoading, showEffect=$showEffect)"
            }
        }
    }
}
