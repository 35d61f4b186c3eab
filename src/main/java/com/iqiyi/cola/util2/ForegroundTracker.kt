package com.iqiyi.cola.util2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.iqiyi.cola.ActivityStack

/**
 * Util class for determine whether activities are in the foreground.
 */
class ForegroundTracker private constructor(private val filter: ActivityFilter?) :
    Application.ActivityLifecycleCallbacks {

    /**
     * Counts started activities that the filter does not ignore. Foreground means this count is
     * above zero.
     */
    private var startedCount = 0
    /**
     * Goes negative when an activity stops for a configuration change. The next start pays it back
     * instead of raising startedCount, so a rotation never fires background or foreground.
     */
    private var changingConfigCount = 0

    private var preState = 0
    private var currentState = 0

    private val listeners = ArrayList<ForegroundListener>()

    private val listenerList: List<ForegroundListener>
        get() = synchronized(listeners) { ArrayList(listeners) }

    private fun notifyEnterForeground(activity: Activity) {
        listenerList.forEach { it.onEnterForeground(activity) }
    }

    private fun notifyEnterBackground(activity: Activity) {
        listenerList.forEach {
            // Both states are set only inside the loop, so with no listeners registered they keep
            // their old values.
            currentState = AppStatus.STATE_BACKGROUND; preState = AppStatus.STATE_BACKGROUND
            it.onEnterBackground(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Ignored activities change neither counter.
        if (filter != null && filter.shouldIgnore(activity)) {
            return
        }
        if (startedCount <= 0) {
            // preState still holds the old state while listeners run, so isReturningToForeground
            // is true only inside these callbacks.
            currentState = AppStatus.STATE_FOREGROUNG
            notifyEnterForeground(activity)
            // From here on, preState equals currentState, so isReturningToForeground reads false.
            preState = currentState
        }
        if (changingConfigCount < 0) {
            changingConfigCount++
        } else {
            startedCount++
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // The stack ignores the filter: every resumed activity is pushed and every paused one
        // removed.
        ActivityStack.push(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        ActivityStack.remove(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        if (filter != null && filter.shouldIgnore(activity)) {
            return
        }
        if (activity.isChangingConfigurations) {
            changingConfigCount--
        } else {
            startedCount--
            if (startedCount <= 0) {
                notifyEnterBackground(activity)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Callback for foreground/background state of app.
     */
    interface ForegroundListener {
        /**
         * Invoked when the application enter foreground.
         *
         * @param activity current touched activity.
         */
        fun onEnterForeground(activity: Activity)

        /**
         * Invoked when the application enter background.
         *
         * @param activity current touched activity.
         */
        fun onEnterBackground(activity: Activity)
    }

    /**
     * Filter for probable activities which u want to ignore the traction.
     */
    interface ActivityFilter {
        /**
         * Whether to ignore the current activity.
         *
         * @param activity current touched activity.
         * @return true if you want to ignore this activity.
         */
        fun shouldIgnore(activity: Activity): Boolean
    }

    companion object {
        /**
         * Every companion accessor throws UninitializedPropertyAccessException until register has
         * run.
         */
        private lateinit var singleton: ForegroundTracker
        private var TAG = "Foreback"
        /**
         * Create the tracker and register it on the application.
         *
         * @param application this app's Application instance.
         * @param filter probable activities which u want to ignore the traction.
         */
        fun register(application: Application, filter: ActivityFilter? = null) {
            singleton = ForegroundTracker(filter)
            application.registerActivityLifecycleCallbacks(singleton)
        }

        /**
         * Whether the app has just come back from the background to the foreground.
         */
        val isReturningToForeground: Boolean
            get() {
                Log.d(TAG, "onApplicationEnterForeground preState " + singleton.preState)
                Log.d(TAG, "onApplicationEnterForeground currentState " + singleton.currentState)
                return singleton.preState == AppStatus.STATE_BACKGROUND &&
                        singleton.currentState == AppStatus.STATE_FOREGROUNG
            }

        /**
         * Add foreground/background listener.
         */
        fun addListener(listener: ForegroundListener) {
            synchronized(singleton.listeners) {
                singleton.listeners.add(listener)
            }
        }

        /**
         * Remove foreground/background listener.
         */
        fun removeListener(listener: ForegroundListener) {
            synchronized(singleton.listeners) {
                singleton.listeners.remove(listener)
            }
        }

        /**
         * Check whether is there any activity in the foreground.
         *
         * @return true if the app is in the foreground.
         */
        val hasStartedActivities: Boolean
            get() = singleton.startedCount > 0

        /**
         * Check whether is there any activity in the background.
         *
         * @return true if the app is in the background.
         */
        val isInBackground: Boolean
            get() = !hasStartedActivities
    }

}

object AppStatus {
    const val STATE_BACKGROUND = 2
    const val STATE_FOREGROUNG = 1
}
