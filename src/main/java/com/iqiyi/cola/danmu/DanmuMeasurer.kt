/*
 * Measures the text area of each danmu kind by configuring the given Paint and asking it for text
 * bounds. Every overload overwrites the paint's stroke width, typeface, size and alignment, and
 * the paint keeps them afterwards. The overload is chosen at compile time from the static type, so
 * an AudioDanmu held as a Danmu is measured by its nick name.
 */
package com.iqiyi.cola.danmu

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

class DanmuMeasurer {
    companion object {

        /**
         * Bold or normal weight follows isBold; only nickName is measured.
         */
        fun measureText(danmu: Danmu, paint: Paint, textSize: Float): Rect {
            paint.strokeWidth = 3f
            if (danmu.isBold) {
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            } else {
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            }
            paint.textSize = textSize
            paint.textAlign = Paint.Align.LEFT

            // getTextBounds fills this relative to the text origin on the baseline, so top is
            // usually negative.
            val result = Rect()
            paint.getTextBounds(danmu.nickName, 0, danmu.nickName.length, result)
            // Widens the box by 20 pixels; bounds ending at 100 become 120.
            result.right = result.right + 20
            return result
        }

        /**
         * Always normal weight, and the bounds are returned without extra padding.
         */
        fun measureText(danmu: TextDanmu, paint: Paint, textSize: Float): Rect {
            paint.strokeWidth = 3f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            paint.textSize = textSize
            paint.textAlign = Paint.Align.LEFT
            val result = Rect()
            paint.getTextBounds(danmu.text, 0, danmu.text.length, result)
            return result
        }

        /**
         * Ignores the danmu's content and measures one fixed 15-character string, so every
         * PlainDanmu gets the same size for a given text size.
         */
        fun measureText(danmu: PlainDanmu, paint: Paint, textSize: Float): Rect {
            paint.strokeWidth = 3f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            paint.textSize = textSize
            paint.textAlign = Paint.Align.LEFT
            val result = Rect()
            paint.getTextBounds("空空空空空空空空空空空空空空空", 0, 15, result)
            return result
        }

        //测量语音弹幕的内容区,也就是时长区域
        fun measureText(danmu: AudioDanmu,paint: Paint,textSize: Float):Rect{
            paint.strokeWidth = 3f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            paint.textSize = textSize
            paint.textAlign = Paint.Align.LEFT
            val result = Rect()
            // An audioDuration of 5 gives the text 5'' (digits plus two apostrophes), whose bounds
            // are returned unwidened.
            paint.getTextBounds("${danmu.audioDuration}''", 0, ("${danmu.audioDuration}''").length, result)
            return result
        }
    }

}
