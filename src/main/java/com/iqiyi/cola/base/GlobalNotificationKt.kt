/*
 * Broadcasts the global-notification action locally, adding bundle extras when given;
 * GlobalNotificationFragment's filter matches it.
 */
package com.iqiyi.cola.base

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager

fun LocalBroadcastManager.sendGlobalNotification(bundle: Bundle?) {
    val intent = Intent("com.iqiyi.cola.action.GLOBAL_NOTIFICATION")
    bundle?.let { intent.putExtras(it) }
    this.sendBroadcast(intent)
}
