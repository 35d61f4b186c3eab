/*
 * Writes the held bitmap to a given file as PNG, packaged as an RxJava Function so a stream of
 * File values can map each file to the write result.
 */
package com.iqiyi.cola.competitionroom

import android.graphics.Bitmap
import io.reactivex.functions.Function
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class BitmapSaver(private val bitmap: Bitmap) : Function<File, Unit?> {
    override fun apply(pic: File): Unit? {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(pic)
        } catch (e: FileNotFoundException) {
        }

        // PNG is lossless, so the quality argument of 0 does not lower image quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)
        // Null when the file could not be opened or written
        return try {
            fos?.flush()
            fos?.close()
        } catch (e: IOException) {
            null
        }
    }
}
