package com.iqiyi.cola.util

import android.content.Context

/**
 * Vendor checks for a display notch (cut-out). Each answers false on devices of other vendors or
 * when the vendor's API is missing.
 */

// Huawei: com.huawei.android.util.HwNotchSizeUtil.hasNotchInScreen()
fun hasHuaweiNotch(context: Context): Boolean = try {
    val cls = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
    cls.getMethod("hasNotchInScreen").invoke(cls) as Boolean
} catch (e: Throwable) {
    false
}

// OPPO: the system feature com.oppo.feature.screen.heteromorphism
fun hasOppoNotch(context: Context): Boolean =
        context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")

// Xiaomi: system property ro.miui.notch is 1
fun hasMiuiNotch(context: Context): Boolean = try {
    val cls = context.classLoader.loadClass("android.os.SystemProperties")
    cls.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            .invoke(cls, "ro.miui.notch", 0) as Int == 1
} catch (e: Throwable) {
    false
}

// vivo: android.util.FtFeature.isFeatureSupport(0x20)
fun hasFtNotch(context: Context): Boolean = try {
    val cls = context.classLoader.loadClass("android.util.FtFeature")
    cls.getMethod("isFeatureSupport", Int::class.javaPrimitiveType).invoke(cls, 0x20) as Boolean
} catch (e: Throwable) {
    false
}
