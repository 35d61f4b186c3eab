package com.iqiyi.cola.base

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.e.a.f_2
import com.iqiyi.cola.R
import java.util.ArrayList

open class BaseActivity : AppCompatActivity() {

    var configStatusBar = true

    companion object {
        const val IS_IN_BACKGROUND = "com.iqiyi.cola.base.BaseActivity"
        const val EXTRA_SEQUENTIAL_INTENTS = "EXTRA_SEQUENTIAL_INTENTS"
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        checkWhetherStartActivitySequentially()

        if (configStatusBar) {
            f_2.a(this)
                .c(true)
                .a(R.color.color_4)
                .also {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) it.b(true)
                    else it.a(true, 0.2f)
                }
                .b()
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
            val remain = intents.subList(1, intents.size)
            val first = intents[0]
            first.putExtra("EXTRA_SEQUENTIAL_INTENTS", ArrayList(remain))
            startActivity(first)
        }
    }


    private fun checkIsInBackground() {
        intent?.also {
            if (it.getBooleanExtra(IS_IN_BACKGROUND, false)) {
                moveTaskToBack(true)
            }
        }
    }

    // Continues a chain started by startActivitySequentially with the intents carried in the extra.
    private fun checkWhetherStartActivitySequentially(intent : Intent? = this.intent) {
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

        checkWhetherStartActivitySequentially(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        f_2.a(this).c()
    }
}
