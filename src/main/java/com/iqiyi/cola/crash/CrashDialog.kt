/*
 * Shows a titleless activity after a crash that asks the user to restart the app or close it, with
 * the back key disabled. onCreate sets the layout before binding texts, so the views exist when
 * they are looked up. Both buttons share one lambda that branches on the clicked view's id.
 */
package com.iqiyi.cola.crash

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.iqiyi.cola.R
import com.jakewharton.processphoenix.ProcessPhoenix

class CrashDialog : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be requested before setContentView, or the window feature can no longer be changed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.base_crash_dialog)
        bindDialogTexts()
    }

    private fun bindDialogTexts() {
        findViewById<TextView>(R.id.dialogTitle)!!.text = "应用崩溃了，是否要重启应用"
        findViewById<TextView>(R.id.dialogPositiveButton)!!.text = "重启"
        findViewById<TextView>(R.id.dialogNeutralButton)!!.text = "关闭"
        val onButtonClick: (View) -> Unit = {
            when (it.id) {
                R.id.dialogNeutralButton -> {
                    // Ends the whole process at once with status 0, without finishing the activity
                    // first.
                    Runtime.getRuntime().exit(0)
                }
                R.id.dialogPositiveButton -> {
                    // ProcessPhoenix starts the app again in a fresh process, so state from the
                    // crashed one is dropped.
                    ProcessPhoenix.triggerRebirth(this)
                }
            }
        }
        findViewById<TextView>(R.id.dialogNeutralButton)!!.setOnClickListener(DialogClickListener(onButtonClick))
        findViewById<TextView>(R.id.dialogPositiveButton)!!.setOnClickListener(DialogClickListener(onButtonClick))
    }

    // The back key is ignored so that one of the two buttons has to be chosen.
    override fun onBackPressed() {
    }
}
