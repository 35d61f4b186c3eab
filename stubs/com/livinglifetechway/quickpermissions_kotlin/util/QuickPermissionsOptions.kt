// Stand-in for QuickPermissions-Kotlin's com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions (com.github.quickpermissions:quickpermissions-kotlin is not served by the registry).
package com.livinglifetechway.quickpermissions_kotlin.util

/**
 * How a permission request behaves: whether a rationale is shown when the user denied before.
 */
data class QuickPermissionsOptions(
        var handleRationale: Boolean = true,
        var rationaleMessage: String = ""
)
