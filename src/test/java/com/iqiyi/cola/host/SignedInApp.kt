package com.iqiyi.cola.host

import android.content.Context
import android.content.ContextWrapper
import com.iqiyi.cola.QYGameApp
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * Test host (not the app's code): the manifest's QYGameApp with the logger and the LoginSource the start gives it,
 * but without the rest of the start chain: no Tinker delegate (its one-per-process install belongs to
 * HotfixPatchTest) and no IM service binding (it needs a shadow that must stay in StartChainTest's JVM).
 * Screens that reach the signed-in user through QYGameApp.loginSource run on it.
 */
class SignedInApp : QYGameApp() {
    override fun attachBaseContext(base: Context) {
        // ContextWrapper's own attach, skipping TinkerApplication's.
        MethodHandles.lookup()
                .findSpecial(ContextWrapper::class.java, "attachBaseContext",
                        MethodType.methodType(Void.TYPE, Context::class.java), SignedInApp::class.java)
                .invoke(this, base)
    }

    override fun onCreate() {
        Logger.init(this)
        loginSource = LoginSource.getInstance(this)
    }
}
