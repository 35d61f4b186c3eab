/*
 * Holds an optional AppConfig, which is null by default, with data-class equality.
 */
package com.iqiyi.cola.login.event

import com.iqiyi.cola.login.model.AppConfig

data class LoginFailedEvent(val appConfig: AppConfig? = null)
