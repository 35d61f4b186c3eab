/*
 * Maps an AppConfig to true exactly when keyboardControl equals 1, and to false for any other
 * value.
 */
package com.iqiyi.cola.main

import com.iqiyi.cola.login.model.AppConfig
import io.reactivex.functions.Function

object LoginStatusOneMapper : Function<AppConfig, Boolean> {
    override fun apply(it: AppConfig): Boolean = it.keyboardControl == 1
}
