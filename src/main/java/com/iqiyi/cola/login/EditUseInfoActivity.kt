/*
 * Hosts EditUserInfoFragment full-screen and controls back navigation. A back press queries the
 * user. A new user who came from login is logged out before leaving, while anyone else leaves at
 * once. Pending queries are cleared in onDestroy.
 */
package com.iqiyi.cola.login

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.R
import com.iqiyi.cola.base.PushDispatchActivity
import com.iqiyi.cola.models.User
import com.iqiyi.cola.util.StatusBarSetter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

class EditUseInfoActivity : PushDispatchActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarSetter.apply(this, ContextCompat.getColor(this, R.color.color_4))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so no duplicate is added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, EditUserInfoFragment())
                    .commit()
        }


    }

    override fun onBackPressed() {

        val loginSource = (application as QYGameApp).loginSource
        val userObservable = loginSource.queryUserInfo2()
                .filter {
                    val isNew = it.newUser
                    // The filter both decides and acts: for a user who does not match, it calls
                    // super.onBackPressed itself, and because the value is filtered out, logout is
                    // skipped.
                    if (!(isNew && intent.getBooleanExtra(EditUseInfoActivity.IS_FROM_LOGIN, false))) super.onBackPressed()
                    isNew && intent.getBooleanExtra(EditUseInfoActivity.IS_FROM_LOGIN, false)
                }
                .flatMap { loginSource.logout() }

        // Errors are swallowed, so a failed query or logout leaves the activity open. Only a
        // successful logout completes the back press.
        disposables.add(userObservable.subscribeBy(onError = {}, onSuccess = {
            super.onBackPressed()
        }))

    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val IS_FROM_LOGIN = "com.iqiyi.cola.login.EditUseInfoActivity.isFromLogin"

    }
}
