package com.iqiyi.cola.danmu

import android.graphics.Bitmap

/**
 * A filler danmu that pads a column of the API list: it has only a name, and DanmuDrawer draws it
 * with a transparent bar and no avatar.
 */
class PlainDanmu(positionX: Float, positionY: Float,
                 width: Float, height: Float, isBold: Boolean,
                 sex: Danmu.Sex, icon: Bitmap,
                 nickName: String)
    : Danmu(positionX, positionY, width, height, isBold, sex, icon, false, nickName, nickName)
