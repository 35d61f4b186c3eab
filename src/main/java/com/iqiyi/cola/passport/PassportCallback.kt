/*
 * Passport event listener whose hooks all default to no-ops, so subclasses override only the
 * events they need.
 */
package com.iqiyi.cola.passport

import com.iqiyi.cola.passport.base.PassportInfo

open class PassportCallback {
    open fun onStart() = Unit
    open fun onPassportInfo(passportInfo: PassportInfo) = Unit
    open fun onLogout() = Unit
}
