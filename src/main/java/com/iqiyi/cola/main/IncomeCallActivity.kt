/*
 * Shows an IncomeCallFragment over the whole content area, passing on the launching intent's
 * keyDialog flag.
 */
package com.iqiyi.cola.main

import android.os.Bundle
import com.iqiyi.cola.base.PushDispatchActivity

class IncomeCallActivity : PushDispatchActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var isDialog = false
        var fragment = IncomeCallFragment()
        try {
            isDialog = intent.getBooleanExtra("keyDialog", false)
        } catch (e: Exception) {

        }
        var args = Bundle()
        args.putBoolean("keyDialog",isDialog)
        fragment.arguments=args
        // Added only on first creation, since after recreation the fragment manager restores the
        // earlier fragment; commitAllowingStateLoss lets the add go through even after state was
        // saved.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commitAllowingStateLoss()
        }

    }

}
