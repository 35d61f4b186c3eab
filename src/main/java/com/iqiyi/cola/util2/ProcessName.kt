/*
 * Finds this process's name by matching its pid against ActivityManager's running processes, using
 * the context held by AppHolder.
 */
package com.iqiyi.cola.util2

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.iqiyi.cola.tinker.util.AppHolder
import com.tencent.tinker.entry.ApplicationLike

@Suppress("DEPRECATION")
fun ApplicationLike.getProcessName(): String {
    val myPid = Process.myPid()
    val am = AppHolder.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Returns the fixed placeholder when the list is null or when no entry carries this pid.
    val processInfoList = am.runningAppProcesses ?: return "unknown_process_name"
    for (processInfo in processInfoList) {
        if (processInfo.pid == myPid) {
            return processInfo.processName
        }
    }
    return "unknown_process_name"
}
