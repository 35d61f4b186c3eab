/*
 * Base activity that continues a chain of activity launches carried in an intent extra, styles the
 * status bar through ImmersionBar unless a subclass turned that off before onCreate, and sends its
 * task to the back when launched with the IS_IN_BACKGROUND flag. startActivitySequentially starts
 * the first intent and packs the remaining ones into that intent's extra. Each receiving
 * BaseActivity repeats the step with its own list, from onCreate or onNewIntent, so the chain
 * advances one activity at a time.
 */
package com.iqiyi.cola.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import com.iqiyi.cola.R
import java.util.ArrayList

open class BaseActivity : AppCompatActivity() {

    private var configStatusBar = true

    /**
     * Subclasses call this before super.onCreate to set up the status bar themselves.
     */
    fun setConfigStatusBar(configStatusBar: Boolean) {
        this.configStatusBar = configStatusBar
    }

    companion object {
        const val IS_IN_BACKGROUND = "com.iqiyi.cola.base.BaseActivity"
        const val EXTRA_SEQUENTIAL_INTENTS = "EXTRA_SEQUENTIAL_INTENTS"
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on fresh creation: a recreated activity still holds the same intent, so without
        // this check it would start the rest of the chain again.
        if (savedInstanceState == null) checkWhetherStartActivitySequentially()

        if (configStatusBar) {
            ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_4)
                .also {
                    // From API 23 the dark status bar font is set directly; below that, the
                    // two-argument form with alpha 0.2f is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) it.statusBarDarkFont(true)
                    else it.statusBarDarkFont(true, 0.2f)
                }
                .init()
        }

        checkIsInBackground()
    }

    fun startActivitySequentially(intents : ArrayList<Intent>) {
        if (intents.isEmpty()) {
            throw IllegalArgumentException("intents can not be empty")
        }

        if (intents.size == 1) {
            startActivity(intents[0])
        } else {
            // Example: for [A, B, C], A is started carrying [B, C]; A then starts B carrying [C],
            // and B starts C alone.
            val remain = intents.subList(1, intents.size)
            val first = intents[0]
            // The sublist is copied into an ArrayList so it can be stored as a parcelable list
            // extra; the key string equals EXTRA_SEQUENTIAL_INTENTS.
            first.putExtra("EXTRA_SEQUENTIAL_INTENTS", ArrayList(remain))
            startActivity(first)
        }
    }


    private fun checkIsInBackground() {
        intent?.also {
            if (it.getBooleanExtra(IS_IN_BACKGROUND, false)) {
                // Moves the whole task to the back, even when this activity is not the task's
                // root.
                moveTaskToBack(true)
            }
        }
    }

    // Continues a chain started by startActivitySequentially with the intents carried in the extra.
    private fun checkWhetherStartActivitySequentially(intent : Intent? = this.intent) {
        // Any exception, whether from reading the extra or from starting an activity, is
        // swallowed, and the chain simply stops there.
        try {
            intent?.also {
                val intents = it.getParcelableArrayListExtra<Intent>(EXTRA_SEQUENTIAL_INTENTS)
                if (intents != null && intents.isNotEmpty()) {
                    startActivitySequentially(intents)
                }
            }

        } catch (ignored : Exception) {
        }
    }

    override fun onNewIntent(intent : Intent?) {
        super.onNewIntent(intent)

        // An activity already running and reached again by a chained intent continues the chain
        // from the new intent, not from the one it was created with.
        checkWhetherStartActivitySequentially(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state set up in onCreate.
        ImmersionBar.with(this).destroy()
    }
}
