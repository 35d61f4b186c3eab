/*
 * Styles the status bar of activities handed in by the passport SDK through ImmersionBar, and
 * shows toasts when permission flags come back false. a(activity) and c(activity) build the same
 * bar: color_4, dark font and fitsSystemWindows, then init. b(activity) calls ImmersionBar's
 * destroy for the activity. b and d with two Booleans show a Chinese toast only when both flags
 * are false, and the remaining overrides have empty bodies. No state is kept between calls.
 */
package com.iqiyi.cola.passport.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.gyf.barlibrary.ImmersionBar
import com.iqiyi.cola.passport.R
import com.iqiyi.passportsdk.c.b_2

class ActivityStatusListener : b_2.a_2 {
    override fun b(activity: Activity) {
        // For the five listed account activities, destroy() runs here and then again below,
        // because the call after the when applies to every activity.
        when (activity.javaClass.name) {
            "org.velreren.android.video.ui.account.inspection.PWebViewActivity",
            "org.velreren.android.video.ui.account.lite.LiteAccountActivity",
            "org.velreren.android.video.ui.account.areacode.AreaCodeListActivity",
            "org.velreren.android.video.ui.account.interflow.InterflowActivity",
            "org.velreren.android.video.ui.account.PhoneAccountActivity" -> {
                ImmersionBar.with(activity)
                    .destroy()
            }
        }
        ImmersionBar.with(activity)
            .destroy()
    }

    /**
     * Same chain as in a(), except fitsSystemWindows comes before the version check here and after
     * it there.
     */
    override fun c(activity: Activity) {
        ImmersionBar.with(activity)
            .statusBarColor(R.color.color_4)
            .fitsSystemWindows(true)
            .apply {
                // VERSION_CODES.M is API 23. Older devices get the dark font with 0.2 status bar
                // alpha instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBarDarkFont(true)
                } else {
                    statusBarDarkFont(true, 0.2f)
                }
            }.init()
    }

    override fun a(activity: Activity) {
        // The class name is read once and used both in the debug log and in the when that follows.
        val activityName = activity.javaClass.name
        Log.d("DemoListener", "onActivityCreate $activityName")
        ImmersionBar.with(activity)
            .statusBarColor(R.color.color_4)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBarDarkFont(true)
                } else {
                    statusBarDarkFont(true, 0.2f)
                }
            }
            .fitsSystemWindows(true)
            .init()
        when (activityName) {
            "org.velreren.android.video.ui.account.inspection.PWebViewActivity",
            "org.velreren.android.video.ui.account.lite.LiteAccountActivity",
            "org.velreren.android.video.ui.account.areacode.AreaCodeListActivity",
            "org.velreren.android.video.ui.account.interflow.InterflowActivity",
            "org.velreren.android.video.ui.account.PhoneAccountActivity" -> {
            }
            else -> {
            }
        }
    }

    override fun b(
        context: Context,
        result: Boolean,
        grantResult: Boolean
    ) {
        // The camera-permission toast appears only when result and grantResult are both false. For
        // example, (false, true) or (true, false) shows nothing.
        if (!result && !grantResult) {
            com.iqiyi.passportsdk.util.ToastUtils.showToast(
                context,
                "因相机权限未开启，该功能尚无法使用，去设置中开启。"
            )
        }
    }

    override fun a() {
    }

    override fun a(
        context: Context,
        rationale: Boolean,
        neverAskAgain: Boolean
    ) {
    }

    override fun c(
        context: Context,
        rationale: Boolean,
        neverAskAgain: Boolean
    ) {
    }

    override fun d(
        context: Context,
        result: Boolean,
        grantResult: Boolean
    ) {
        // Same rule as the camera case: only when both flags are false does the storage-permission
        // toast appear, through the SDK's ToastUtils called by its full name.
        if (!result && !grantResult) {
            com.iqiyi.passportsdk.util.ToastUtils.showToast(
                context,
                "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。"
            )
        }
    }

    override fun a(intent: Intent, rpage: String) {
    }
}
