/*
 * Holds one process-wide boolean in the private "blue_green_env" preferences file. The "release"
 * key defaults to true, and apply() saves changes asynchronously.
 */
package com.iqiyi.cola

import android.content.Context
import android.content.SharedPreferences
import com.iqiyi.cola.util.SingletonHolder

class BlueGreenEnvPrefs private constructor(private val context: Context) {
    companion object : SingletonHolder<BlueGreenEnvPrefs, Context>({ BlueGreenEnvPrefs(it) })

    private val prefs: SharedPreferences = context.getSharedPreferences("blue_green_env", Context.MODE_PRIVATE)

    fun setRelease(release: Boolean) {
        prefs.edit().run {
            putBoolean("release", release)
            apply()
        }
    }

    fun isRelease(): Boolean {
        return prefs.getBoolean("release", true)
    }

}
