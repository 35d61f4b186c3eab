/*
 * Writes a bitmap to the given path as a JPEG at quality 100 and reports the outcome through the
 * callback. It then hands the file to the system gallery. The callback fires before the gallery
 * steps, and those steps still run when writing failed. On KitKat and later the file is scanned
 * through MediaScannerConnection, with MediaScanListener reacting when the scan completes. Older
 * versions instead get a media-mounted broadcast for the file's parent directory.
 */
package com.iqiyi.cola.util2

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

object MediaSaver {
    fun saveBitmap(
        context: Context?,
        path: String,
        bitmap: Bitmap?,
        onSaveListener: (success: Boolean) -> Unit
    ) {
        // A null bitmap reports failure at once and creates no file.
        if (bitmap == null) {
            onSaveListener(false)
            return
        }
        val file = File(path)
        try {
            // use closes the stream even if compress throws, so the failure reaches the catch
            // below.
            FileOutputStream(file).use { fos ->
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    100,
                    fos
                )
                fos.flush()
                fos.close()
            }
            onSaveListener(true)
        } catch (e: Exception) {
            e.printStackTrace()
            onSaveListener(false)
        }

        // Also inserts the image into MediaStore. Only FileNotFoundException is caught here, so
        // any other exception propagates to the caller after the callback has already run.
        try {
            MediaStore.Images.Media.insertImage(
                context?.contentResolver,
                file.absolutePath, file.name, null
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                null,
                MediaScanListener(context)
            )
        } else {
            val mountPath = File(file.parent)
            val mountIntent =
                Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(mountPath.absoluteFile))
            context?.sendBroadcast(mountIntent)
        }
    }
}
