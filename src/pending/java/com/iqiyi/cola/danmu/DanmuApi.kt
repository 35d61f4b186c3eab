package com.iqiyi.cola.danmu

import com.iqiyi.net.BaseResp2
import io.b.v
import j.c.f_2
import j.c.l
import j.c.o
import j.c.q
import j.c.t
import okhttp3.MultipartBody

interface DanmuApi {

    @f_2(a = "/v1/barrage/list")
    fun getBarrageList(): v<BaseResp2<Array<DanmuApiModel>>>

    /**
     * 发送一条普通弹幕
     */
    @o(a = "/v1/barrage/sendMsg")
    fun sendMessage(
            @t(a = "contentType")
            //弹幕消息类型
            contentType: Int,

            @t(a = "content")
            //弹幕消息内容
            content: String,

            @t(a = "audioDuration")
            //语音时长
            audioDuration: Int
    ): v<BaseResp2<Boolean>>

    /**
     * 发送一条语音弹幕
     * @param audioDuration 语音时长
     * @param part 文件
     */
    @l
    @o(a = "/v1/barrage/sendMsg")
    fun sendAudioMessage(
            @t(a = "contentType")
            //弹幕消息类型
            contentType: Int,

            @t(a = "content")
            //弹幕消息内容
            content: String,

            @q
            part: MultipartBody.Part,

            @t(a = "audioDuration")
            //语音时长
            audioDuration: Int
    ): v<BaseResp2<Boolean>>
}
