/*
 * Keeps a process-wide list of activities in the order they were pushed, wrapped by
 * Collections.synchronizedList so each single add, remove or get is synchronized. push appends,
 * remove drops the first equal entry, topActivity reads the last entry or null when the list is
 * empty, and findActivity scans by class.
 */
package com.iqiyi.cola

import android.app.Activity
import java.util.Collections
import java.util.LinkedList
import kotlin.reflect.KClass

object ActivityStack {
    private val activities = Collections.synchronizedList(LinkedList<Activity>())

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    val topActivity: Activity?
        get() {
            return if (activities.isEmpty()) {
                null
            } else {
                activities[activities.size - 1]
            }
        }

    fun findActivity(clazz: KClass<out Activity>): Activity? {
        var targetActivity: Activity? = null
        for (activity in activities) {
            // Matches the exact runtime class only, so subclasses of clazz don't match; the loop
            // never breaks, so the last match, the one most recently pushed, is returned.
            if (activity::class == clazz) {
                targetActivity = activity
            }
        }
        return targetActivity
    }
}
