/*
 * Listens for the local global-notification broadcast only while resumed. onResume registers the
 * inner receiver with LocalBroadcastManager for the action, and onPause unregisters it. Each
 * received intent goes to onGlobalNotification, which subclasses override. Broadcasts sent while
 * paused never reach this screen.
 */
package com.iqiyi.cola.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

open class GlobalNotificationFragment : BaseActivity() {

    private val notificationReceiver = GlobalNotificationReceiver()

    private val notificationFilter = IntentFilter("com.iqiyi.cola.action.GLOBAL_NOTIFICATION")

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, notificationFilter)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver)
    }

    open fun onGlobalNotification(intent: Intent?) {

    }

    /**
     * Inner class so onReceive can call the enclosing instance's overridable onGlobalNotification.
     */
    inner class GlobalNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onGlobalNotification(intent)
        }
    }

    companion object {
    }
}
