/*
 * Glide transformation that redraws the source bitmap through a clamped shader into a pooled
 * ARGB_8888 bitmap of the same size, with rounded corners. Equality, hash and disk cache key all
 * depend on both radii, so instances with equal radii count as one transformation.
 */
package com.hyphenate.easeui.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that rounds the corners of an image with the given x and y radii (px).
 */
class RoundedCornersTransform(private val radiusX: Int, private val radiusY: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // outWidth and outHeight are not used, so the output always has the source's size, not the
        // requested one.
        val result = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(result).drawRoundRect(RectF(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat()),
                radiusX.toFloat(), radiusY.toFloat(), paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key text holds both radii, so cached results for (8,8) and (8,16) stay apart.
        messageDigest.update("RoundedCornersTransform($radiusX,$radiusY)".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
            other is RoundedCornersTransform && other.radiusX == radiusX && other.radiusY == radiusY

    override fun hashCode(): Int = 31 * radiusX + radiusY
}
