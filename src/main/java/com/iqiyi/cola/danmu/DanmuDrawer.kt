/*
 * Paints one frame of the danmu screen onto a Canvas and advances the animation: a pink fill, an
 * optional background bitmap, an intro banner that slides in from the right, and then every danmu
 * in the list as a rounded bar with an avatar, a nickname and text or audio content. updateLayout
 * must run first, because every size is a fraction of the view width and stays 0 until then.
 * drawDanmus both draws and mutates the list: it removes bars that have left past the left edge
 * and, while isScrolling is false, moves each danmu left by its height value. When every bar has
 * moved far enough left, the one-shot completion listener fires and the shared introVisible flag
 * is cleared, and DanmuEmitter reads that flag. The hit-test methods reuse the drawing geometry,
 * so touches match what is on screen.
 */
package com.iqiyi.cola.danmu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.iqiyi.cola.GlideApp
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.util.DensityUtil
import com.iqiyi.cola.util.ScreenUtils

class DanmuDrawer(private val context: Context) {

    companion object {

        /**
         * Shared by all instances and read by DanmuEmitter through isIntroVisible. Only drawDanmus
         * writes it, setting it to false when the first pass completes, and nothing in this class
         * sets it back to true.
         */
        private var introVisible = true

        fun isIntroVisible(): Boolean {
            return introVisible
        }

        /**
         * 弹幕颜色
         */
        private var colorFemale = Color.rgb(255, 134, 235)
        /**
         * colorFemale and colorMale fill the avatar circle by sex. colorHighlight is the bold bar
         * fill and the normal nickname color, colorText is the normal message color and colorAudio
         * is the normal duration color.
         */
        private var colorMale = Color.rgb(92, 165, 255)
        private var colorHighlight = Color.rgb(255, 111, 149)
        private var colorText = Color.rgb(67, 74, 97)
        private var colorAudio = Color.rgb(73, 119, 255)
    }

    /**
     * One-shot: drawDanmus invokes it at most once per registration and then sets it to null.
     */
    private var onCompleteListener: (() -> Unit)? = null

    private var viewWidth = 0
    /**
     * While true, nothing moves; IncomeCallFragment sets it around dialogs and pauses.
     */
    var isScrolling = true

    /**
     * Half the bar height. Bars span danmu.width ± cornerRadius, and the avatar circle uses this
     * value as its radius. textSize reuses the same value.
     */
    private var cornerRadius = 0f
    private var lineSpacing = 0f
    private var barHeight = 0f
    private var avatarSize = 0f
    /**
     * Reused for each danmu and each frame, and rewritten before every drawBitmap.
     */
    private val avatarRect = RectF()

    private var textSize = 0f
    private var textOffsetX = 0f

    /* 文字到音频icon左边坐标偏移值 */
    private var audioTextOffset = 0f
    private var audioIconWidth = 0f
    private var audioIconHeight = 0f
    private val audioIconRect = RectF()

    private var backgroundBitmap: Bitmap? = null
    private val backgroundRect = RectF()

    /**
     * 指示器宽度
     */
    private var introGradientWidth = 0f
    /**
     * Both the top of the intro banner and its height, since the banner spans introY to introY *
     * 2.
     */
    private var introY = 0f
    private var introWidth = 0f
    /**
     * Reset to the view width, just off the right edge, on each updateLayout. It then decreases by
     * 4.4 each frame while isScrolling is false.
     */
    private var introX = 0f

    private var helperTextOffsetX = 0f
    private var introTextX = 0f
    private var callHelperIcon: Bitmap? = null
    private val helperIconRect = RectF()
    private var helperIconWidth = 0f
    private var helperIconHeight = 0f

    private val paint = Paint()

    /**
     * Derives every size from width. For example, width 1080 gives cornerRadius 37.44, textOffsetX
     * 51.84, avatarSize 63.36, introY 74.88, introWidth 1068.48 and helperIconWidth 72. Calling it
     * again also puts introX back at the right edge, so the banner's slide starts over.
     */
    fun updateLayout(width: Int) {
        viewWidth = width

        /* 圆角 */
        cornerRadius = width * 0.034666665f
        lineSpacing = width * 0.11466666f
        barHeight = width * 0.17866667f
        /* 头像 */
        avatarSize = width * 0.058666665f
        /* 名字 */
        textSize = cornerRadius
        textOffsetX = width * 0.048f
        /* 音频 */
        audioTextOffset = width * 0.064f
        audioIconWidth = width * 0.053333335f
        audioIconHeight = width * 0.04f

        // The background is a fixed 360dp square, centered horizontally and starting 61dp from the
        // top, so it does not scale with width.
        backgroundRect.left = width / 2f - DensityUtil.dpToPx(context, 360f) / 2
        backgroundRect.right = width / 2f + DensityUtil.dpToPx(context, 360f) / 2
        backgroundRect.top = DensityUtil.dpToPx(context, 61f).toFloat()
        backgroundRect.bottom = DensityUtil.dpToPx(context, 61f).toFloat() +
            DensityUtil.dpToPx(context, 360f)

        introX = width.toFloat()
        introGradientWidth = width * 0.24533333f
        introY = width * 0.06933333f
        introWidth = width * 0.98933333f
        helperTextOffsetX = width * 0.08f
        introTextX = 0.26666668f * width
        helperIconWidth = width * (0.8f / 12f)
        // The icon is as tall as the banner, because the banner's height equals introY.
        helperIconHeight = introY
    }

    /**
     * Order matters: the fill and background come first, then the banner, then the bars, so later
     * items paint over earlier ones. The list is changed in place through its iterator.
     */
    fun drawDanmus(canvas: Canvas, danmuList: ArrayList<Danmu>) {

        // Covers the whole canvas every frame, so moved bars leave no trail.
        canvas.drawColor(Color.rgb(255, 231, 236))

        backgroundBitmap?.let {
            canvas.drawBitmap(it, null, backgroundRect, paint)
        }

        /**
         * 首部详情
         */
        if (introVisible) {
            paint.color = Color.WHITE
            canvas.drawRoundRect(
                introX,
                introY,
                introX + introWidth,
                introY * 2,
                cornerRadius,
                cornerRadius,
                paint
            )

            // A vertical gradient from 0 to introY with MIRROR tiling. The banner occupies introY
            // to 2 * introY, so it shows the mirrored half: the second color at its top, fading
            // back to the first at its bottom.
            val gradient = LinearGradient(
                0f,
                0f,
                0f,
                introY,
                Color.rgb(255, 111, 149),
                Color.rgb(255, 151, 178),
                Shader.TileMode.MIRROR
            )
            // Saved and restored around the gradient pass, so the shader does not tint the icons,
            // text and bars drawn later with the same paint.
            val oldShader = paint.shader
            paint.shader = gradient

            canvas.drawRoundRect(
                introX,
                introY,
                introX + introGradientWidth,
                introY * 2,
                cornerRadius,
                cornerRadius,
                paint
            )

            paint.shader = oldShader

            /* 设置电话icon */
            callHelperIcon?.let {
                helperIconRect.left = introX
                helperIconRect.right = helperIconRect.left + helperIconWidth
                helperIconRect.top = introY
                helperIconRect.bottom = helperIconRect.top + helperIconHeight
                canvas.drawBitmap(it, null, helperIconRect, paint)
            }

            paint.strokeWidth = 3f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            paint.textSize = textSize
            paint.textAlign = Paint.Align.LEFT
            // Baseline offset that centers text vertically in a band 2 * cornerRadius tall.
            // fontMetrics.top is negative, so subtracting it adds the ascent, while subtracting
            // bottom removes the descent. The band fits the banner exactly, because introY equals
            // 2 * cornerRadius for any width.
            val textBackgroundY =
                (cornerRadius * 2f - paint.fontMetrics.bottom - paint.fontMetrics.top) / 2f
            paint.color = colorHighlight
            canvas.drawText("缘分让我们相遇乱世以外，发条弹幕找到彼此", introX + introTextX, introY + textBackgroundY, paint)
            paint.color = Color.WHITE

            canvas.drawText("来电助手", introX + helperTextOffsetX, introY + textBackgroundY, paint)
            // A fixed 4.4 px step per frame with no lower bound, so the banner keeps moving past
            // the left edge.
            if (!isScrolling) {
                introX -= 4.4f
            }

        }

        val iterator = danmuList.iterator()
        while (iterator.hasNext()) {
            val danmu = iterator.next()

            // The three cases come from the bar's left edge, positionX - cornerRadius, and its
            // right edge, positionX - cornerRadius + positionY. A left edge at or past viewWidth
            // means the bar is still off-screen to the right and is not drawn. A right edge at or
            // below 0 means it has left the screen and is removed. Anything else is drawn. Hidden
            // bars still move at the bottom of the loop.
            if (danmu.positionX >= viewWidth + cornerRadius) {
                /* 尚未进入屏幕 */
            } else if (danmu.positionX <= cornerRadius - danmu.positionY) {
                /*移除drawList*/
                iterator.remove()
            } else {

                // isHighlighted works as a request flag: it flips the first time a bar is visible,
                // so each danmu starts one Glide load. danmu.icon keeps its current bitmap until
                // that load delivers.
                if (!danmu.isHighlighted) {
                    danmu.isHighlighted = true

                    when (danmu) {
                        is TextDanmu -> {
                            /* 绘制icon */
                            GlideApp.with(context)
                                .load(danmu.iconUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                                .into(object : SimpleTarget<Drawable>() {
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        // Expects the circle-cropped result to be a
                                        // BitmapDrawable. Its bitmap replaces danmu.icon and is
                                        // drawn from the next frame on.
                                        val bitmap = (resource as BitmapDrawable).bitmap
                                        danmu.icon = bitmap
                                    }
                                })
                        }
                        is AudioDanmu -> {
                            /* 绘制icon */
                            GlideApp.with(context)
                                .load(danmu.iconUrl).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                                .into(object : SimpleTarget<Drawable>() {
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        val bitmap = (resource as BitmapDrawable).bitmap
                                        danmu.icon = bitmap
                                    }
                                })
                        }
                        else -> {
                        }
                    }
                }


                /* 绘制底色 */
                if (danmu.isBold) {
                    // A bold bar gets the highlight fill with white text, and any other bar gets a
                    // white fill with a highlight nickname.
                    paint.color = colorHighlight
                } else {
                    paint.color = Color.WHITE
                }

                if (danmu is PlainDanmu) {
                    // A PlainDanmu bar is invisible but follows the same path, so its nickname is
                    // still drawn.
                    paint.color = Color.TRANSPARENT
                }

                // The bar is positionY long, starts cornerRadius to the left of positionX, and is
                // centered vertically on danmu.width with half-height cornerRadius.
                canvas.drawRoundRect(
                    danmu.positionX - cornerRadius,
                    danmu.width - cornerRadius,
                    danmu.positionX - cornerRadius + danmu.positionY,
                    danmu.width + cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    paint
                )

                /* 绘制圆形背景用户头像 */
                when (danmu.sex) {
                    // Any other sex value leaves the paint at the bar color, so the circle blends
                    // into the bar.
                    Danmu.Sex.FEMALE -> paint.color = colorFemale
                    Danmu.Sex.MALE -> paint.color = colorMale
                    else -> {
                    }
                }

                if (danmu !is PlainDanmu) {
                    // Centered on the bar's rounded left end, with a diameter equal to the bar
                    // height, and drawn behind the smaller avatar.
                    canvas.drawCircle(
                        danmu.positionX,
                        danmu.width,
                        cornerRadius,
                        paint
                    )
                }

                /* plainDanmu 不绘制头像 */
                if (danmu !is PlainDanmu) {
                    avatarRect.left = danmu.positionX - avatarSize / 2f
                    avatarRect.top = danmu.width - avatarSize / 2f
                    avatarRect.right = danmu.positionX + avatarSize / 2f
                    avatarRect.bottom = danmu.width + avatarSize / 2f
                    canvas.drawBitmap(danmu.icon, null, avatarRect, paint)
                }

                // The width of these bounds places the message text or audio icon, which begins
                // that far to the right of the nickname's start.
                val textBounds = DanmuMeasurer.measureText(danmu, paint, textSize)
                val textBackgroundY =
                    (cornerRadius * 2f - paint.fontMetrics.bottom - paint.fontMetrics.top) / 2f
                /* 绘制人名 */
                if (danmu.isBold) {
                    paint.color = Color.WHITE
                } else {
                    paint.color = colorHighlight
                }
                canvas.drawText(
                    danmu.nickName,
                    danmu.positionX + textOffsetX,
                    danmu.width - cornerRadius + textBackgroundY,
                    paint
                )

                /* 绘制message */
                if (danmu is TextDanmu) {

                    // Texts of 16 or more characters change height, the per-frame step applied at
                    // the end of the loop, to 4.4.
                    if ((danmu as TextDanmu).text.length >= 16) {
                        danmu.height = 4.4f
                    }

                    /* 获取文字message的Bound */
                    DanmuMeasurer.measureText(danmu, paint, textSize)

                    if (danmu.isBold) {
                        paint.color = Color.WHITE
                    } else {
                        paint.color = colorText
                    }
                    canvas.drawText(
                        danmu.text,
                        danmu.positionX + textOffsetX + textBounds.width(),
                        danmu.width - cornerRadius + textBackgroundY,
                        paint
                    )
                    /* 绘制audio message */
                } else if (danmu is AudioDanmu) {

                    // Durations of 10 or more get the same 4.4 step.
                    if ((danmu as AudioDanmu).audioDuration >= 10) {
                        danmu.height = 4.4f
                    }

                    /* 绘制音频icon */
                    audioIconRect.left =
                        danmu.positionX + textOffsetX + textBounds.width()
                    // The icon is centered vertically on the bar's center line danmu.width.
                    audioIconRect.top = danmu.width - audioIconHeight / 2f
                    audioIconRect.right = audioIconRect.left + audioIconWidth
                    audioIconRect.bottom = danmu.width + audioIconHeight / 2f
                    canvas.drawBitmap(
                        (danmu as AudioDanmu).audioIcon,
                        null,
                        audioIconRect,
                        paint
                    )

                    DanmuMeasurer.measureText(danmu, paint, textSize)
                    if (danmu.isBold) {
                        paint.color = Color.WHITE
                    } else {
                        paint.color = colorAudio
                    }
                    // The duration followed by two apostrophes, for example 12'' for 12, placed
                    // audioTextOffset to the right of the icon's left edge.
                    canvas.drawText(
                        (danmu as AudioDanmu).audioDuration.toString() + "''",
                        danmu.positionX + textOffsetX + textBounds.width() + audioTextOffset,
                        danmu.width - cornerRadius + textBackgroundY,
                        paint
                    )
                }
            }

            if (!isScrolling) {
                // Every danmu in the pass moves by its height, whether drawn or still off-screen
                // to the right.
                danmu.positionX = danmu.positionX - danmu.height
            }

        }

        // Finished means every remaining bar has positionX + positionY at or below the physical
        // screen width minus 100, for example 980 on a 1080-wide screen. An empty list counts as
        // finished.
        var isAllDrawFinished = true
        danmuList.forEach {
            if (it.positionX + it.positionY > ScreenUtils.getScreenWidth(context) - 100) {
                isAllDrawFinished = false
            }
        }

        if (isAllDrawFinished) {
            Logger.instance.debug("DanmuDrawer", danmuList.size.toString())
            // Clears introVisible before the call and drops the listener after it, so it fires
            // once per setOnCompleteListener.
            onCompleteListener?.let {
                introVisible = false
                it.invoke()
                onCompleteListener = null
            }
        }
    }

    fun setBackground(background: Bitmap) {
        backgroundBitmap = background
    }

    fun setCallHelperIcon(callHelperIcon: Bitmap) {
        this.callHelperIcon = callHelperIcon
    }

    fun setOnCompleteListener(onCompleteListener: () -> Unit) {
        this.onCompleteListener = onCompleteListener
    }

    /**
     * Only ACTION_DOWN is tested. The open hit box runs from positionX to positionX + positionY
     * horizontally, which leaves out the rounded left end and half the avatar, and from
     * danmu.width - cornerRadius to danmu.width + cornerRadius vertically. When bars overlap, the
     * last match in list order wins, which is the one drawn on top.
     */
    fun findTouchedDanmu(
        danmuList: ArrayList<Danmu>,
        motionEvent: MotionEvent
    ): Danmu? {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            var touchDanmu: Danmu? = null
            for (danmu in danmuList) {
                if (motionEvent.x > danmu.positionX &&
                    motionEvent.x < danmu.positionX + danmu.positionY &&
                    motionEvent.y > danmu.width - cornerRadius &&
                    motionEvent.y < danmu.width + cornerRadius
                ) {
                    touchDanmu = danmu
                }
            }
            return touchDanmu
        }

        return null
    }

    /**
     * Uses the same rectangle the banner is drawn in at the current introX, and answers only for
     * ACTION_DOWN.
     */
    fun isIntroTouched(motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            return motionEvent.x > introX
                && motionEvent.x < introX + introWidth
                && motionEvent.y > introY
                && motionEvent.y < introY * 2
        }

        return false
    }

}
