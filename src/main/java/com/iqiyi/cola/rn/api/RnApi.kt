/*
 * Retrofit calls that take a full URL on each request: post sends the params as a form-encoded
 * body, and fetch issues a plain GET. Both emit the parsed JSON once.
 */
package com.iqiyi.cola.rn.api

import com.google.gson.JsonElement
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface RnApi {
    @FormUrlEncoded
    @POST
    fun post(@Url url: String, @FieldMap params: Map<String, String>):
        Single<JsonElement>

    @GET
    fun fetch(@Url url: String): Single<JsonElement>
}
