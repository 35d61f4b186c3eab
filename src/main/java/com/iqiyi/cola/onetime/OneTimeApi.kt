/*
 * Declares the multipart addLog upload: a map of named text parts plus one file part, answered
 * with raw JSON.
 */
package com.iqiyi.cola.onetime

import com.google.gson.JsonElement
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface OneTimeApi {

    @Multipart
    @POST("/v1/app/addLog")
    fun addLog(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part part: MultipartBody.Part): Single<JsonElement>

}
