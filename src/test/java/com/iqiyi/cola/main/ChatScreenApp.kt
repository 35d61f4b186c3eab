package com.iqiyi.cola.main

import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.pingback.PingbackManager2

/**
 * The app as ChatActivity (a PushDispatchActivity) reads it: QYGameApp with the app log, the pingback facade and the
 * LoginSource that GameAppBase sets up at start; the rest of the start (Tinker, IM, React Native) stays out of
 * these tests.
 */
class ChatScreenApp : QYGameApp() {
    override fun onCreate() {
        Logger.init(this)
        PingbackManager2.initialize(this)
        loginSource = LoginSource.getInstance(this)
    }
}
