/*
 * Reads the distribution channel that Walle stored in the installed APK and caches it in a
 * process-wide field. It falls back to a fixed default string when the APK holds no channel or
 * reading throws.
 */
package com.iqiyi.cola.util2

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.meituan.android.walle.WalleChannelReader

object ChannelUtil {

    private var channel = ""
    private val lock = Any()

    fun getChannel(mApplication: Context): String {
        // The emptiness check runs outside the lock, so two early callers may both read the APK.
        // Once the field is set, later calls skip the lock and return it directly.
        if (TextUtils.isEmpty(channel)) {
            // This local shadows the field. The field is assigned only after a value has been
            // chosen.
            var channel: String
            synchronized(lock) {
                try {
                    val apkInfo = WalleChannelReader.getChannelInfo(mApplication)
                    channel = apkInfo?.channel ?: "2018500652df003208bc72a9118d302e"
                    Log.d("Channel", "channel: from zip $channel")
                } catch (e: Exception) {
                    Log.d("Channel", "channel: error using CHANNEL_EXAMPLE channel 2018500652df003208bc72a9118d302e")
                    channel = "2018500652df003208bc72a9118d302e"
                }
                ChannelUtil.channel = channel
            }
            return channel
        }
        return ChannelUtil.channel
    }
}
