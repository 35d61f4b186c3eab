/*
 * A concrete Tinker application-like that registers the main and the two Cocos ApplicationLogic
 * classes in that order, so if two share a process name the earlier one is kept. Its onCreate
 * starts the app-start trace before BaseApplication.onCreate runs, so the timed span covers
 * registration and the matching logic's onProcessCreate.
 */
package com.iqiyi.cola

import android.app.Application
import android.content.Intent
import com.iqiyi.cola.pingback.TraceTimer

class QYGameAppLike(application: Application,
                    tinkerFlags: Int,
                    tinkerLoadVerifyFlag: Boolean,
                    applicationStartElapsedTime: Long,
                    applicationStartMillisTime: Long,
                    tinkerResultIntent: Intent)
    : BaseApplication(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent) {
    override fun initApplicationLogic() {
        registerApplicationLogic(MainApplicationLogic::class.java)
        registerApplicationLogic(Cocos1Application::class.java)
        registerApplicationLogic(Cocos2Application::class.java)
    }

    override fun onCreate() {
        TraceTimer.startTrace("com.iqiyi.cola.pingback.AppStart")
        super.onCreate()
    }

}
