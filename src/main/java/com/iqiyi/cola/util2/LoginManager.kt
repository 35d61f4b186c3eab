package com.iqiyi.cola.util2

import android.content.Context
import android.net.ConnectivityManager

object LoginManager {

    /**
     * True when the device has a connected network.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
