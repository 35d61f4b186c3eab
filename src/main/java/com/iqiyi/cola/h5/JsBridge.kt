/*
 * Lets page script close the hosting activity.
 */
package com.iqiyi.cola.h5

import android.content.Context
import android.support.annotation.Keep
import android.support.v4.app.FragmentActivity
import android.webkit.JavascriptInterface

@Keep
class JsBridge(val context: Context) {

    /**
     * The context must be a FragmentActivity, or the cast throws.
     */
    @JavascriptInterface
    fun back() {
        (context as FragmentActivity).finish()
    }

    companion object {
        const val TAG = "JsBridge"
    }
}
