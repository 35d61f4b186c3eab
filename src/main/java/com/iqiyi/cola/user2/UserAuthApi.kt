/*
 * Retrofit service that POSTs type and isOpen as query parameters and returns BaseResp2 wrapping
 * the raw JSON body.
 */
package com.iqiyi.cola.user2

import com.google.gson.JsonElement
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.POST
import retrofit2.http.Query

interface UserAuthApi {
    /***
     * 授权状态变更
     */
    @POST("/v1/user/authChange")
    fun changeAuthStatus(@Query("type") type: Int, @Query("isOpen") isOpen: Int): Single<BaseResp2<JsonElement>>
}
