/*
 * Declares the Retrofit endpoint that ServerTimeManager calls to fetch the server time for its
 * clock offset.
 */
package com.iqiyi.cola.game.servertime

import com.iqiyi.net.BaseResp2

import io.reactivex.Single

import retrofit2.http.GET

internal interface ServerTimeService {
    @GET("/v1/app/getServerTime")
    fun getServerTime(): Single<BaseResp2<ServerTime>>
}
