/*
 * Scan-completion callback that broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE carrying the scanned
 * file's URI. Nothing is sent when the context is null.
 */
package com.iqiyi.cola.util2

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri

internal class MediaScanListener(private val context: Context?) :
    MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = uri
        context?.sendBroadcast(scanIntent)
    }
}
