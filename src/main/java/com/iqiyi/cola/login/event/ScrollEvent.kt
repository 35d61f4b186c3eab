/*
 * Carries a single title string, so equal titles give equal instances.
 */
package com.iqiyi.cola.login.event

data class ScrollEvent(val title: String)
