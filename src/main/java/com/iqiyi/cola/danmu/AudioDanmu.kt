/*
 * Danmu subtype for voice messages, adding audio icon, duration, file address, send time and
 * avatar url to the base fields.
 */
package com.iqiyi.cola.danmu

import android.graphics.Bitmap

/**
 * Forwards its Sub parameters to Danmu positionally and passes false for isHighlighted, so each
 * AudioDanmu starts unhighlighted.
 */
class AudioDanmu(private var positionXSub: Float, private var positionYSub: Float,
                 private var widthSub: Float, private var heightSub: Float, private val boldSub: Boolean,
                 private val sexSub: Danmu.Sex, private var iconSub: Bitmap,
                 private val nickSub: String, private val originalNickSub: String,
                 //语音图标
                 val audioIcon:Bitmap,
                 //语音时长
                 val audioDuration:Int,
                 //语音文件地址
                 val url:String,
                 //发送时间
                 val time:Long,
                 //用户头像url
                 val iconUrl:String)
    : Danmu(positionXSub,positionYSub,widthSub,heightSub,boldSub,sexSub,iconSub,false,nickSub,originalNickSub){

}
