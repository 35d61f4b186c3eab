/*
 * Declares the Retrofit endpoints for adventure entries: the public list, the user's own paged
 * list, deleting, reporting a view, generating content, publishing, rules, the game list, starting
 * a battle and previews. Each call returns an RxJava Single that emits one BaseResp2 wrapping the
 * body, so no request is sent until it is subscribed. Form-encoded calls send their arguments as
 * form fields, and the rest put them in the query string. The three generate calls share one path
 * and differ by their default adventureType: 0 for text, 2 for a photo and 1 for audio.
 */
package com.iqiyi.cola.adventure

import com.google.gson.JsonElement
import com.iqiyi.cola.adventure.model.Adventure
import com.iqiyi.cola.adventure.model.AdventureChoiceItem
import com.iqiyi.cola.adventure.model.AdventureGame
import com.iqiyi.cola.adventure.model.AdventureItem
import com.iqiyi.cola.adventure.model.AdventureThirdItem
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import java.util.ArrayList
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface AdventureApi {
    /**
     * 获取动态列表
     */
    @GET("/v1/adventure/list")
    fun getAdventureList(): Single<BaseResp2<ArrayList<AdventureChoiceItem>>>

    /**
     * 删除动态
     **/
    @FormUrlEncoded
    @POST("/v1/adventure/manage/del")
    fun deleteAdventure(@Field("adventureId") adventureId: Int): Single<BaseResp2<JsonElement>>

    /**
     * 我的动态
     */
    @GET("/v1/adventure/manage/list")
    fun getManageList(@Query("pageNo") pageNo: Int
                      , @Query("pageSize") pageSize: Int): Single<BaseResp2<AdventureItem>>

    /**
     * 动态显示上报
     */
    @FormUrlEncoded
    @POST("/v1/adventure/reportView")
    fun reportAdventureView(@Field("adventureId") adventureId: Long): Single<BaseResp2<JsonElement>>


    /**
     * 发布动态
     */
    @POST("/v1/adventure/publish")
    fun publishAdventure(@Query("adventureId") adventureId: String): Single<BaseResp2<JsonElement>>

    /**
     * 动态内容生成
     */
    @FormUrlEncoded
    @POST("/v1/adventure/generate")
    fun generateText(@Field("txtContent") content: String,
                     @Field("adventureType") adventureType: Int = 0): Single<BaseResp2<Adventure>>

    /**
     * Same generate path as generateText, but sent as a multipart body with the file as its only
     * part, while adventureType goes in the query.
     */
    @Multipart
    @POST("/v1/adventure/generate")
    fun generatePhoto(@Part file: MultipartBody.Part,
                      @Query("adventureType") adventureType: Int = 2): Single<BaseResp2<Adventure>>

    /**
     * Audio version of the multipart generate call; audioSeconds defaults to 0 and adventureType
     * to 1, and both go in the query.
     */
    @Multipart
    @POST("/v1/adventure/generate")
    fun generateAudio(@Part file: MultipartBody.Part,
                      @Query("audioSeconds") audioSeconds: Long = 0,
                      @Query("adventureType") adventureType: Int = 1): Single<BaseResp2<Adventure>>


    /**
     * 规则列表
     */
    @GET("/v1/adventure/ruleList")
    fun getRuleList(): Single<BaseResp2<String>>

    /**
     * 获取列表
     */
    @GET("/v1/adventure/gameList")
    fun getGameList(): Single<BaseResp2<AdventureGame>>


    /**
     * 开始对战
     */
    @POST("/v1/adventure/battle")
    fun startBattle(@Query("adventureId") adventureId: Long): Single<BaseResp2<JsonElement>>

    /**
     * 得到对战动态
     */
    @GET("/v1/adventure/preview")
    fun getPreview(@Query("adventureId") adventureId: String): Single<BaseResp2<AdventureThirdItem>>
}
