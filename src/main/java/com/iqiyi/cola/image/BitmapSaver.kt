/*
 * Writes the bitmap as a PNG to the given path on a new background thread and returns at once. Any
 * existing file is deleted and recreated first. Any exception is logged as a warning instead of
 * being thrown to the caller.
 */
package com.iqiyi.cola.image

import android.graphics.Bitmap
import com.iqiyi.cola.log.Logger
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

fun Bitmap.saveToPathAsync(path: String) {
    thread(start = true, name = "SaveBitmapToFile") {
        try {
            val file = File(path)
            if (!file.exists()) {
                file.createNewFile()
            } else {
                file.delete()
                file.createNewFile()
            }

            FileOutputStream(path).use { fos -> compress(Bitmap.CompressFormat.PNG, 100, fos) }
        } catch (e: Exception) {
            Logger.instance.warn("saveToPath", "save failed with error $e")
        }
    }
}
