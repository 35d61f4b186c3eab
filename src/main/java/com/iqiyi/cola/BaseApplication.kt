/*
 * A Tinker application-like base that sets up multidex, Tinker hot patching and the downloader
 * when the base context attaches. It then sends the Application lifecycle to one ApplicationLogic
 * per process. In onCreate the subclass's initApplicationLogic registers logic classes into
 * processMap, keyed by each one's process name. The entry matching the current process then
 * receives the create, low-memory, trim-memory and configuration callbacks. A process with no
 * registered logic gets none of these calls.
 */
package com.iqiyi.cola

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.support.multidex.MultiDex
import com.iqiyi.cola.tinker.log.AndroidTinkerLog
import com.iqiyi.cola.tinker.util.AppHolder
import com.iqiyi.cola.tinker.util.TinkerManager
import com.iqiyi.cola.util2.ChannelUtil
import com.iqiyi.cola.util2.getProcessName
import com.downloader.PRDownloader
import com.tencent.tinker.entry.DefaultApplicationLike
import com.tencent.tinker.lib.tinker.Tinker
import com.tencent.tinker.lib.tinker.TinkerInstaller
import java.util.HashMap

abstract class BaseApplication(application: Application,
                               tinkerFlags: Int,
                               tinkerLoadVerifyFlag: Boolean,
                               applicationStartElapsedTime: Long,
                               applicationStartMillisTime: Long,
                               tinkerResultIntent: Intent)
    : DefaultApplicationLike(application,
        tinkerFlags,
        tinkerLoadVerifyFlag,
        applicationStartElapsedTime,
        applicationStartMillisTime,
        tinkerResultIntent) {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    override fun onBaseContextAttached(base: Context) {
        super.onBaseContextAttached(base)
        // MultiDex.install comes first so that classes in secondary dex files can load for the
        // setup steps that follow.
        MultiDex.install(base)
        AppHolder.application = application
        AppHolder.context = application
        TinkerManager.setApplicationLike(this)
        TinkerManager.initCrashHandler()
        TinkerManager.setPatchRetryEnabled(true)
        TinkerInstaller.setLogIml(AndroidTinkerLog())
        TinkerManager.installTinker(this, ChannelUtil.getChannel(application))
        // Asks the patch server for the newest patch, once per start: the start time is the
        // request's id, which the hotfix keeps so a request already handled is not asked again.
        TinkerManager.logEvent(applicationStartMillisTime.toString())
        Tinker.with(application)
        PRDownloader.initialize(application)
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(callback)
    }

    abstract fun initApplicationLogic()

    /**
     * This is set in onCreate and read by the later callbacks. Those callbacks rely on onCreate
     * having run, because reading a lateinit before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentProcessName: String
    override fun onCreate() {
        super.onCreate()
        currentProcessName = getProcessName()
        // Registration must come after the process name is known and before the lookup below.
        // Every registered class is instantiated in every process, but only the entry whose name
        // matches is used.
        initApplicationLogic()
        val applicationLogic = processMap[currentProcessName]
        applicationLogic?.onProcessCreate()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        val applicationLogic = processMap[currentProcessName]
        applicationLogic?.onProcessLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        val applicationLogic = processMap[currentProcessName]
        applicationLogic?.onProcessTrimMemory(level)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val applicationLogic = processMap[currentProcessName]
        applicationLogic?.onProcessConfigurationChanged(newConfig)
    }

    /**
     * Holds one ApplicationLogic per process name. It is a plain HashMap, filled during onCreate.
     */
    private val processMap = HashMap<String, ApplicationLogic>()

    /**
     * Creates clazz through its no-argument constructor, which must be accessible, and stores it
     * under its getProcessName(). The first class registered for a name wins: a later class with
     * the same name is built and then dropped. For example, if two classes return the same name,
     * only the first one gets callbacks. Only InstantiationException and IllegalAccessException
     * are caught and printed, and registration then skips that class.
     */
    fun <T : ApplicationLogic> registerApplicationLogic(clazz: Class<T>) {
        try {
            val instance = clazz.newInstance()
            val processName = instance.getProcessName()
            if (processMap.containsKey(processName)) {
                return
            }
            processMap[processName] = instance
            // mApplication is set only for stored instances, and before any onProcess callback can
            // reach them.
            instance.mApplication = application
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * These are per-process hooks, and each one does nothing by default. getProcessName must
     * return the exact name of the process this logic serves, because onCreate matches it against
     * the running process.
     */
    abstract class ApplicationLogic {
        lateinit var mApplication: Application
        open fun onProcessCreate() {
        }

        open fun onProcessLowMemory() {
        }

        open fun onProcessTrimMemory(level: Int) {
        }

        open fun onProcessConfigurationChanged(newConfig: Configuration) {
        }

        abstract fun getProcessName(): String
    }
}
