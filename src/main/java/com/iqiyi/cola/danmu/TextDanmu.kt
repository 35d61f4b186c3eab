package com.iqiyi.cola.danmu

import android.graphics.Bitmap

/**
 * A danmu with a message: the sender's id and avatar url, and the text drawn after the name.
 * Positional fields follow Danmu (x, bar length, vertical centre, per-frame step).
 */
class TextDanmu(positionX: Float, positionY: Float,
                width: Float, height: Float, isBold: Boolean,
                sex: Danmu.Sex, icon: Bitmap,
                nickName: String, originalNickName: String,
                //发送者id
                val senderId: Long,
                //用户头像url
                val iconUrl: String,
                //弹幕内容
                val text: String)
    : Danmu(positionX, positionY, width, height, isBold, sex, icon, false, nickName, originalNickName)
