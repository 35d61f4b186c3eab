package com.iqiyi.cola.danmu

import android.graphics.Bitmap

/**
 * highlighted defaults to false but comes before nick. To omit it, pass nick and originalNick by
 * name.
 */
open class Danmu(var positionX: Float, var positionY: Float,
                 var width: Float, var height: Float,
                 val bold: Boolean, val sex: Sex,
                 var icon: Bitmap, var highlighted: Boolean = false,
                 val nick: String, val originalNick: String) {
    enum class Sex {
        MALE,
        FEMALE
    }

}
