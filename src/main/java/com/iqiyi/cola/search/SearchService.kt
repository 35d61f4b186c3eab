/*
 * Declares the Retrofit GET user search, sending the keyword as keyWords and returning a Single of
 * BaseResp<SearchResult>.
 */
package com.iqiyi.cola.search

import com.iqiyi.net.BaseResp
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchService {

    @GET("/v1/user/searchUserInfo")
    fun searchUserInfo(@Query("keyWords") keyword: String): Single<BaseResp<SearchResult>>
}
