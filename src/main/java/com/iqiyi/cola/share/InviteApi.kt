/*
 * Retrofit interface with two form-encoded POSTs that send an invite `bindCode`, one to validate
 * it and one to bind it. Each returns a Single wrapping a raw JSON payload.
 */
package com.iqiyi.cola.share

import com.google.gson.JsonElement
import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface InviteApi {

    @FormUrlEncoded
    @POST("/v1/activity/inviting/validInviteCode")
    fun validInviteCode(@Field("bindCode") bindCode: String): Single<BaseResp2<JsonElement>>

    @FormUrlEncoded
    @POST("/v1/activity/inviting/bind")
    fun bindInvite(@Field("bindCode") bindCode: String): Single<BaseResp2<JsonElement>>

}
