/*
 * Shows a dialog-styled activity with a title and one button, opened through show from any
 * context. The REDIRECT_TO_LOGIN extra decides what the button does: it either just closes, or
 * closes and starts MainActivity with the logout action. Back presses are ignored, so the button
 * is the only way out.
 */
package com.iqiyi.cola.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.iqiyi.cola.R
import com.iqiyi.cola.ViewIds
import com.iqiyi.cola.base.BaseActivity
import com.iqiyi.cola.main.MainActivity

@SuppressLint("Registered")
open class SSODialog : BaseActivity() {
    /**
     * Read from the launching intent and refreshed by onNewIntent, so a show call delivered to an
     * existing instance updates the button's behaviour.
     */
    var redirectToLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setConfigStatusBar(false)
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.base_alert_dialog)

        ImmersionBar.with(this).transparentStatusBar().init()
        redirectToLogin = intent.getBooleanExtra(REDIRECT_TO_LOGIN, false)
        setupDialog()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent resets the flag to false, because null compared with true is false.
        redirectToLogin = intent?.getBooleanExtra(REDIRECT_TO_LOGIN, false) == true
    }

    override fun onBackPressed() {
        // Back press is ignored
    }

    private fun setupDialog() {
        findViewById<TextView>(ViewIds.Id.dialogTitle).text = getString(R.string.str_sso_tips)
        findViewById<TextView>(ViewIds.Id.dialogNeutralButton).text = getString(R.string.i_know)
        findViewById<TextView>(ViewIds.Id.dialogNeutralButton).setOnClickListener {
            if(redirectToLogin) {
                finish()
                startActivity(Intent(this, MainActivity::class.java).apply {
                    action = "com.iqiyi.cola.main.MainActivity.ACTION_LOGOUT"
                })
            } else {
                finish()
            }
        }
    }
    companion object {
        private const val REDIRECT_TO_LOGIN = "com.iqiyi.cola.login.SSODialog.REDIRECT_TO_LOGIN"
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers without an activity, such as an application context,
         * start it. fromBase is stored under the BaseActivity key for that class to read.
         */
        fun show(context: Context, redirectToLogin: Boolean, fromBase: Boolean) {
            context.startActivity(Intent(context, SSODialog::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(REDIRECT_TO_LOGIN, redirectToLogin)
                putExtra("com.iqiyi.cola.base.BaseActivity", fromBase)
            })
        }
    }
}
