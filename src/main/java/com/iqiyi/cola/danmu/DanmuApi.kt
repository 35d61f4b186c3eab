/*
 * Retrofit interface whose calls return RxJava Singles. Both send methods post to the same path
 * with contentType, content and audioDuration as query parameters. The audio variant is multipart
 * and adds the file as a part.
 */
package com.iqiyi.cola.danmu

import com.iqiyi.net.BaseResp2
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import okhttp3.MultipartBody

interface DanmuApi {

    /**
     * Takes no parameters and returns the list as an array of DanmuApiModel.
     */
    @GET("/v1/barrage/list")
    fun getBarrageList(): Single<BaseResp2<Array<DanmuApiModel>>>

    /**
     * 发送一条普通弹幕
     */
    @POST("/v1/barrage/sendMsg")
    fun sendMessage(
            @Query("contentType")
            //弹幕消息类型
            contentType: Int,

            @Query("content")
            //弹幕消息内容
            content: String,

            @Query("audioDuration")
            //语音时长
            audioDuration: Int
    ): Single<BaseResp2<Boolean>>

    /**
     * 发送一条语音弹幕
     * @param audioDuration 语音时长
     * @param part 文件
     */
    @Multipart
    @POST("/v1/barrage/sendMsg")
    fun sendAudioMessage(
            @Query("contentType")
            //弹幕消息类型
            contentType: Int,

            @Query("content")
            //弹幕消息内容
            content: String,

            @Part
            part: MultipartBody.Part,

            @Query("audioDuration")
            //语音时长
            audioDuration: Int
    ): Single<BaseResp2<Boolean>>
}
