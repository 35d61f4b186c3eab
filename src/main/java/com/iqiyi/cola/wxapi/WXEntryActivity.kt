package com.iqiyi.cola.wxapi

import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.iqiyi.cola.passport.base.WXCallbackActivity
import com.iqiyi.cola.passport.R

class WXEntryActivity : WXCallbackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The chain is built on this Activity after super.onCreate, and init() comes last, after
        // every option is set.
        val bar = ImmersionBar.with(this as Activity)
                .statusBarColor(R.color.color_4)
                .fitsSystemWindows(true)
        // VERSION_CODES.M is API 23; older devices take the statusBarDarkFont(true, 0.2f) path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bar.statusBarDarkFont(true)
        } else {
            bar.statusBarDarkFont(true, 0.2f)
        }
        bar.init()
    }

}
