package com.iqiyi.cola.search

import com.iqiyi.net.BaseResp2
import io.b.v
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchService {

    /**
     * The leading slash resolves against the baseUrl host root, dropping any path in baseUrl.
     */
    @GET("/v1/user/searchUserInfo")
    fun searchUserInfo(@Query("keyWords") keyword: String): v<BaseResp2<SearchResult>>
}
