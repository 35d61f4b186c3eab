/*
 * Pushes an app-icon badge count, clamped at zero, to the launcher, but only when the device maker
 * string is exactly "HUAWEI"; every other branch, including samsung and the else case, does
 * nothing.
 */
package com.iqiyi.cola

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle

fun Context.setBadgeNumber(badgeNumber: Int) {
    var badgeNumber = badgeNumber
    // A negative count such as -3 is sent as 0.
    if (badgeNumber < 0) badgeNumber = 0
    val manufacturer = Build.MANUFACTURER
    // Matching is exact and case-sensitive, so "huawei" falls to the else branch.
    when (manufacturer) {
        "samsung" -> {

        }
        "HUAWEI" -> {
            try {
                val bundle = Bundle()
                bundle.putString("package", packageName)
                // Each step is null-safe, so a package without a launch activity still sends the
                // call, with an empty class name.
                val launchClassName = packageManager
                        ?.getLaunchIntentForPackage(packageName)
                        ?.component
                        ?.className
                        ?: ""
                bundle.putString("class", launchClassName)
                bundle.putInt("badgenumber", badgeNumber)
                // Any exception from this call is swallowed, so a launcher without the provider
                // fails silently.
                contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        bundle
                )
            } catch (ignore: Exception) {

            }

        }
        "vivo" -> {

        }
        "OPPO" -> {

        }
        "Xiaomi" -> {

        }

        else -> {

        }
    }
}
