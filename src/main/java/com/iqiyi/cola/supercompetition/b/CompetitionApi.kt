/*
 * Declares the HTTP endpoints for weekly rank lists, activity info, rank rewards, treasure draws
 * and camp choice, for Retrofit to turn into an implementation. Every method returns an RxJava
 * Single of a BaseResp2 envelope, so callers unwrap the payload themselves. Parameters go out as
 * URL query strings on both the GET and POST calls.
 */
package com.iqiyi.cola.supercompetition.b

import com.google.gson.JsonElement
import com.iqiyi.cola.supercompetition.SuperCompetitionInfo
import com.iqiyi.cola.supercompetition.model.AllRoundInfo
import com.iqiyi.cola.supercompetition.model.AwardInfo
import com.iqiyi.cola.supercompetition.model.LovePetInfo
import com.iqiyi.cola.supercompetition.model.StreaksInfo
import com.iqiyi.cola.supercompetition.model.WeeklyCompetitionInfo
import com.iqiyi.cola.supercompetition.model.WeeklyRankResp
import com.iqiyi.cola.supercompetition.model.WeeklyRewardInfo
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CompetitionApi {

    /**
     * gameId and lastWeek are both sent as query parameters, so one request can select a single
     * game's list for either week the flag picks.
     */
    @GET("/v1/rank/weeklyBattle/userRankList")
    fun getUserRankList(@Query("gameId") gameId: String, @Query("lastWeek") lastWeek: Int): Single<BaseResp2<WeeklyRankResp>>

    @GET("/v1/activity/getChallengeInfo")
    fun getChallengeInfo(): Single<BaseResp2<AllRoundInfo>>

    /**
     * Takes the same lastWeek query flag as getUserRankList but has no game filter.
     */
    @GET("/v1/rank/weeklyBattle/gameRankList")
    fun getGameRankList(@Query("lastWeek") lastWeek: Int): Single<BaseResp2<WeeklyCompetitionInfo>>

    @GET("/v1/activity/getStreakMatchInfo")
    fun getStreakMatchInfo(): Single<BaseResp2<StreaksInfo>>

    @GET("/v1/activity/getLovedPetMatchInfo")
    fun getLovedPetMatchInfo(): Single<BaseResp2<LovePetInfo>>

    @GET("/v1/activity/getChampionshipInfo")
    fun fetchChampionshipInfo(): Single<BaseResp2<SuperCompetitionInfo>>

    @GET("/v1/rank/weeklyBattle/rankReward")
    fun getRankReward(): Single<BaseResp2<WeeklyRewardInfo>>

    /**
     * treasureId travels in the query string rather than a request body, even though this is a
     * POST.
     */
    @POST("/v1/activity/drawChallengeTreasure")
    fun drawChallengeTreasure(@Query("treasureId") treasureId: String): Single<BaseResp2<AwardInfo>>

    /**
     * The repository reduces this response to a Boolean through toBooleanResult, so the JsonElement payload
     * is not returned to callers.
     */
    @POST("/v1/activity/chooseLovedPetCamp")
    fun chooseLovedPetCamp(@Query("campId") campId: Int): Single<BaseResp2<JsonElement>>

}
