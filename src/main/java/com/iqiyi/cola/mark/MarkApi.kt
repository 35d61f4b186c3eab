/*
 * Declares a POST that marks the user, sending its argument as the sourceType query parameter.
 */
package com.iqiyi.cola.mark

import com.iqiyi.net.BaseResp
import io.reactivex.Single
import retrofit2.http.POST
import retrofit2.http.Query

interface MarkApi{

    @POST("/v1/user/mark")
    fun markUser(
        @Query("sourceType") fcm_push: String
    ): Single<BaseResp<Any>>
}
