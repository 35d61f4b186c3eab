package com.iqiyi.cola.util

import android.content.Context
import android.widget.Toast

object ToastUtils {

    /**
     * Shows text on the application context, so a toast outlives the screen that raised it.
     * duration is Toast.LENGTH_SHORT / LENGTH_LONG.
     */
    @JvmStatic
    @JvmOverloads
    fun show(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
        val ctx = context?.applicationContext ?: return
        Toast.makeText(ctx, text ?: "", duration).show()
    }

    @JvmStatic
    fun show(context: Context?, resId: Int) {
        val ctx = context?.applicationContext ?: return
        Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show()
    }
}
