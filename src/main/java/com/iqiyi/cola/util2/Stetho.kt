package com.iqiyi.cola.util2

import com.facebook.stetho.Stetho
import com.iqiyi.cola.tinker.util.AppHolder

/**
 * Opens the app to Chrome DevTools (inspect databases, preferences and views).
 */
fun initStetho() {
    Stetho.initializeWithDefaults(AppHolder.context)
}
