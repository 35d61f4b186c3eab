package com.iqiyi.cola.danmu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import com.iqiyi.cola.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the bitmaps the danmu screen draws with, off the main thread: first the default avatar and
 * the audio icon (for the danmu), then the background and the call-helper icon (for the intro).
 * The result arrives on the main thread.
 */
object GlideUtil {

    fun load(context: Context): Single<Pair<Pair<Bitmap, Bitmap>, Pair<Bitmap, Bitmap>>> {
        val appContext = context.applicationContext
        return Single.fromCallable {
            Pair(
                    Pair(bitmapOf(appContext, R.drawable.danmu_default_avatar),
                            bitmapOf(appContext, R.drawable.danmu_audio_icon)),
                    Pair(bitmapOf(appContext, R.drawable.danmu_background),
                            bitmapOf(appContext, R.drawable.danmu_call_helper))
            )
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Draws the drawable at its own size (1 px where it has none) into a new bitmap.
     */
    private fun bitmapOf(context: Context, resId: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, resId)
                ?: throw IllegalStateException("no drawable $resId")
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
}
