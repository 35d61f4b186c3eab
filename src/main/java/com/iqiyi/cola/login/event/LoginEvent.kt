/*
 * Pairs a non-null User with an AppConfig that may be null.
 */
package com.iqiyi.cola.login.event

import com.iqiyi.cola.login.model.AppConfig
import com.iqiyi.cola.models.User

data class LoginEvent(val user: User,val appConfig: AppConfig?)
