/*
 * Retrofit endpoint that posts user feedback as a multipart request, with the text sent as a query
 * parameter and an optional file as a part.
 */
package com.iqiyi.cola.api2

import com.google.gson.JsonElement
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface FeedbackApi {

    @Multipart
    @POST("/v1/app/userFeedback")
    fun submitFeedback(
        @Query("feedbackText") feedbackText : String,
        @Part file : MultipartBody.Part?) : Single<BaseResp2<JsonElement>>

}
