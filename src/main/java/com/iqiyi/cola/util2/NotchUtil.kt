/*
 * Reports whether a screen has a notch and how far content must be inset from the top and left,
 * using QMUI's notch helpers. On Huawei, Vivo, Oppo and Xiaomi devices, both insets come from a
 * vendor inset rectangle fetched by reflection. Elsewhere QMUI's public getters supply them.
 */
package com.iqiyi.cola.util2

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.util.QMUIDeviceHelper

object NotchUtil {
    /**
     * True when either the vendor-specific check or QMUI's general check finds a notch.
     */
    fun hasNotch(activity: Activity?): Boolean {
        return QMUINotchHelper.has3rdNotch(activity) || QMUINotchHelper.hasNotch(
            activity
        )
    }

    /**
     * When any vendor check holds, the top inset is read by reflection from
     * QMUINotchHelper.get3rdSafeInsetRect. Any failure yields 0.
     */
    fun getSafeInsetTop(context: Activity): Int =
        if (QMUIDeviceHelper.isHuawei() ||
            QMUIDeviceHelper.isVivo() ||
            QMUIDeviceHelper.isOppo() ||
            QMUIDeviceHelper.isXiaomi()
        ) {
            var top = 0
            try {
                val methodGet3rdInsetRect = Class.forName("com.qmuiteam.qmui.util.QMUINotchHelper")
                    .getDeclaredMethod("get3rdSafeInsetRect", Context::class.java)
                methodGet3rdInsetRect.isAccessible = true
                // The method is static, so the receiver is null. A null or non-Rect result fails
                // the cast and falls to the catch, leaving top at 0.
                val insetRect = methodGet3rdInsetRect.invoke(null, context) as Rect
                top = insetRect.top
            } catch (e: Exception) {

            }
            top
        } else {
            // Devices outside the four vendor checks use QMUI's public top-inset getter.
            QMUINotchHelper.getSafeInsetTop(context)
        }

    /**
     * Uses the same vendor branch and reflective lookup as the top inset but reads the rectangle's
     * left edge, giving 0 when the lookup or call throws.
     */
    fun getSafeInsetLeft(activity: Activity?): Int =
        if (QMUIDeviceHelper.isHuawei() ||
            QMUIDeviceHelper.isVivo() ||
            QMUIDeviceHelper.isOppo() ||
            QMUIDeviceHelper.isXiaomi()
        ) {
            var left = 0
            try {
                val methodGet3rdInsetRect = Class.forName("com.qmuiteam.qmui.util.QMUINotchHelper")
                    .getDeclaredMethod("get3rdSafeInsetRect", Context::class.java)
                methodGet3rdInsetRect.isAccessible = true
                val insetRect = methodGet3rdInsetRect.invoke(null, activity) as Rect
                left = insetRect.left
            } catch (e: Exception) {

            }
            left
        } else {
            QMUINotchHelper.getSafeInsetLeft(activity)
        }
}
