package com.iqiyi.cola.host

import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.pingback.PingbackManager2

/**
 * Test harness (not the app's code): the app's Application class with only what screens that cast to it need of
 * the start (GameAppBase): the logger, the pingback facade and the login source. Tests that use it set
 * `@Config(application = SignedInApp::class)`.
 */
class SignedInApp : QYGameApp() {
    override fun onCreate() {
        Logger.init(this)
        PingbackManager2.initialize(this)
        loginSource = LoginSource.getInstance(this)
    }
}
