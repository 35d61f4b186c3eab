/*
 * Declares the Retrofit GET call that sends channelId and returns a BaseResp2-wrapped
 * CheckVersionResult as an RxJava Single.
 */
package com.iqiyi.cola.update

import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface UpdateApi {
    @GET("/v1/app/checkVersion")
    fun checkVersion(@Query("channelId") channelId: String): Single<BaseResp2<CheckVersionResult>>
}
