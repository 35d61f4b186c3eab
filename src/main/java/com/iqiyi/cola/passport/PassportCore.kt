/*
 * Sets up the passport SDK and the modules around it, then answers login-state and identity
 * queries for the app. init2 must run first: it parses the config, fills the application holders,
 * and then starts modules, SDK components, the SDK itself, networking and image loading, in that
 * order. Login state combines the SDK's own flag with a local flag whose writes are guarded by
 * lock, and logout clears both. Passport info comes from the callback proxy and gets the cola id
 * that PassportStorage keeps for each passport id.
 */
package com.iqiyi.cola.passport

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.google.gson.Gson
import com.iqiyi.cola.log.Logger
import com.iqiyi.cola.passport.base.LoginConfig
import com.iqiyi.cola.passport.base.PassportCallbackProxy
import com.iqiyi.cola.passport.base.PassportConfig
import com.iqiyi.cola.passport.base.PassportInfo
import com.iqiyi.cola.passport.base.PassportTokenProvider
import com.iqiyi.passport.api.PassportClient
import com.iqiyi.passportsdk.PassportInitializer
import com.iqiyi.passportsdk.PassportInitializer2
import com.iqiyi.passportsdk.helper.DeviceCallback
import com.iqiyi.passportsdk.model.AppContextHolder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.velreren.network.init.NetworkInitHelper
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import java.util.Optional
import org.velreren.android.video.ui.account.helper.PassportHelper
import com.iqiyi.cola.tinker.util.AppHolder
import org.velreren.basecore.db.EndFakeTableHelper
import org.velreren.basecore.image.ImageLoader
import org.velreren.basecore.image.ImageLoaderConfig
import org.velreren.context.QyContext
import org.velreren.context.utils.DeviceUtils
import org.velreren.video.module.FingerprintAutoRegister
import org.velreren.video.module.PassportAutoRegister
import org.velreren.video.module.icommunication.ModuleManager

object PassportCore {

    /**
     * Parsed from the LoginConfig JSON in init2; reading it before init2 runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: PassportConfig
    /**
     * Guards writes to loggedIn from logout and setLoggedIn.
     */
    private val lock = Any()
    /**
     * Listener whose three callbacks ignore every outcome; registerListener passes it to the
     * sticky registration.
     */
    private val emptyListener = object : DeviceCallback {
        override fun onFailure(code: String, failMsg: String) {

        }

        override fun onCancel() {

        }

        override fun onSuccess() {

        }

    }

    /**
     * Local half of the login state, false until setLoggedIn(true); volatile so isLoggedIn reads
     * the latest value without taking lock.
     */
    @Volatile
    private var loggedIn = false

    /**
     * Steps run in a fixed sequence: config and application holders, then module registration and
     * SDK components, then the SDK init with this process's name, then network and image loading.
     */
    fun init2(application: Application) {
        config = Gson().fromJson(LoginConfig.getConfigJson(), PassportConfig::class.java)
        AppHolder.application = application
        AppContextHolder.appContext = application
        initModules(application)
        initSdkComponents(application)
        PassportInitializer2.init(application, getProcessName(application))
        initNetwork(application)
        initImageLoader(application)
    }

    private fun initModules(application: Application) {
        val packageName = application.packageName

        ModuleManager.getInstance().setUseEventMetroForBiz(true)
        org.velreren.video.module.v2.ModuleManager.init(application, getProcessName(application))

        ModuleManager.getInstance().registerLifecycle(application)
        // The main-process flag comes from isMainProcess, which compares the process name with the
        // package name.
        ModuleManager.getInstance().init(application, getProcessName(application), isMainProcess(application),
                5, true)

        PassportAutoRegister.registerPassportModule(application, packageName)
        FingerprintAutoRegister.registerFingerprintModule(application, packageName)
    }

    private fun isMainProcess(context: Context): Boolean {
        // True only when the current process carries the package name, which is how Android names
        // an app's default process.
        return TextUtils.equals(getProcessName(context), context.packageName)
    }

    /**
     * Scans the running processes for the one with this pid and returns its name, or an empty
     * string when none matches.
     */
    private fun getProcessName(context: Context): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        manager.runningAppProcesses.forEach {
            if (it.pid == android.os.Process.myPid()) {
                return it.processName
            }
        }
        return ""
    }

    /**
     * The login page (account page, action 1) opens in every branch: permission already granted,
     * requested through a prompt, or no prompt possible; it fetches the phone info itself.
     */
    fun requestPhonePermission(context: Context?) {
        // Any current SDK session is logged out before the login page opens; with a null context,
        // this logout is the only step taken.
        if (PassportInitializer.isLoggedIn()) {
            logout()
        }
        context?.let { target ->
            if (ContextCompat.checkSelfPermission(target, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                PassportHelper.toAccountActivity(target, 1, false, -1)
            } else {
                // RxPermissions needs a FragmentActivity to show a prompt; any other context goes
                // to the else branch.
                val fragmentActivity = target as? FragmentActivity
                if (fragmentActivity != null) {
                    val permissionResult = RxPermissions(fragmentActivity)
                            .request(Manifest.permission.READ_PHONE_STATE)
                    // onNext receives the grant result, so the page opens even when the user
                    // denies the permission.
                    permissionResult.subscribeBy(onNext = {
                        PassportHelper.toAccountActivity(target, 1, false, -1)
                    })
                } else {
                    // No permission prompt is shown on this path, so the page opens with whatever
                    // permission state exists.
                    PassportHelper.toAccountActivity(target, 1, false, -1)
                }
            }
        }
    }

    private fun initSdkComponents(application: Application) {
        PassportInitializer2.initTracker(application)
        // Only the constructor call is made here; the instance is not kept.
        EndFakeTableHelper(application)
    }

    private fun initNetwork(context: Context) {
        // The in-house network library is set up through its init helper (it owns the request pool).
        NetworkInitHelper.getInstance().init(context)
    }

    private fun initImageLoader(context: Context) {
        val builder = ImageLoaderConfig.ImageLoaderConfigBuilder(context)
        // Fresco is turned on in the builder before the config is built and handed to
        // ImageLoader.init.
        builder.setFrescoEnabled(true)
        val config = builder.build()
        ImageLoader.init(config)
    }

    /**
     * The local flag is cleared before the SDK logout, so isLoggedIn already reports false while
     * that call runs.
     */
    fun logout() {
        synchronized(lock) {
            loggedIn = false
        }
        PassportInitializer.logout()
    }

    /**
     * Stores colaId under passportId; getPassportInfoFlow reads it back for the same passport id.
     */
    fun saveAccountIds(passportId: String, colaId: String) {
        PassportStorage.saveColaId(passportId, colaId)
    }

    fun addCallback(callback: PassportCallback) {
        PassportCallbackProxy.addCallback(callback)
    }

    /**
     * Sets only the local flag; isLoggedIn still needs the SDK to report a login as well.
     */
    fun setLoggedIn(loggedIn: Boolean) {
        synchronized(lock) {
            this.loggedIn = loggedIn
        }
    }

    fun isLoggedIn(): Boolean {
        // Both flags must be true: an SDK login with the local flag false, or never set, gives
        // false.
        return PassportInitializer.isLoggedIn() && loggedIn
    }

    /**
     * Reports only the SDK's login flag and ignores the local one.
     */
    fun isSdkReady(): Boolean {
        return PassportInitializer.isLoggedIn()
    }

    /**
     * Fetches the proxy's PassportInfo, loads the cola id saved under its passportId, and writes
     * it onto the info before emitting it. For example, info with passportId p1 and saved colaId
     * c9 is emitted with colaId c9; if nothing was saved for p1, colaId is set to an empty string.
     */
    fun getPassportInfoFlow(): Single<PassportInfo> {
        return PassportCallbackProxy
                .retrievePassportInfo()
                .flatMap {
                    val passportId = it.passportId
                    val sync = Single.just(it)
                    // zip emits once both sources succeed; loadColaId reads preferences only when
                    // it is subscribed.
                    Singles.zip(sync, PassportStorage.loadColaId(passportId))
                }
                .map {
                    // Replaces whatever colaId the proxy supplied.
                    it.first.colaId = it.second
                    Logger.debug("PassportSdk", "retrievePassportInfo: ${it.first}")
                    it.first
                }
    }

    fun registerListener() {
        // The current passport token is registered with emptyListener, so sticky results get no
        // handling here.
        PassportClient.registerStickyListener(PassportTokenProvider.getPassportToken(), emptyListener)
    }

    fun getUserIdStream(): Optional<String> {
        // Yields the proxy's auth cookie Optional.
        return PassportCallbackProxy.getAuthCookieOptional()
    }

    fun getSecondIdStream(): Optional<String> {
        // Yields the proxy's user id Optional.
        return PassportCallbackProxy.getUserIdOptional()
    }

    fun getQyId(): String {
        // Device id derived from QyContext's application context.
        return DeviceUtils.getQyIdV2(QyContext.getAppContext())
    }
}
