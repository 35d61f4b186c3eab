package com.iqiyi.cola.host

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The host's part, as Android would do it: starts an activity from an intent (the launcher's, a deep link, or an
 * activity named by class), follows the activities it starts on its way to the screen it settles on, and tells
 * what that screen shows.
 */
object Screen {
    /** The launcher intent, as a home screen sends it. */
    fun launcher(packageName: String, launcherClass: String): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(packageName, launcherClass)

    /** [target] is an activity class name or a URI (deep link). */
    fun intentFor(packageName: String, target: String): Intent =
        if (target.contains("://")) Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(packageName)
        else Intent().setClassName(packageName, target)

    /** Starts [intent] and follows the activities started along the way, at most [hops] times. */
    fun start(intent: Intent, hops: Int = 5): Activity {
        var current: Activity = startOne(resolve(intent))
        repeat(hops) {
            ShadowLooper.idleMainLooper()
            val next = shadowOf(current).nextStartedActivity ?: return current
            if (!current.isFinishing) return current
            current = startOne(resolve(next))
        }
        return current
    }

    private fun resolve(intent: Intent): Intent {
        if (intent.component != null) return intent
        val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
            ?: error("no activity answers $intent")
        return Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)
    }

    @Suppress("UNCHECKED_CAST")
    private fun startOne(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The texts a person sees, top to bottom. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The visible view tree, one view a line, with ids and texts. */
    fun tree(activity: Activity): String {
        val sb = StringBuilder()
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id != View.NO_ID) try { " #" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
            val text = if (v is TextView && v.text.isNotBlank()) " \"" + v.text + "\"" else ""
            sb.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(id).append(text).append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(activity.window.decorView, 0)
        return sb.toString()
    }
}
