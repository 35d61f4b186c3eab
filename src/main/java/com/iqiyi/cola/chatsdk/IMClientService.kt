/*
 * Declares an Android Service subclass that overrides only its onBind method.
 */
package com.iqiyi.cola.chatsdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

class IMClientService : Service() {

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }
}
