/*
 * Declares the Retrofit GET endpoints for the game index, a single game's detail and the info of
 * one or several games, each returning an RxJava Single of BaseResp2 around its model.
 */
package com.iqiyi.cola.game.api

import com.iqiyi.cola.game.api.model.GameDetail
import com.iqiyi.cola.game.api.model.GameInfo
import com.iqiyi.cola.game.api.model.NewModuleInfo
import com.iqiyi.net.BaseResp2

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query

interface GameService {

    @GET("/v2/app/getGameIndex")
    fun getGameIndex(): Single<BaseResp2<NewModuleInfo>>

    @GET("/v1/app/getGameDetail")
    fun getGameDetail(@Query("gameId") gameId: Int): Single<BaseResp2<GameDetail>>

    /**
     * gameIds is sent as one query string, so callers must join several ids into it themselves.
     */
    @GET("/v1/app/multiGetGameInfo")
    fun getMultiGameInfo(@Query("gameIds") gameIds: String): Single<BaseResp2<List<GameInfo>>>

    @GET("/v1/app/getGameInfo")
    fun getGameInfo(@Query("gameId") gameId: Int):Single<BaseResp2<GameInfo>>

}
