package com.iqiyi.cola.wxapi

import android.app.Activity
import android.os.Build
import android.os.Bundle
import com.e.a.f_2
import com.iqiyi.cola.passport.base.WXCallbackActivity
import com.iqiyi.cola.passport.R

class WXEntryActivity : WXCallbackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The chain is built on this Activity after super.onCreate, and b() comes last, after
        // every option is set.
        val bar = f_2.a(this as Activity)
                .a(R.color.color_4)
                .c(true)
        // VERSION_CODES.M is API 23; older devices take the a(true, 0.2f) path instead of b(true).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bar.b(true)
        } else {
            bar.a(true, 0.2f)
        }
        bar.b()
    }

}
