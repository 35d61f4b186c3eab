/*
 * Retrofit interface that calls one GET endpoint for skin resources, either filtered by a resId
 * query parameter as an Observable or unfiltered as a Single.
 */
package com.hyphenate.easeui.skin.api

import com.hyphenate.easeui.skin.SkinResource
import com.iqiyi.net.BaseResp2
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface SkinResourceService{

    /**
     * 按resId拉取资源
     */
    @GET("/v1/goldShop/getResources")
    fun fetchResources(@Query("resId") resId: Int): Observable<BaseResp2<List<SkinResource>>>

    /**
     * 不带resId拉取资源
     */
    @GET("/v1/goldShop/getResources")
    fun fetchAllResources(): Single<BaseResp2<List<SkinResource>>>
}
