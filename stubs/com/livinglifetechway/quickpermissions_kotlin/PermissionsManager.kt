// Stand-in for QuickPermissions-Kotlin's runWithPermissions (com.github.quickpermissions:quickpermissions-kotlin is not served by the registry).
package com.livinglifetechway.quickpermissions_kotlin

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions

private const val REQUEST_CODE = 0x5170

/**
 * Runs [callback] when every permission is granted (at once when none is asked for). Otherwise the
 * missing permissions are requested and the callback does not run; the user repeats the action
 * once they are granted.
 */
fun Activity.runWithPermissions(
        vararg permissions: String,
        options: QuickPermissionsOptions = QuickPermissionsOptions(),
        callback: () -> Unit
) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
        callback()
    } else {
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_CODE)
    }
}
