/*
 * Entry screen that sets a white status bar with dark icons and then hands straight off to
 * MainActivity, finishing itself either way. When the task already exists and the launcher starts
 * it again, it closes without opening anything new.
 */
package com.iqiyi.cola.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.iqiyi.cola.R
import com.iqiyi.cola.base.BaseActivity
import io.reactivex.disposables.CompositeDisposable

class SplashActivity : BaseActivity() {
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        setConfigStatusBar(false)
        super.onCreate(savedInstanceState)
        val bar = ImmersionBar.with(this).fitsSystemWindows(false).statusBarColor(R.color.white)
        // API 23 and above can switch the status bar icons to dark. On older versions the
        // two-argument form is used instead, with 0.2f as a fallback alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bar.statusBarDarkFont(true)
        } else {
            bar.statusBarDarkFont(true, 0.2f)
        }
        bar.init()
        if (!isTaskRoot) {
            // Launched again from the launcher while the task already exists: just close
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    // The early return skips starting another MainActivity on top of the existing
                    // task.
                    finish()
                    return
                }
            }
        }
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing right away keeps the splash screen out of the back stack, so Back from
        // MainActivity does not return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing in onDestroy ends any subscriptions added to the composite along with the
        // activity.
        disposables.dispose()
    }
}
