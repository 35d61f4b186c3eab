/*
 * Stores a new PassportInitializer2 as the shared instance in PassportInitHolder, then runs
 * PassportBootstrap.bootstrap() on a background thread named PassportInit. When start() is called,
 * it builds one PassportConfig from five handler objects and passes that config, the stored
 * context, PassportCallbackProxy and the process name to three initializers in turn.
 */
package com.iqiyi.passportsdk

import android.content.Context
import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportDeviceInfo
import com.iqiyi.cola.passport.base.PassportHostImpl
import com.iqiyi.cola.passport.base.PassportPageNavigator
import com.iqiyi.cola.passport.base.PassportThemeConfig
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passport.cache.UserTable
import com.iqiyi.passportsdk.iface.PassportConfig
import com.iqiyi.passportsdk.network.PBHttpProxy
import org.velreren.context.QyContext
import kotlin.concurrent.thread

class PassportInitializer2 : PassportInitBase {

    companion object {

        fun init(context: Context, processName: String) {
            // The instance is stored before the thread starts, so it is already in the holder when
            // bootstrap runs.
            PassportInitHolder.instance = PassportInitializer2(context, processName)
            // bootstrap runs on its own thread, not on the caller's
            thread(start = true, name = "PassportInit") {
                PassportBootstrap.bootstrap()
            }
        }

        fun initTracker(context: Context) {
            // Only constructs a UserTable; the object is not kept.
            UserTable(context)
        }

    }

    constructor() {
        context = QyContext.getAppContext()
    }

    /**
     * Calls the no-arg constructor first, so the app context it fetches is then replaced by the
     * given context.
     */
    constructor(context: Context, processName: String) : this() {
        this.context = context
        this.processName = processName
    }

    override fun start() {
        val builder = PassportConfig.Builder()
            .setCallbackHandler(PassportDeviceInfo())
            .setAccountHandler(PBHttpProxy())
            .setNetworkHandler(PassportPageNavigator())
            .setStorageHandler(PassportHostImpl())
            .setLoginHandler(PassportThemeConfig())
        val config = builder.build()
        // All three initializers get the same config, callback proxy and process name, and are
        // called in this order.
        PassportInitializer.initFull(context, config, PassportCallbackProxy, processName)
        PassportCore.initForProcess(context, config, PassportCallbackProxy, processName)
        PassportClient.init(context, config, PassportCallbackProxy, processName)
    }

}
