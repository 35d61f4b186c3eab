/*
 * Runs the shared startup for each app process. It reads the channel once, then passes it to
 * device info, logging, passport, pingback, network, the API parameter interceptor and the crash
 * reporter, before calling the onChannelReady hook. Pingback account data then follows the
 * passport info stream. The download singleton is installed next. Finally, the login source is
 * stored on the application, which must be a QYGameApp.
 */
package com.iqiyi.cola

import android.annotation.SuppressLint
import com.iqiyi.cola.api.ApiBaseParamInterceptor
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.login.model.LoginSource
import com.iqiyi.cola.passport.PassportFacade
import com.iqiyi.cola.pingback.PingbackManager2
import com.iqiyi.cola.util2.ChannelUtil
import com.iqiyi.cola.util2.RxErrorHandler
import com.iqiyi.net.DeviceInfo
import com.liulishuo.okdownload.OkDownload
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.rxkotlin.subscribeBy
import org.json.JSONObject

abstract class GameAppBase : BaseApplication.ApplicationLogic() {
    @SuppressLint("CheckResult")
    override fun onProcessCreate() {
        super.onProcessCreate()
        // This single value is the channel that every later step in this method receives.
        val channel = ChannelUtil.getChannel(mApplication)
        // This call runs before initCrashReporter, which reads DeviceInfo.getBaseIqid().
        DeviceInfo.init(mApplication, channel, "1.3.1")
        RxJavaPlugins.setErrorHandler(RxErrorHandler(mApplication))
        Logger.init(mApplication)
        PassportFacade.init(mApplication)
        PingbackManager2.initialize(mApplication)
        PingbackManager2.channel = channel
        AppConfigurator.configureNetwork(mApplication)
        ApiBaseParamInterceptor.getInstance().channel = channel
        initCrashReporter(channel)
        onChannelReady(channel)
        // 设置pingback的账号信息
        PassportFacade.getPassportInfoFlow().subscribeBy(
                onError = {
                    Logger.warn(TAG, "onCreate: retrievePassportInfo $it")
                },
                onSuccess = {
                    // The pingback account is updated from the passportId and colaId of each value
                    // received.
                    PingbackManager2.setAccount(it.passportId, it.colaId)
                })
        // Any exception from installing the singleton is swallowed, so startup goes on.
        try {
            OkDownload.setSingletonInstance(OkDownload.Builder(mApplication).build())
        } catch (e: Exception) {
        }
        // The cast throws ClassCastException if the application is not a QYGameApp.
        val applicationLogic = (mApplication as QYGameApp)
        applicationLogic.loginSource = LoginSource.getInstance(mApplication)
    }

    /**
     * Builds the crash reporter's settings from the base device id, the channel and the same
     * "1.3.1" version string given to DeviceInfo, then registers them with the application.
     */
    private fun initCrashReporter(channel: String) {
        val builder = com.qualafen.crashreporter.b.b()
                .a("2")
                .b("22")
                .c("651")
                .f(DeviceInfo.getBaseIqid())
                .d(channel)
                .e("1.3.1")
                .a(true)
                .c(true)
                .b(false)
                .a(object : com.qualafen.crashreporter.b.c() {
                    // The callback only logs the report, code and message at debug level.
                    override fun a(report: JSONObject?, code: Int, msg: String?) {
                        Logger.debug(TAG, "onCrash: $report,  $code, $msg")
                    }
                })
                .H()
        com.qualafen.crashreporter.a.a().a(mApplication, builder)
    }

    /**
     * Subclasses override this hook; it runs after every channel-based setup and before the
     * passport subscription.
     */
    open fun onChannelReady(channel: String) {

    }

    companion object {

        private const val TAG = "SdkInitializeLogic"
    }
}
