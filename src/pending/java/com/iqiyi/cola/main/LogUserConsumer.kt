package com.iqiyi.cola.main

import android.util.Log
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import io.b.d.e_2

/**
 * Logs the user and copies its sourceType into the pingback manager.
 */
object LogUserConsumer : e_2<User> {
    override fun a(u: User) {
        Log.d("MainActivity", u.toString())
        PingbackManager2.instance.setSourceType(u.sourceType)
    }
}
