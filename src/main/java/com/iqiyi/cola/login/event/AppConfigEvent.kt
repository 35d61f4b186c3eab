/*
 * Carries an optional AppConfig, which is null by default.
 */
package com.iqiyi.cola.login.event

import com.iqiyi.cola.login.model.AppConfig

class AppConfigEvent(val appConfig: AppConfig? = null)
