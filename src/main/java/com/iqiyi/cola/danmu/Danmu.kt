package com.iqiyi.cola.danmu

import android.graphics.Bitmap

/**
 * isHighlighted defaults to false but comes before nickName. To omit it, pass nickName and
 * originalNickName by name.
 */
open class Danmu(var positionX: Float, var positionY: Float,
                 var width: Float, var height: Float,
                 val isBold: Boolean, val sex: Sex,
                 var icon: Bitmap, var isHighlighted: Boolean = false,
                 val nickName: String, val originalNickName: String) {
    enum class Sex {
        MALE,
        FEMALE
    }

}
