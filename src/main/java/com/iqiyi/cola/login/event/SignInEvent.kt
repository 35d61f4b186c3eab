/*
 * Wraps one Int, so equal values give equal instances.
 */
package com.iqiyi.cola.login.event

data class SignInEvent(val signIn: Int)
