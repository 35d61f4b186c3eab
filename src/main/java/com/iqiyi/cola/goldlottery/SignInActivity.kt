/*
 * Shows the sign-in screen laid out under a transparent status bar. The sign-in status, day count
 * and an optional SignInPlusHolder from the intent go to SignInFragment, which is added only on
 * first creation.
 */
package com.iqiyi.cola.goldlottery

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.goldlottery.model.SignInPlusHolder

class SignInActivity : PushDispatchActivity() {
    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and the fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //去除标题
        super.onCreate(savedInstanceState)

        // From Android M the light-status-bar flag is added for dark status icons; older versions
        // get only the full-screen layout flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val decorView = window.decorView
            var option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            option = option or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
        } else {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this,R.color.color_transparent)
        }

        //获取签到状态和签到天数。
        val signInDays = intent.getIntExtra(SignInActivity.signInDays, 0)
        val signInStatus = intent.getIntExtra(SignInActivity.signInStatus, 0)

        // as? yields null when the extra is missing or is not a SignInPlusHolder, and that null is
        // passed on to the fragment.
        val signInPlusHolder = intent.getSerializableExtra(SignInActivity.signInPlusMapIntent) as? SignInPlusHolder

        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, SignInFragment.newInstance(signInStatus, signInDays, signInPlusHolder))
                    .commit()
        }
    }

    companion object {
        const val signInPlusMapIntent = "signInPlusMapIntent"
        const val signInStatus = "signInStatus"
        const val signInDays = "signInDays"

    }
}
