package com.iqiyi.cola.host

import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource

/**
 * Test host (not the app's code): the manifest's QYGameApp with the logger and the LoginSource the start gives it, but
 * without the rest of the start chain (its IM service binding needs a shadow that must stay in StartChainTest's
 * JVM). Screens that reach the signed-in user through QYGameApp.loginSource run on it.
 */
class SignedInApp : QYGameApp() {
    override fun onCreate() {
        Logger.init(this)
        loginSource = LoginSource.getInstance(this)
    }
}
