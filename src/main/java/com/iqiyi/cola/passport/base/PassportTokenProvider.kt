package com.iqiyi.cola.passport.base

import com.iqiyi.passport.api.UserInfoHelper

/**
 * The key PassportCore.registerListener refreshes the user with: the logged-in user's auth
 * cookie, or "" when nobody is logged in (the SDK then falls back to the current user).
 */
object PassportTokenProvider {
    fun getPassportToken(): String = UserInfoHelper.getUserId() ?: ""
}
