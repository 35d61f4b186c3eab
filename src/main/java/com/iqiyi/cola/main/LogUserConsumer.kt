/*
 * Logs the received user's string form under the MainActivity tag, then copies its sourceType onto
 * the shared pingback manager.
 */
package com.iqiyi.cola.main

import android.util.Log
import com.iqiyi.cola.models.User
import com.iqiyi.cola.pingback.PingbackManager2
import io.reactivex.functions.Consumer

object LogUserConsumer : Consumer<User> {
    override fun accept(user: User) {
        Log.d("MainActivity", user.toString())
        PingbackManager2.instance.sourceType = user.sourceType
    }
}
